/*
 * Keeps a tree in step with an XML index fetched from a URL. A daemon thread refreshes it every
 * updateInterval ms, or once when the interval is not positive. Each refresh loads the URL on the
 * activator's XML loader queue. If the index changed or a refresh is pending, it parses the index,
 * hands the root element to the acceptor and reports the outcome to the listener. A non-null URL
 * starts the thread and a null URL stops it; refresh(false) wakes or restarts it, while
 * refresh(true) runs on the caller. this guards connection state, mutex guards the sleep and
 * lastRefresh, and refreshLock keeps refreshes apart.
 */
package com.tallarix.rice.dashboardsuite.tree.xmlbased;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.common.connection.util.RunnableInvocation;
import com.tallarix.common.connection.util.cache.ConnectionInfo;
import com.tallarix.common.connection.util.cache.HttpInfoCache;
import com.tallarix.common.connection.util.cache.ICacheableInfo;
import com.tallarix.common.connection.util.cache.ICacheableInfoFactory;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class SelfUpdatingXMLTreeHelper extends XMLTreeHelper {
    public static int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static Logger cat = LoggerFactory
            .getLogger(SelfUpdatingXMLTreeHelper.class);

    /**
     * Indicates that there hasn't been an attempt to connect up to this 
     * point.
     */
    public static final int INIT_STATE_UNKNOWN = 0;
    /**
     * Indicates that the tree has been connected properly and built up.
     */
    public static final int INIT_STATE_OK = 1;
    /**
     * Indicates that the tree hasn't been connected properly up to this point.
     */
    public static final int INIT_STATE_ERROR = 2;

    public static final long DEFAULT_UPDATE_INTERVAL = 10000;
    /**
     * Any interval of zero or less, such as this one, makes the refresh thread stop after its
     * first refresh.
     */
    public static final long SINGLE_UPDATE = -1;

    /**
     * Set by each load attempt that gets cache info, and cleared on an IOException, on a read
     * failure or by closeAll.
     */
    private volatile ConnectionInfo lastConnectionInfo = null;
    /**
     * Cleared at the start of each load and set to a failed load's IOException or a failed parse's
     * exception. The listener receives it when no connection exists.
     */
    private volatile Exception lastException = null;
    /**
     * Time in ms when the last refresh finished, written under mutex; a value of 0 makes the
     * refresh thread's wait end at once.
     */
    private volatile long lastRefresh = 0;
    /**
     * When false, the refresh loop ends after its current step; stopRefreshThread and a
     * single-refresh interval set it false.
     */
    private volatile boolean keepAlive = true;

    /**
     * Monitor for the refresh thread's sleep; a notifyAll on it makes the thread recheck its wait
     * condition early.
     */
    private Object mutex = new Object();

    /**
     * Serialises refreshes, so refresh(true) never runs beside the refresh thread's own refresh.
     */
    private final Object refreshLock = new Object();

    /**
     * The current refresh thread, or null. A running thread keeps looping only while it is still
     * this value, so replacing or clearing the field retires the old thread.
     */
    private volatile Thread selfUpdateThread = null;

    private String indexURL;

    private IAcceptsXMLChildren acceptor;

    /**
     * When the loading of the entire XML file is complete we notify the listener.
     * This will happen independent of whether the tree is completely built
     * up.
     */
    private ISelfUpdateListener listener;
    
    /**
     * Milliseconds between refreshes, where zero or less means a single refresh; setUpdateInterval
     * also applies it as the connection's max age.
     */
    private long updateInterval;

    /**
     * Stays true until the acceptor reports a successful initFromXML, and forces a parse even when
     * the connection reports no change.
     */
    private volatile boolean refreshNeeded = true;
    
    /**
     * Keeps loads on the loader queue from overlapping.
     */
    private final Lock loadXmlLock = new ReentrantLock();
    
    public SelfUpdatingXMLTreeHelper(TreeParent parent,
    		IAcceptsXMLChildren acceptor, ISelfUpdateListener listener,
    		long updateInterval) {
    	// Uses an HttpInfoCache as the factory for connection info.
    	this(parent, acceptor, listener, updateInterval,  new HttpInfoCache(true));
	}

    public SelfUpdatingXMLTreeHelper(TreeParent parent,
    		IAcceptsXMLChildren acceptor, ISelfUpdateListener listener,
    		long updateInterval, ICacheableInfoFactory fact) {
    	
        super(parent, fact);
        this.updateInterval = updateInterval;
        this.acceptor = acceptor;
        this.listener = listener;
	}
    
    @Override
    protected void parentClosed() {
    	// The thread is stopped first; its loop also ends on its own once isClosed() is true.
    	stopRefreshThread();
    	super.parentClosed();
    }

    /**
     * Starts at most one thread: if one already exists, only keepAlive is set again. The thread is
     * named after the parent's primary identifier, or after its display name when that is null.
     */
    public synchronized void startRefreshThread() {
        keepAlive = true;
        if (selfUpdateThread == null) {
            Runnable updateRunnable = new Runnable() {
                public void run() {
                    // Each new thread begins with a forced parse.
                    refreshNeeded = true;
                    runRefreshThread();
                    synchronized (SelfUpdatingXMLTreeHelper.this) {
                        // The fields are cleared only when this thread is still the current one,
                        // so a thread ending after a newer one started does not stop the newer
                        // one.
                        if (selfUpdateThread == Thread.currentThread()) {
                            stopRefreshThread();
                        }
                    }
                };
            };
            selfUpdateThread = new Thread(updateRunnable);
            // As a daemon thread, it does not keep the JVM alive.
            selfUpdateThread.setDaemon(true);
            TreeParent parent = getParent();
            String name = null;
            
            if (parent instanceof IIdentifiableObject) {
            	name = ((IIdentifiableObject)parent).getPrimaryIdentifier();
            }
            if (name == null) {
            	name = parent.getDisplayName();
            }            
            selfUpdateThread.setName("Self-updating thread for "+ name);
            selfUpdateThread.start();
        }
    }

    /**
     * Alternates refresh and sleep while keepAlive holds, the tree is open and this thread is
     * current. Exceptions from a refresh are logged, and the loop goes on to the sleep. An
     * interrupt ends the loop unless this thread is still current and alive; in that case the loop
     * starts a new refresh at once.
     */
    private void runRefreshThread() {
        while (keepAlive && !isClosed() && selfUpdateThread == Thread.currentThread()) {
            try {
                try {
                    synchronized (refreshLock) {
                        singleBlockingRefresh();
                    }
                    // A non-positive interval means one refresh only.
                    if (updateInterval <= 0) {
                        keepAlive = false;
                        break;
                    }
                } catch (Exception ex) {
                    if (ex instanceof InterruptedException) {
                        throw (InterruptedException) ex;
                    }
                    ex.printStackTrace();
                    cat.error("Exception in XML Refresh Thread for "
                            + acceptor, ex);
                }
                synchronized (mutex) {
                    // Sleeps until updateInterval ms have passed since lastRefresh. With 10000 and
                    // a refresh 4000 ms ago, it waits 6000 ms. refresh(false) sets lastRefresh to
                    // 0 to end the wait early. The wait is at least 1 ms, since wait(0) would
                    // not end by itself.
                    while (System.currentTimeMillis() - lastRefresh < updateInterval) {
                        mutex.wait(Math.max(updateInterval
                                - (System.currentTimeMillis() - lastRefresh),
                                1));
                    }
                }
            } catch (InterruptedException ex) {
                synchronized (this) {
                    if (keepAlive && !isClosed() && selfUpdateThread == Thread.currentThread()) {
                    	// Clears the interrupt flag so that the next wait does not throw at once.
                    	Thread.interrupted();
                        // Another refresh request was created. Ignore this one.
                        continue;
                    }
                }
                break;
            }
        }
    }

    /**
     * Loads the index, then parses it if a connection exists and either a refresh is pending or
     * the connection reports a change. With no connection, the tree is closed and the listener
     * gets the last exception, or false if there was none. With a connection but no change,
     * nothing is parsed or reported. In every case lastRefresh is set to now, which restarts the
     * interval.
     */
    private void singleBlockingRefresh() {
        loadXMLFromURL(true);
        Exception lastException = null;
        ConnectionInfo connInfo = null;
        boolean refreshNeeded = false;
        // Takes a snapshot of the shared fields under this monitor, so the checks below use one
        // consistent view.
        synchronized (this) {
            connInfo = lastConnectionInfo;
            lastException = this.lastException;
            refreshNeeded = this.refreshNeeded;
        }
        // Note, if any of these attempts fails, we update the refreshNeeded
        // instance variable.
        if (connInfo != null
                && (refreshNeeded || connInfo.isModified())) {
            InputStream is = null;
            try {
                is = connInfo.getInputStream();
                // An empty stream is closed and replaced by null before parsing.
                if (is != null && is.available() <= 0) {
                    is.close();
                    is = null;
                }
            } catch (IOException ex) {
                // A read failure marks a refresh as pending and drops the cached connection.
                synchronized (this) {
                    this.refreshNeeded = true;
                    lastConnectionInfo = null;
                }
                try {
                    if (is != null) {
                    	is.close();
                    }
                } catch (Exception exx) {
                }
            } catch (Exception ex) {
                try {
                    if (is != null) {
                    	is.close();
                    }
                } catch (Exception exx) {
                }
            }
            
			try {
				Element element = createXMLDocument(is);
				// The pending flag is cleared only when the acceptor reports success; otherwise
				// the next cycle parses again even when nothing changed.
				if (acceptor.initFromXML(element)) {
					this.refreshNeeded = false;
				}
                if (listener != null) {
                    listener.updateComplete(true);
                }
			} catch (Exception ex) {
				// A parse failure closes the whole tree and keeps the exception.
				this.refreshNeeded = true;
				closeAll();
				this.lastException = ex;
				if (listener != null) {
					listener.updateException(ex);
				}
			}
        } else if (connInfo == null) {
            closeAll();
            if (listener != null) {
                if (lastException != null) {
                    listener.updateException(lastException);
                } else {
                    listener.updateComplete(false);
                }
            }
        }
        // Written under mutex to pair with the wait loop that reads it.
        synchronized (mutex) {
            lastRefresh = System.currentTimeMillis();
        }
    }

    /**
     * Clears the cached connection as well as closing the tree.
     */
    public void closeAll() {
        synchronized (this) {
            lastConnectionInfo = null;
        }
        super.closeAll();
    }

    /**
     * Fetches the index connection on the activator's XML loader thread. Off that thread, it posts
     * itself to the loader and waits only when wait is true; interrupts and invocation errors
     * during that wait are dropped. Without an activator, the refresh thread is stopped instead.
     * On the loader thread, it connects through the cache factory and marks the info sticky.
     */
    protected void loadXMLFromURL(boolean wait) {
        lastException = null;
		final Activator activator = Activator.getDefault();
        if (activator == null) {
            stopRefreshThread();
            return;
        }
        final QueueThread qt = activator.getXMLLoader();
        if (!qt.isInQueueThread()) {
            final Runnable runnable = new Runnable() {
                public void run() {
                    loadXMLFromURL(true);
                }
            };
            if (!wait) {
                qt.invokeLater(runnable);
            } else {
                try {
                    qt.invokeAndWait(runnable);
                } catch (InterruptedException ex) {
                } catch (RunnableInvocation.RunnableInvocationException ex) {
                }
            }
            return;
        }
        
        loadXmlLock.lock();
        try {
            ICacheableInfo info = null;
            try {
                // With no URL set, the previous connection is kept.
                if (indexURL == null) {
                    return;
                }
                info = createCacheableInfo(indexURL);
                if (info != null) {
                    info.setSticky(true);
                    lastConnectionInfo = info.attemptConnection(true);
                }
            } catch (IOException ex) {
                lastConnectionInfo = null;
                lastException = ex;
            }
        } finally {
            loadXmlLock.unlock();
        } 
    }

    /**
     * Marks a refresh as pending and clears keepAlive and the current thread. It then wakes the
     * thread from its sleep and interrupts it, and the thread's loop ends because the thread is no
     * longer current. When no thread exists, only the flags change.
     */
    public synchronized void stopRefreshThread() {
        refreshNeeded = true;
        keepAlive = false;
        Thread selfUpdateThread = this.selfUpdateThread;
        this.selfUpdateThread = null;
        if (selfUpdateThread != null) {
            synchronized (mutex) {
                mutex.notifyAll();
            }
            selfUpdateThread.interrupt();
        }
    }

    /**
     * With wait true the refresh runs on the caller's thread, after any refresh already running.
     * Otherwise it wakes a sleeping thread, or starts one if stopped and the URL is non-empty.
     */
    public void refresh(boolean wait) {
        if (wait) {
            synchronized (this) {
                refreshNeeded = true;
            }
            synchronized (refreshLock) {
                singleBlockingRefresh();
            }
        } else {
            synchronized (this) {
                refreshNeeded = true;
                if (keepAlive) {
                    synchronized (mutex) {
                        // With an interval of 10000, a lastRefresh of 0 makes the elapsed time
                        // equal the whole clock value, far above 10000, so the wait loop exits and
                        // refreshes.
                        lastRefresh = 0;
                        mutex.notifyAll();
                    }
                } else {
                    if (indexURL != null && !indexURL.isEmpty()) {
                        startRefreshThread();
                    }
                }
            }
        }
    }

    public String getIndexURL() {
    	return indexURL;
    }
    
    /**
     * The interval is also set as max age on the current connection, if there is one.
     */
    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
        ConnectionInfo conInfo = lastConnectionInfo;
        if (conInfo != null) {
            conInfo.setMaxAge(updateInterval);
        }
    }

	/**
	 * Reads refresh-interval and index-url from the settings. A non-numeric interval is ignored,
	 * keeping the current one. Setting the URL then starts or stops the thread, and null settings
	 * change nothing.
	 */
	public void initFromConnectionSettings(ConnectionSettings cs) throws MalformedURLException {
		if (cs != null) {
            String refreshStr = cs.getSetting("refresh-interval");
            if (refreshStr != null) {
                try {
                    setUpdateInterval(Long.parseLong(refreshStr));
                } catch (NumberFormatException ex) {
                }
            }

            setIndexURL(ConnectionSettings.toURLStr(cs, cs
                    .getSetting("index-url")));
        }
	}

	public void setIndexURL(URL indexURL) {
		// A null URL clears the index and stops the thread.
		if (indexURL == null) {
            setIndexURL((String)null);
        } else {
        	setIndexURL(indexURL.toExternalForm());
        }
	}

    public void setIndexURL(String indexURL) {
        this.indexURL = indexURL;
        if (this.indexURL != null) {
            startRefreshThread();
        } else {
            stopRefreshThread();
        }
    }

	public long getLastRefresh() {
		return this.lastRefresh;
	}

	public boolean isRefreshThread() {
		// True on the refresh thread, and also on any thread when no refresh thread exists.
		if (Thread.currentThread() == selfUpdateThread || selfUpdateThread == null) { 
			return true;
		}
		return false;
	}

	/**
	 * Wrong-thread access is only reported to stderr and the log; nothing is thrown.
	 */
	protected void checkThread() {
		if (!isRefreshThread()) {
	    	System.err.println("Invalid thread access.\nExpected: "+selfUpdateThread+"\nGot: "+Thread.currentThread());
	    	Thread.dumpStack();
	        cat.error("Invalid thread access.\nExpected: "+selfUpdateThread+"\nGot: "+Thread.currentThread());
		}		
	}
	
}
