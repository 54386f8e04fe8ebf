package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.rice.dashboardsuite.Activator;

import org.osgi.framework.ServiceReference;

/**
 * 
 * Helper class to provide global access to common DB functions and methods.
 * The services are only looked up once the Activator has initialized its
 * BundleContext and OSGi has registered the services associated with the
 * interfaces returned by this helper class.
 *
 */
public class DBHelper {

    /**
     * Created on first use of getDefault.
     */
    private static DBHelper shared = null;
    private IDashBoardSystem sys;
	private ServiceReference<IDashBoardSystem> sysRef;
	
	private IWindowManager wm;
	private ServiceReference<IWindowManager> wmRef;	
	
	public static DBHelper getDefault()
	{
		if(shared == null) shared = new DBHelper();
		return shared;
	}
	
	/**
	 * Retrieves the main dashboard system stored
	 * in the BundleContext's services registry.
	 * 
	 * When the Activator has not yet started (the Bundle has not started) 
	 * the Activator's BundleContext will not be initialized yet and can
	 * not be used to retrieve services. 
	 * 
	 * @return an IDashBoardSystem if initialized
	 */
	public IDashBoardSystem getSystem()
	{
		// Returns null until the bundle context exists and the service is registered, so callers
		// retry on each call until then.
		if(sys != null) return sys;
		
		synchronized(this)
		{
			if(sys != null) return sys;
			if(Activator.getBundleContext() != null )
			{
				// The reference is kept once found, so later attempts only repeat getService.
				if(sysRef == null ) sysRef = Activator.getBundleContext().getServiceReference(IDashBoardSystem.class);
				
				if(sysRef != null) sys = Activator.getBundleContext().getService(sysRef);
			}
		}
		return sys;
	}
	
	/**
	 * Returns the {@link IWindowManager}
	 * @return the {@link IWindowManager} or null if not initialized.
	 */
	public IWindowManager getWindowManager()
	{
		// Same lookup rules as getSystem.
		if(wm != null) return wm;
		
		synchronized(this)
		{
			if(wm != null) return wm;
			if(Activator.getBundleContext() != null)
			{
				if(wmRef == null) 
				{
					wmRef = Activator.getBundleContext().getServiceReference(IWindowManager.class);
				}
				if(wmRef != null) wm = Activator.getBundleContext().getService(wmRef);
				
			}
		}
		return wm;
	}
	
	
	
	
}
