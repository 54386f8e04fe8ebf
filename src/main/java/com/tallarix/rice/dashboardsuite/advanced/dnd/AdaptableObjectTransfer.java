package com.tallarix.rice.dashboardsuite.advanced.dnd;

import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * An extension to ByteArrayTransfer that transfers a structured selection of
 * <code>IAdaptable</code> objects in a memento format. Persistence data will
 * only be produced for the objects that adapt to the
 * <code>IPersistableElement</code> interface; the primary identifier is stored
 * for objects that adapt to <code>IIdentifiableObject</code>.
 * 
 * Additionally, we will store the passed in <code>IAdaptable</code> into a
 * <code>Map</code> so that later on in the <code>DropTarget</code>, if we
 * receive the object through this transfer, we get it back from the map and
 * use it.
 * 
 * In other words, we don't have to duplicate the object in the
 * <code>DropTarget</code> when there already exists an object that represents
 * that same 'element' in question.
 * 
 * As can be seen from the class, transfer type depends on this instance being a
 * singleton.
 * 
 * In this sense this transfer is more like <code>LocalSelectionTransfer</code>
 * because it uses the hash of the object to pass the object between the parts
 * of the program.
 * 
 * Do not use this unless you know that you want this kind of transfer to take
 * place.
 * 
 * @see AdaptableObjectDrag
 * @see IAdaptable
 * @see IPersistableElement
 * @see ByteArrayTransfer
 * @see AdaptableObjectTransferFactory
 */
public class AdaptableObjectTransfer extends ByteArrayTransfer
{
	/**
	 * Name of this transfer.
	 */
	private static final String MYTYPENAME = "ross_adaptable_element";
	/**
	 * Type id of this transfer.
	 */
	private static final int MYTYPEID = registerType(MYTYPENAME);
	/**
	 * Instance of this transfer.
	 */
	private static AdaptableObjectTransfer _instance = new AdaptableObjectTransfer();

	/**
	 * Returns singleton instance of this class.
	 * 
	 * @return singleton instance of this class.
	 */
	public static AdaptableObjectTransfer getInstance()
	{
		// The lookup map is per instance, so the drag source and the drop target must both use
		// this instance for lookup keys to resolve.
		return _instance;
	}

	/**
	 * Map containing dragged objects, keyed by the lookup key stored in the
	 * transferred memento.
	 */
	private Map<String, IAdaptable> transferObjects;
	/**
	 * Registry of identifiable objects is necessary to reconstruct objects from
	 * the drag (so that they are mapped using the lookup if necessary).
	 */
	private IdentifiableObjectRegistry identifiableObjectRegistry;

	/**
	 * Constructor that will allow us to set helper registry for the identifiable
	 * objects if we decide to deviate from the default.
	 * 
	 * @param registry
	 *            custom identifiable object registry can be set for this class.
	 */
	public AdaptableObjectTransfer(IdentifiableObjectRegistry registry)
	{
		// An instance made through this constructor has its own map; keys written by another
		// instance never resolve here.
		transferObjects = new HashMap<String, IAdaptable>();
		identifiableObjectRegistry = registry;
	}

	/**
	 * Constructor that will set up the default instance of
	 * <code>IdentifiableObjectRegistry</code> configured into a
	 * <code>IdentifiableObjectRegistryFactory</code>.
	 */
	public AdaptableObjectTransfer()
	{
		this(IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry());
	}

