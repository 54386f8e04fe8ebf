/*
 * Wraps an identifiable object as editor input that can start with only a primary identifier and a
 * display name, and resolve the object later. Resolution goes through getIdentifiableObject, which
 * looks the identifier up in the registry. If that lookup fails, refreshInput registers a registry
 * listener, which calls setIdentifiableObject once an object with a matching identifier is added
 * or renamed. setIdentifiableObject then removes the listener again. The closed flag, set by
 * editorClosed, blocks further resolution until refreshInput clears it. Saving writes the
 * identifier, name, hint and registered extra elements into a memento that
 * IdentifiableObjectEditorInputRestorer reads back.
 */
package com.tallarix.rice.dashboardsuite.editor;

import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectRegistryListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectEvent;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.IToolTipProvider;
import com.tallarix.rice.dashboardsuite.util.IConditionallyPersistableElement;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Input class for editors of type IIdentifiableObject.
 */
public class IdentifiableObjectEditorInput extends DelayedInput {

    public static final String MEM_KEY_DISPLAY_NAME = "displayName";
    public static final String MEM_KEY_PRIMARY_ID = "primaryIdentifier";
    public static final String MEM_KEY_EDITOR_HINT = "editorHint";
    public static final String MEM_KEY_ADDITIONAL_INFO = "additionalInfo";


	/**
	 * Volatile so that unsynchronized readers such as getName and getToolTipText see the latest
	 * value; it is null until resolved and again after closing.
	 */
	private volatile IIdentifiableObject identifiableObject;
	
	/**
	 * Key for registry lookups; setIdentifiableObject and saveState replace it with the resolved
	 * object's own identifier.
	 */
	private String primaryIdentifier;
	private String name;
	
	private volatile boolean closed;
	
	/**
	 * Extra state saved as child mementos keyed by id, holding either IMemento or
	 * IPersistableElement values; LinkedHashMap keeps registration order, so children are written
	 * in that order.
	 */
	private Map<String, Object> persistableElements;
	
	private int useCount;
	
	private String editorHint;
	
	/**
	 * Kept so that createDuplicate can rebuild the same extra elements.
	 */
	private IMemento creationMemento;
	
	private IIdentifiableObjectRegistryListener registryListener = new IIdentifiableObjectRegistryListener() {
		
		public void identifiableObjectAdded(IIdentifiableObject identifiableObject) {
			// Matches on this input's current identifier; a null identifier never matches.
			if (primaryIdentifier != null && primaryIdentifier.equals(identifiableObject.getPrimaryIdentifier()))
				setIdentifiableObject(identifiableObject);
		}
		
		public void identifiableObjectClosed(IdentifiableObjectEvent event) {}

		public void identifiersChanged(IdentifiableObjectEvent event) {
			// Catches an object whose identifier is renamed to the one this input is waiting for.
			if (primaryIdentifier != null && primaryIdentifier.equals(event.newPrimaryIdentifier))
				setIdentifiableObject(event.identifiableObject);
		}
	};
	
	public IdentifiableObjectEditorInput(IIdentifiableObject identifiableObject) {
		this(identifiableObject, "default");
	}
	
	public IdentifiableObjectEditorInput(IIdentifiableObject identifiableObject, String editorHint) {
		closed = false;
		persistableElements = new LinkedHashMap<String, Object>();
		useCount = 0;
		this.editorHint = editorHint;
		// Resolves immediately. Passing null leaves the input unresolved with no listener
		// registered, because refreshInput is not called here.
		setIdentifiableObject(identifiableObject);
	}
	
	public IdentifiableObjectEditorInput(String displayName, String primaryIdentifier, String editorHint) {
		this(displayName, primaryIdentifier, editorHint, null);
	}
	
	public IdentifiableObjectEditorInput(String displayName, String primaryIdentifier, String editorHint, IMemento memento) {
		closed = false;
		persistableElements = new LinkedHashMap<String, Object>();
		useCount = 0;
		name = displayName;
		this.primaryIdentifier = primaryIdentifier;
		this.editorHint = editorHint;
		creationMemento = memento;
		if (memento != null) {
			// Each additional-info child is stored raw under its id, and saveState writes it back
			// unchanged; children without an id are dropped.
			IMemento[] infos = memento.getChildren(MEM_KEY_ADDITIONAL_INFO);
			if (infos != null) {
				for (IMemento info : infos) {
					String id = info.getID();
					if (id != null) {
						persistableElements.put(id, info);
					}
				}
			}
		}
		refreshInput();
	}

