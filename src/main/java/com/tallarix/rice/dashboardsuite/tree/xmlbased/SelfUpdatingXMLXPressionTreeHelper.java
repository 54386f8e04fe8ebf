package com.tallarix.rice.dashboardsuite.tree.xmlbased;

import com.tallarix.common.connection.util.cache.ICacheableInfoFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class SelfUpdatingXMLXPressionTreeHelper extends
		SelfUpdatingXMLTreeHelper {

	public SelfUpdatingXMLXPressionTreeHelper(TreeParent parent,
			IAcceptsXMLChildren acceptor, ISelfUpdateListener listener,
			long updateInterval, ICacheableInfoFactory fact) {
		super(parent, acceptor, listener, updateInterval, fact);
	}
    
    // Waits up to one second before starting the refresh thread.
	@Override
	public synchronized void startRefreshThread() {
        try {
            // wait releases this monitor during the delay, so other synchronized calls can
            // proceed. An interrupt ends the delay early and stays set for the caller.
            wait(1000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        super.startRefreshThread();
	}
}
