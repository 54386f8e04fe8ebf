package com.tallarix.rice.dashboardsuite.dnd;

import java.io.Serializable;

/**
 * An object that can hand over its data in serializable form, e.g. for a transfer.
 */
public interface ISerializableDataProvider {
	/**
	 * @return the data of this object
	 */
	public Serializable getSerializableData();
}
