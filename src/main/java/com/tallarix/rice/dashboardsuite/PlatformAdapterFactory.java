package com.tallarix.rice.dashboardsuite;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An adapter factory base that does not extend IAdapterFactory.
 * Used so we don't have to duplicate adapter factories.
 */
public abstract class PlatformAdapterFactory {


	/**
	 * The order of the checks matters. An object that already is an adapterType instance is
	 * returned as is, without calling its own getAdapter. The result is null when no step yields
	 * an adapter.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType ) {
      // First check the object itself, then what it adapts to,
      // then the adaptable it wraps.

      Object adapted = null;
      if( (adapted == null) && adapterType.isInstance(adaptableObject)){
        adapted = adaptableObject;
      }
      if ((adapted == null) && (adaptableObject instanceof IAdaptable)) {
        adapted = ((IAdaptable) adaptableObject).getAdapter(adapterType);
      }
      if (adapted == null && 
          (adaptableObject instanceof IAdaptableWrapper)) {
        adapted = ((IAdaptableWrapper)adaptableObject).getAdaptable().getAdapter(adapterType);
        // If the wrapped adaptable itself has the requested type, it is used when its getAdapter
        // returns null.
        if( adapted == null &&   adapterType.isInstance(((IAdaptableWrapper)adaptableObject).getAdaptable()) ){
          adapted = ((IAdaptableWrapper)adaptableObject).getAdaptable();
        } 
      }
      return adapted;
    }
}
