package com.tallarix.rice.dashboardsuite.advanced.dnd;

import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.util.IConditionallyPersistableElement;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Wrapper class that is responsible for keeping track of how much information
 * we have about the dragged objects.
 * 
 * Sometimes all we have is a memento, and sometimes we have the object that is
 * already created. In the latter case we should just return that object,
 * otherwise the memento can be used to create the object. The
 * <code>isAlreadyCreated()</code> method will tell us which one is the case.
 * 
 * The <code>isPersistable()</code> method will tell us if an object is
 * persistable. For an already created object it asks the object's
 * <code>IConditionallyPersistableElement</code> or
 * <code>IPersistableElement</code> adapter; otherwise it reports whether a
 * memento is available.
 * 
 * Maybe we only have the primary identifier string of a given object but not
 * the memento or the object, in which case <code>getAdaptable()</code> will
 * return null.
 * 
 * User however should ask the wrapper for the identifiable object
 * <code>isIdentifiableObject()</code> before asking for the primary identifier
 * <code>getPrimaryIdentifier()</code>.
 * 
 * @see com.tallarix.rice.dashboardsuite.advanced.dnd.AdaptableObjectTransfer
 */
public class AdaptableDragResultsWrapper
{
	/**
	 * Object that is retrieved in a client application.
	 */
	private IAdaptable adaptableObject;
	/**
	 * Primary identifier string, if known.
	 */
	private String primaryIdentifier;
	/**
	 * Adaptable types for the memento (if available).
	 */
	private String[] adaptableTypes;
	/**
	 * Instantiated memento (if available).
	 */
	private IMemento memento;

	/**
	 * Flag indicating if we have new object (<code>true</code>) or not
	 * (<code>false</code>).
	 */
	private boolean isNewObject;

	/**
	 * Constructor for an object that already exists.
	 * 
	 * @param adaptable
	 *            the existing dragged object.
	 */
	public AdaptableDragResultsWrapper(IAdaptable adaptable)
	{
		adaptableObject = adaptable;
		// Only this constructor marks the object as existing; the identifier, types and memento
		// stay null, so every query is answered from the object itself.
		isNewObject = false;
	}

	/**
	 * Constructor for the object where we know the memento and the
	 * corresponding adaptable types, but not the primary identifier string.
	 * 
	 * @param adaptableTypes
	 *            that the memento corresponds to.
	 * @param memento
	 *            that can be used to create object again in the drop target
	 *            location if that is needed.
	 */
	public AdaptableDragResultsWrapper(String[] adaptableTypes, IMemento memento)
	{
		this.adaptableTypes = adaptableTypes;
		this.memento = memento;
		// The object must still be recreated from the memento through getAdaptable(boolean); until
		// then getAdaptable() returns null.
		isNewObject = true;
	}

	/**
	 * Constructor for the object where only the primary identifier is known.
	 * 
	 * @param primaryIdentifier
	 *            that identifies the original object in the drag source.
	 */
	public AdaptableDragResultsWrapper(String primaryIdentifier)
	{
		// With no memento, isPersistable() returns false and getAdaptable(boolean) can only return
		// null.
		this.primaryIdentifier = primaryIdentifier;
		isNewObject = true;
	}

	/**
	 * Constructor for the object that has a primary identifier on the source
	 * side, but could not be looked up, so we need to fall back to using the
	 * memento.
	 * 
	 * @param primaryIdentifier
	 *            that identifies the original object in the drag source.
	 * @param adaptableTypes
	 *            that the memento corresponds to.
	 * @param memento
	 *            that can be used to create object again in the drop target
	 *            location if that is needed.
	 */
	public AdaptableDragResultsWrapper(String primaryIdentifier, String[] adaptableTypes, IMemento memento)
	{
		// The delegate sets types, memento and the new-object flag but leaves the identifier null,
		// so it has to be assigned afterwards.
		this(adaptableTypes, memento);
		this.primaryIdentifier = primaryIdentifier;
	}

	/**
	 * A method that will check if the <code>IAdaptable</code> is available
	 * without using <code>ElementFactory</code>.
	 * 
	 * @return <code>true</code> if <code>IAdaptable</code> is available
	 *         without factory, <code>false</code> if we have to do it by using
	 *         the factory.
	 */
	public boolean isAlreadyCreated()
	{
		// This is the single switch between object-derived answers and stored data; it turns true
		// once getAdaptable(boolean) recreates the object.
		if (adaptableObject != null)
			return true;
		return false;
	}

	/**
	 * A method that will indicate if we have a new object (<code>true</code>)
	 * or not (<code>false</code>).
	 * 
	 * @return <code>true</code> if we were dealing with new object,
	 *         <code>false</code> if we were dealing with existing object.
	 */
	public boolean isNewObject()
	{
		return isNewObject;
	}

