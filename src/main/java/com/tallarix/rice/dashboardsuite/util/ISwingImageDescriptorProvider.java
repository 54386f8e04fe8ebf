package com.tallarix.rice.dashboardsuite.util;

import javax.swing.Icon;

/**
 * Swing counterpart of IImageDescriptorProvider; the decorator bitfield has the same role.
 */
public interface ISwingImageDescriptorProvider {

    /**
     * Get a Swing icon for this object.
     * @param decorator a bitfield
     * @return an icon
     */
    public Icon getIcon(int decorator);
}
