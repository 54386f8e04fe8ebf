package com.tallarix.rice.dashboardsuite.ui;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A progress monitor that also controls a cancel button: the handler it runs and whether it is
 * enabled.
 */
public interface IProgressMonitorDashBoard extends IProgressMonitor {

    /**
     * Sets the cancel handler called when the cancel button on the monitor
     * is selected.
     * @param cancelHandler the cancel handler or null if you do not want a 
     * handler.
     */
    public void setCancelHandler(Runnable cancelHandler);
    
    /**
     * @return if the cancel button is enabled.
     */
    public boolean isCancelEnabled();
    
    /**
     * Enables or disables the cancel button.
     * @param enabled if the cancel button is enabled or not.
     */
    public void setCancelEnabled(boolean enabled);
}
