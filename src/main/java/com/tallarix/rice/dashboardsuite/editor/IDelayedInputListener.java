/*
 * Receives the single notice DelayedInput sends when its content is ready.
 */
package com.tallarix.rice.dashboardsuite.editor;

public interface IDelayedInputListener {
    public void inputInitialized(IDelayedInput input);
}