	public IdentifiableObjectEditorInput createDuplicate() {
		 // Built from the saved fields, not the live object, so the copy resolves on its own. Its
		 // extra elements come from the creation memento, not from elements registered since.
		 return new IdentifiableObjectEditorInput(name, primaryIdentifier, editorHint, creationMemento);
	}
	
	public void refreshInput() {
		closed = false;
		// Clearing the object forces a fresh registry lookup.
		identifiableObject = null;
		getIdentifiableObject();
		if (identifiableObject == null) {
			setInputSet(false);
			IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().addIdentifiableObjectRegistryListener(registryListener);
			// A second lookup after adding the listener covers an object registered between the
			// first lookup and the listener registration.
			getIdentifiableObject();
		}
	}
	
	public String getPrimaryIdentifier() { return primaryIdentifier; }

	public IIdentifiableObject getIdentifiableObject() {
		String primaryID = null;
		boolean isClosed = false;
		IIdentifiableObject obj = null;
		// Copies the fields under the lock, then does the registry lookup outside it.
		synchronized (this) {
			primaryID = primaryIdentifier;
			isClosed = closed;
			obj = identifiableObject;
		}
		// Does no lookup when closed or when there is no identifier; returns null in those cases.
		if (!isClosed && obj == null && primaryID != null) {
			obj = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(primaryID);
			if (obj != null)
				setIdentifiableObject(obj);
		}
	    return obj;
	}
	
	public void setIdentifiableObject(IIdentifiableObject identifiableObject) {
		synchronized (this) {
			// A closed input never takes an object: the argument is nulled, so the block below
			// does nothing.
			if (!closed) {
				this.identifiableObject = identifiableObject;
			} else {
				this.identifiableObject = null;
				identifiableObject = null;
			}
		}
		// Once resolved, stops listening and adopts the object's identifier and description as the
		// stored ones.
		if (identifiableObject != null) {
			IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().removeIdentifiableObjectRegistryListener(registryListener);
			primaryIdentifier = identifiableObject.getPrimaryIdentifier();
			name = identifiableObject.getDescription();
			setInputSet(true);
		}			
	}

	
	@Override
	public boolean equals(Object input) {
		if (input instanceof IdentifiableObjectEditorInput) {
			IdentifiableObjectEditorInput other = (IdentifiableObjectEditorInput)input;
			// When both sides resolve, the objects are compared by identity or equals; otherwise
			// primary identifiers are compared. Example: one resolved and one unresolved input,
			// both with identifier X, are equal. Each getIdentifiableObject call may trigger a
			// registry lookup.
			if (getIdentifiableObject() != null && other.getIdentifiableObject() != null) {
				if (other.getIdentifiableObject() == getIdentifiableObject() ||
					(other.getIdentifiableObject() != null && other.getIdentifiableObject().equals(getIdentifiableObject())))
					return true;
			} else if (other.getPrimaryIdentifier() != null && other.getPrimaryIdentifier().equals(getPrimaryIdentifier())) {
				return true;
			}
		}
		return false;
	}