	/**
	 * @return <code>IAdaptable</code> object if that was the case, or
	 *         <code>null</code> if there is none.
	 */
	public IAdaptable getAdaptable()
	{
		return adaptableObject;
	}

	/**
	 * A method that will check if we know about an identifiable object, that
	 * is, whether a primary identifier string is available.
	 * 
	 * @return <code>true</code> if the object is identifiable,
	 *         <code>false</code> if we were not able to determine whether or not
	 *         that is the case.
	 */
	public boolean isIdentifiableObject()
	{
		if (getPrimaryIdentifier() != null)
			return true;
		return false;
	}

	/**
	 * Method that will return the primary identifier string if that information
	 * is known.
	 * 
	 * @return primary identifier string if that is known. If not - will return
	 *         <code>null</code>.
	 */
	public String getPrimaryIdentifier()
	{
		if (isAlreadyCreated())
		{
			// Once an object is held, any stored identifier is ignored and only the object's
			// IIdentifiableObject adapter is asked; without that adapter the result is null.
			IIdentifiableObject obj = getAdaptable().getAdapter(IIdentifiableObject.class);
			if (obj == null)
				return null;
			return obj.getPrimaryIdentifier();
		}
		return primaryIdentifier;
	}

	/**
	 * Method that will return the adaptable types for the object. If there is
	 * an object we will calculate the adaptable types for it, otherwise simply
	 * return the adaptable types for the new object (one that is not
	 * instantiated in here).
	 * 
	 * @return adaptable types for this object.
	 */
	public String[] getAdaptableTypes()
	{
		if (isAlreadyCreated())
		{
			Class<?>[] classes = Platform.getAdapterManager().computeClassOrder(getAdaptable().getClass());
			String[] adaptables = Platform.getAdapterManager().computeAdapterTypes(getAdaptable().getClass());

			// Example: 2 adapter types and 3 classes give 5 entries, with adapter types at 0-1 and
			// class names at 2-4, the same order as the comma list written by
			// AdaptableObjectTransfer.
			String[] union = new String[classes.length + adaptables.length];

			// Adapter types first, followed by the class hierarchy names
			for (int i = 0; i < adaptables.length; i++)
				union[i] = adaptables[i];

			for (int j = 0; j < classes.length; j++)
				union[j + adaptables.length] = classes[j].getName();

			return union;
		}
		// Null when the wrapper was built from a primary identifier only.
		return adaptableTypes;
	}

	/**
	 * Flag that takes into account object that is already created and the object
	 * that is being built anew.
	 * 
	 * @return <code>true</code> if the object is persistable and
	 *         <code>false</code> if it is not.
	 */
	public boolean isPersistable()
	{
		if (isAlreadyCreated())
		{
			IConditionallyPersistableElement cpe = getAdaptable().getAdapter(
				IConditionallyPersistableElement.class);
			// The conditional adapter is asked first, so it can refuse persistence even when an
			// IPersistableElement adapter exists.
			if (cpe != null)
				return cpe.isPersistable();
			if (getAdaptable().getAdapter(IPersistableElement.class) != null)
				return true;
			return false;
		}
		// Without an object this only reports that a memento exists; it does not check that its
		// factory can be found.
		if (memento != null)
			return true;
		return false;
	}

	/**
	 * This method can be used when user is trying to forcefully recover the
	 * adaptable object from the memento. However, this may or may not succeed.
	 * Non-successful case should be handled in the caller. This method will
	 * return the adaptable object if it is already in the wrapper, or it will
	 * attempt to recreate the adaptable object from memento otherwise.
	 * 
	 * @return adaptable object if it is already retrieved, or that might have
	 *         been recreated by the wrapper, or <code>null</code> if not
	 *         available.
	 */
	public IAdaptable getAdaptable(boolean create)
	{
		if (isAlreadyCreated())
			return getAdaptable();
		if (memento != null)
		{
			// This reads the key that AdaptableObjectTransfer.javaToNative writes into the
			// persistableElement child, which is the memento held here.
			String factoryStr = memento.getString("FactoryID");
			IElementFactory factory = PlatformUI.getWorkbench().getElementFactory(factoryStr);
			if (factory != null)
			{
				IAdaptable adaptable = factory.createElement(memento);
				// The recreated object is cached, so later calls return it and isAlreadyCreated()
				// turns true; on failure nothing is stored and a later call tries again.
				// isNewObject stays true either way.
				if (adaptable != null)
					adaptableObject = adaptable;
			}
		}
		return getAdaptable();
	}
}
