/*
 * XML enum of three action kinds, GET, SET and SIGNAL, whose XML text is the constant name.
 */
package com.tallarix.rice.dashboardsuite.system.xmljaxb.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * XML Bean
 *
 */

/**
 * <p>
 * Java class for theActionType.
 * 
 */
@XmlType(name = "theActionType")
@XmlEnum
public enum TheActionType {

    GET,

    SET,

    SIGNAL;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for unknown text.
     */
    public static TheActionType fromValue(String v) {
        return valueOf(v);
    }

}