	/**
	 * Will attempt to serialize obtained object into the <code>Memento</code>
	 * when applicable. Methods executed from this method will fill up the
	 * transfer object with any particular <code>IAdaptable</code> objects that
	 * are being dragged around.
	 * 
	 * @see org.eclipse.swt.dnd.Transfer#javaToNative(java.lang.Object,
	 *      org.eclipse.swt.dnd.TransferData)
	 */
	public void javaToNative(Object object, TransferData transferData)
	{
		// Only proceed if the available data is a non-null
		// IStructuredSelection; otherwise nothing is transferred.
		if (object == null || !(object instanceof IStructuredSelection))
			return;

		// Create a new memento in which we will save the results of all those
		// objects that can be transferred using this method
		XMLMemento memento = XMLMemento.createWriteRoot("dndAdaptableElements");
		// Set for any adaptable, even one that only contributes a lookup key, so such a selection
		// is still sent.
		boolean objectsAdded = false;
		// Objects of all types can be added into our composite memento
		IStructuredSelection sel = (IStructuredSelection) object;
		Iterator<?> it = sel.iterator();
		// Facing all the objects inside
		while (it.hasNext())
		{
			// Get the object
			Object selObj = it.next();
			// if object is AdaptableObject we have to take a look at what
			// can be extracted from that one first
			if (selObj instanceof IAdaptable)
			{
				objectsAdded = true;
				// Create child memento for each of the adaptable objects
				IMemento elementMemento = memento.createChild("adaptableElement");
				IAdaptable adaptable = (IAdaptable) selObj;
				// Identifiable object will be something that we want to try processing
				// if we can.
				IIdentifiableObject io = adaptable.getAdapter(IIdentifiableObject.class);
				// The child is written only for a non-null identifier; nativeToJava treats a
				// missing child as no identifier.
				if (io != null && io.getPrimaryIdentifier() != null)
				{
					// If identifiable object is found - good, we will at least save its
					// primary identifier for further lookups
					IMemento identifiableObjectMemento = elementMemento.createChild("identifiableObject");
					identifiableObjectMemento.putString("primaryIdentifier", io.getPrimaryIdentifier());
				}
				// Persistable elements save their state so that the receiving side
				// can recreate them through their element factory
				IPersistableElement pe = adaptable.getAdapter(IPersistableElement.class);
				if (pe != null)
				{
					// Create the persistable object memento
					IMemento persistableObjectMemento = elementMemento.createChild("persistableElement");
					// Save the list of adaptables into a comma separated buffer
					StringBuffer buff = new StringBuffer();
					// Compute adaptable types that are available for our adaptable
					// object
					String[] adaptsTo = Platform.getAdapterManager().computeAdapterTypes(pe.getClass());
					for (int i = 0; i < adaptsTo.length; i++)
					{
						// Example: adapter types A, B and classes C, D give "A,B,C,D" with no
						// leading comma; nativeToJava splits on the same comma.
						if (buff.length() > 0)
							buff.append(",");
						buff.append(adaptsTo[i]);
					}
					// Get the actual classes of types from the computeClassOrder
					// method as well, those full class names are good candidates
					// for lookups on the other side
					Class<?>[] classes = Platform.getAdapterManager().computeClassOrder(pe.getClass());
					for (int i = 0; i < classes.length; i++)
					{
						if (buff.length() > 0)
							buff.append(",");
						buff.append(classes[i].getName());
					}
					// Place the adaptable types for this given object into memento
					persistableObjectMemento.putString("adaptableTypes", buff.toString());
					// Place the factory id for this given element into memento
					persistableObjectMemento.putString("FactoryID", pe.getFactoryId());
					// We will allow persistable object to save its own state however
					// it wants to directly in the memento.
					pe.saveState(persistableObjectMemento);
				}
				// Also put the said object into the internal lookup map
				// so we can get quick access to it on the receiving side
				IMemento savedTableElement = elementMemento.createChild("lookupTableElement");
				// Every adaptable gets a key, including ones that are neither identifiable nor
				// persistable; those can be resolved only through the map.
				savedTableElement.putString("key", putInMap(adaptable));
			}
		}
		// Only attempt to store the transfer object if we have actually added
		// something into it
		if (objectsAdded)
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream writeOut = new DataOutputStream(out);
				// The charset must match the UTF-8 decoding in nativeToJava.
				OutputStreamWriter writer = new OutputStreamWriter(writeOut, "UTF-8");
				memento.save(writer);
				byte[] buffer = out.toByteArray();
				writeOut.close();
				writer.close();
				super.javaToNative(buffer, transferData);
			} catch (IOException e)
			{
				// On failure super.javaToNative is never called, so no data is set for this type.
				return;
			}
	}

	/**
	 * Returns an array of <code>AdaptableDragResultsWrapper</code> objects
	 * recovered from the transferred memento. Each element is resolved from the
	 * internal transfer objects map if possible, then from the identifiable
	 * object registry, and finally falls back to the persisted memento.
	 * 
	 * This works hand in hand with <code>AdaptableObjectDrag</code> class...
	 * 
	 * @see ByteArrayTransfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
	 */
	public Object nativeToJava(TransferData transferData)
	{
		// Nothing will be done here, unless the type of data in play is allowed
		// to be processed by this type of transfer. This method will return null
		// if the node with data is not handled by this transfer type.
		if (isSupportedType(transferData))
		{
			// Get the bytes that make a proper XML memento. If there are none
			// we will just return null.
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			// A missing payload is reported the same way as an unsupported type.
			if (buffer == null)
				return null;
			try
			{
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				DataInputStream readIn = new DataInputStream(in);
				InputStreamReader reader = new InputStreamReader(readIn, "UTF-8");
				IMemento memento = XMLMemento.createReadRoot(reader);
				reader.close();
				readIn.close();
				in.close();
				// Attempt to retrieve list of all those adaptable elements
				IMemento[] adaptableElements = memento.getChildren("adaptableElement");
				// If we have objects saved in here, proceed with processing them:
				if (adaptableElements != null)
				{
					// Entries that could not be resolved in any way remain null.
					AdaptableDragResultsWrapper[] results = new AdaptableDragResultsWrapper[adaptableElements.length];
					// One slot per transferred element, kept in order; entries that nothing
					// resolves remain null, so callers must check each one.
					for (int i = 0; i < results.length; i++)
					{
						IMemento savedData;
						savedData = adaptableElements[i].getChild("lookupTableElement");
						// Get this bit of data so that we can access the original object
						String key;
						if (savedData != null)
						{
							// Now let us try to see if we can fetch the element in
							// question from the map.
							key = savedData.getString("key");
							// Provided we have a key to do the look up, let us try doing
							// so and getting a valid instance object 
							if (key != null)
							{
								// This resolves only while the same instance still holds the key,
								// that is, before clearMap() runs.
								IAdaptable adaptable = getFromMap(key);
								if (adaptable != null)
									results[i] = new AdaptableDragResultsWrapper(adaptable);
							}
						}
						// Note, that if we are able to read this stuff directly from the
						// 'drop map' then the lookups below are skipped.
						String primaryIdentifier = null;

						// We will attempt to get an identifiable object next
						if (results[i] == null)
						{
							// If we didn't find an object from the lookup run, let us
							// try to find an identifiable element
							savedData = adaptableElements[i].getChild("identifiableObject");
							if (savedData != null)
							{
								// Kept for the memento fallback below, so a wrapper built from the
								// memento still carries the identifier even when the registry
								// lookup fails.
								primaryIdentifier = savedData.getString("primaryIdentifier");
								// Now primary identifier will be used to look up the object
								if (primaryIdentifier != null)
								{
									IIdentifiableObject iObj = identifiableObjectRegistry.findIdentifiableObject(primaryIdentifier);
									// A registry result that is not IAdaptable is skipped, and the
									// memento fallback is tried instead.
									if (iObj != null && iObj instanceof IAdaptable)
										results[i] = new AdaptableDragResultsWrapper((IAdaptable) iObj);
								}
							}
						}

						// Let us try to fall back on a standard way of doing things
						// in Eclipse if primary identifier and any other 
						// lookup fail.
						if (results[i] == null)
						{
							savedData = adaptableElements[i].getChild("persistableElement");
							if (savedData != null)
							{
								// Attempt to parse the bit of the memento for
								// the list of supported types. This can be used
								// by the other code to figure out what type of
								// object is in question
								String adaptableTypes = savedData.getString("adaptableTypes");
								// Without a types string the memento is not used at all and the
								// entry stays null.
								if (adaptableTypes != null)
								{
									// The memento can later be used to recreate the
									// persistable element
									if (primaryIdentifier != null)
										results[i] = new AdaptableDragResultsWrapper(primaryIdentifier, adaptableTypes.split("\\Q,\\E"), savedData);
									else
										results[i] = new AdaptableDragResultsWrapper(adaptableTypes.split("\\Q,\\E"), savedData);
								}
							}
						}
					}
					return results;
				}
				// No adaptable elements were transferred
				return null;
			} catch (WorkbenchException e)
			{
				// Unparseable XML is reported as null, the same as no data.
				return null;
			} catch (IOException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns key that can be used to look up the IAdaptable object in the
	 * <code>Map<String, IAdaptable></code>.
	 * 
	 * @param obj
	 *            to store in the map.
	 * @return key of the object in the map.
	 */
	private String putInMap(IAdaptable obj)
	{
		// Key example: "com.x.Foo@12345". Objects with the same class and hash code share a key,
		// and the later put replaces the earlier one. The map grows until clearMap().
		String key = obj.getClass().getName() + "@" + obj.hashCode();
		transferObjects.put(key, obj);
		return key;
	}

	/**
	 * Returns the object stored into the map using the key specified. If key does
	 * not point to a valid entry or is null, this method will return null.
	 * 
	 * @param key
	 *            object that needs to be found in the map.
	 * @return object that was retrieved.
	 */
	private IAdaptable getFromMap(String key)
	{
		return transferObjects.get(key);
	}

	/**
	 * Method which will clear the map.
	 */
	public void clearMap()
	{
		// Called from AdaptableObjectDrag.dragFinished at the end of each drag.
		transferObjects.clear();
	}

	/**
	 * @see ByteArrayTransfer#getTypeIds()
	 */
	protected int[] getTypeIds()
	{
		// The ID comes from registering MYTYPENAME when the class loads; this array and
		// getTypeNames() must stay the same length and order.
		return new int[] { MYTYPEID };
	}

	/**
	 * @see ByteArrayTransfer#getTypeNames()
	 */
	protected String[] getTypeNames()
	{
		return new String[] { MYTYPENAME };
	}
}
