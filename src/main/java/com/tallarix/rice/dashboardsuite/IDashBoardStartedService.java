package com.tallarix.rice.dashboardsuite;

/**
 * Marker service registered once the workbench has started.
 */
public interface IDashBoardStartedService {

}