	public boolean exists() {
		// True until editorClosed runs; refreshInput or addDelayedInputListener reopens the input.
		return !closed;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	
	public String getEditorHint() { return editorHint; }

	public String getName() {
		// Falls back to the stored name, then to a fixed placeholder.
		if (identifiableObject == null) {
			if (name != null)
				return name;
			return "Uknown";
		}
		return identifiableObject.getDescription();
	}

	public IPersistableElement getPersistable() {
		
		return new IPersistableElement() {

			/*
			 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
			 */
			public String getFactoryId() {
				return IdentifiableObjectEditorInputRestorer.ID;
			}

			/*
			 * @see org.eclipse.ui.IPersistable#saveState(org.eclipse.ui.IMemento)
			 */
			public void saveState(IMemento memento) {
				// Refreshes the stored identifier and name from the live object, so the memento
				// reflects renames.
				synchronized (IdentifiableObjectEditorInput.this) {
					if (identifiableObject != null) {
						primaryIdentifier = identifiableObject.getPrimaryIdentifier();
						name = getName();
					}
				}
				if (primaryIdentifier != null)
					memento.putString(MEM_KEY_PRIMARY_ID, primaryIdentifier);
				if (name != null)
					memento.putString(MEM_KEY_DISPLAY_NAME, name);
				if (editorHint != null)
					memento.putString(MEM_KEY_EDITOR_HINT, editorHint);
				if (!persistableElements.isEmpty()) {
					for (Map.Entry<String, Object> entry : persistableElements.entrySet()) {
						Object obj = entry.getValue();
						// Skips null values and elements that report themselves not persistable.
						// Each kept entry becomes an additional-info child with its key as id,
						// which the memento constructor reads back.
						if (obj != null && (!(obj instanceof IConditionallyPersistableElement) || ((IConditionallyPersistableElement)obj).isPersistable())) {
							if (obj instanceof IPersistableElement) {
								IMemento mem = memento.createChild(MEM_KEY_ADDITIONAL_INFO, entry.getKey());
								((IPersistableElement)obj).saveState(mem);
							} else if (obj instanceof IMemento) {
								IMemento mem = memento.createChild(MEM_KEY_ADDITIONAL_INFO, entry.getKey());
								mem.putMemento((IMemento)obj);
							}
						}
					}
				}
			}
		};
	}

	public String getToolTipText() {
		// Tool tip providers supply the whole text. Status providers have their message appended
		// after the name, so name Plant and status offline give "Plant: offline".
		StringBuffer sb = new StringBuffer(getName());
		// Local copy, so the volatile field is read once.
		IIdentifiableObject identifiableObject = this.identifiableObject;
		if (identifiableObject instanceof IToolTipProvider)
			return ((IToolTipProvider)identifiableObject).getToolTipText();
		else if (identifiableObject instanceof IStatusProvider) {
			if (sb.length() > 0)
				sb.append(": ");
			sb.append(((IStatusProvider)identifiableObject).getStatusMessage());
		}
		return sb.toString();
	}

	/*
	 * @see com.tallarix.rice.dashboardsuite.editor.DelayedInput#editorClosed()
	 */
	public synchronized void editorClosed() {
		closed = true;
		// An unresolved input may still have its listener registered, so it is removed here; a
		// resolved input already removed it in setIdentifiableObject.
		if (identifiableObject == null) {
			IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().removeIdentifiableObjectRegistryListener(registryListener);
		} else {
			setInputSet(false);
			identifiableObject = null;
		}
		// Registered elements are dropped, so a reopened input saves none of them.
		if (persistableElements != null)
			persistableElements.clear();
	}

	/*
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Looks for its own adapters first, then the wrapped object's if that object is adaptable.
		Object retValue = super.getAdapter(adapter);
		if (retValue == null && identifiableObject instanceof IAdaptable) {
			retValue = ((IAdaptable)identifiableObject).getAdapter(adapter);
		}
		return retValue;
	}
	
	/*
	 * @see com.tallarix.rice.dashboardsuite.editor.DelayedInput#addDelayedInputListener(com.tallarix.rice.dashboardsuite.editor.IDelayedInputListener)
	 */
	public void addDelayedInputListener(IDelayedInputListener listener) {
		// A closed input is reopened, and resolution restarts, when a new listener arrives.
		if (closed) {
			refreshInput();
		}
		super.addDelayedInputListener(listener);
	}

	/**
	 * Get a persistable object registered under the given id
	 */
	public Object getPersistableElement(String type) {
		// A null id yields null without a map lookup.
		if (type == null)
			return null;
		
		return persistableElements.get(type);
	}
	
	public void registerPersistable(String type, IMemento persistable) {
		// Registering under an existing key replaces the previous element.
		persistableElements.put(type, persistable);
	}
	
	public void registerPersistable(String type, IPersistableElement persistable) {
		persistableElements.put(type, persistable);
	}
	
	public void unregisterPersistable(String type) {
		persistableElements.remove(type);
	}
	
	public int getUseCount() { return useCount; }
	
	public void incrementUseCount() { useCount++; }
	
	
}
