package com.tallarix.rice.dashboardsuite.advanced.tree;

import com.tallarix.rice.dashboardsuite.IAdaptableWrapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;

/**
 * An adapter factory that will take in an IAdaptableWrapper instead of the
 * standard IAdaptable.
 */
public class TreeObjectWrapperAdapterFactory implements IAdapterFactory {
	
	private Class adapterTypeList[];
	private Class adapterList[];
	private Class<?> classToAdapt;

	/**
	 * Contains the variable that stores to if the init method has been called.
	 * <BR/>
	 * If the variable is set to true, the operation that builds up
	 * the list of adaptable objects is not called again.
	 * <BR/>
	 * Use <code>getAdapterList()</code> to get the list after this method is called.
	 */
	private volatile boolean isInitHappened = false;

	/**
	 * The constructor just takes in the type that will would adapt and a list of object
	 * types that we want to also adapt. This is the same stuff the IAdapterFactory derivatives
	 * take. <code>register</code> will register this as a factory if needed
	 * or <code>unregister</code> will unregister the factory.
	 * 
	 * @param classToAdapt the type that can be adapated
	 * @param adapterTypes a list of types that we would like to adapt this to.
	 */
	public TreeObjectWrapperAdapterFactory(Class<?> classToAdapt, Class<?> [] adapterTypes) {
		this.classToAdapt = classToAdapt;
		this.adapterTypeList = adapterTypes;
	}

	/**
	 * Registers the factory only for the class <code>classToAdapt</code>.
	 * 
	 * @param classToAdapt the type that can be adapated
	 */
	public TreeObjectWrapperAdapterFactory(Class<?> classToAdapt) {
		this(classToAdapt, null);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject,
            @SuppressWarnings("rawtypes") Class adapterType) {
		// An object that already has the requested type is returned unchanged.
		if (adapterType.isInstance(adaptableObject)) {
			return adaptableObject;
		}
		// For a wrapper, the wrapped adaptable is used directly if it has the type. Otherwise the
		// request goes to its own getAdapter.
		if (adaptableObject instanceof IAdaptableWrapper) {
			IAdaptable wrappedObject = ((IAdaptableWrapper)adaptableObject).getAdaptable();
			if (adapterType.isInstance(wrappedObject)) {
				return wrappedObject;
			}
			return wrappedObject.getAdapter(adapterType);
		}
		return null;
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// This stays empty until register has run init.
		if (this.adapterList != null) {
			return this.adapterList;
		} else {
			return new Class[0];
		}
	}
	
	/**
	 * Builds the adapter list once: the class order of <code>classToAdapt</code>,
	 * followed by the extra types from the constructor or <code>register</code>
	 * and the adapter types the platform knows for <code>classToAdapt</code>.
	 */
	protected void init() {
		//we put this here in case registration is called more than once.
		if (isInitHappened) {
			return;
		}
		
		// The flag is set before the list is built, and unregister never resets it. A later
		// register(Class[]) call resets it, so the list is rebuilt with the types it passes.
		isInitHappened = true;
		List<Class> list = new LinkedList<Class>();

		if (adapterTypeList != null) {
			list.addAll(Arrays.asList(adapterTypeList));
		}
		
		String [] adapters = Platform.getAdapterManager().computeAdapterTypes(classToAdapt); 
		if (adapters != null) {
			for (String className : adapters) {
				try {
					// Names are resolved with this class's class loader. Names that cannot be
					// loaded are skipped.
					Class clazz = Class.forName(className);
					list.add(clazz);
				} catch (Exception e) {
				}
			}
		}
		
		Class [] tmpClassList = Platform.getAdapterManager().computeClassOrder(classToAdapt);
		// The class order comes first, then the extra and platform types. Example: 3 classes in
		// order and 2 extras give 5 entries, with the extras at 3 and 4.
		adapterList = new Class[tmpClassList.length+list.size()];
		int counter = 0;
		
		for (counter = 0; counter < tmpClassList.length; counter++) {
			adapterList[counter] = tmpClassList[counter];
		}
		
		for (Class clazz : list) {
			adapterList[counter] = clazz;
			counter++;
		}
	}

	/**
	 * By letting some extra classes that we want the adapter to work on
	 * in addition to the type of item that the adapter has been registered for.
	 * 
	 * @param adapterTypeList the list of additional types to register with the adapter factory.
	 */
	public void register(Class<?> [] adapterTypeList) {
		this.adapterTypeList = adapterTypeList;
		isInitHappened = false;
		register();
	}
	
	/**
	 * Registers the adapter - i.e. tells the platform to use it.
	 */
	public void register() {
		init();
		// Registered against IAdaptableWrapper, so this applies to every wrapper, not only to
		// classToAdapt.
		Platform.getAdapterManager().registerAdapters(this, IAdaptableWrapper.class);
	}
	
	/**
	 * Unregisters the adapter - i.e. removes it from the platform.
	 */
	public void unregister() {
		Platform.getAdapterManager().unregisterAdapters(this, IAdaptableWrapper.class);
	}	
}
