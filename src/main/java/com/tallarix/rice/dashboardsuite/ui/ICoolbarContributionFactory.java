package com.tallarix.rice.dashboardsuite.ui;

/**
 * Extension point that allows objects to hook into the DashboardSuite's toolbar
 *
 */
public interface ICoolbarContributionFactory {
}
