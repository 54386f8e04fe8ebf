package com.tallarix.rice.dashboardsuite.editor.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.IDirtyStateObject;
import com.tallarix.rice.dashboardsuite.actions.OpenEditableObjectAction;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSwing;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.IActionProvider;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import java.awt.Component;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.Element;

/** 
 * A dynamic Dashboard Suite Editor link tree node to an editable object.
 * <p>
 * This node can be used in place of existing Dashboard Suite nodes where 
 * a link to an Dashboard Suite object should be allowed. The dynamic node 
 * can be used in place of the linked node due to its operations:
 * <ul>
 *  <li>{@link OpenEditorTreeNode#getAdapter(Class)}</li>
 *  <li>{@link OpenEditorTreeNode#getDefaultAction()}</li>
 *  <li>{@link OpenEditorTreeNode#equals(Object)}</li>
 * </ul>
 * The adapted or default action results in the same behaviour as if the linked node were 
 * selected in the tree - its editor is opened.
 * 
 * See {@link IEditableObject}
 */
public class OpenEditorTreeNode extends TreeObject
	implements IImageDescriptorProvider, IActionProvider, IEditableObject, IDirtyStateObject, IEmbeddedEditorProviderSwing{

	/**
	 * Value of the "equipmentType" setting that OpenEditorTreeNodeFactory matches to build this
	 * node.
	 */
	public static final String CS_EQUIPMENT_TYPE = "editor-link"; //$NON-NLS-1$
	/**
	 * Setting holding the registry id of the linked object. When it is present it takes priority
	 * over the parent in getEditableObject and getAdapter.
	 */
	public static final String CS_ATTRIB_EDITOR_NODE_ID = "editor-node-id"; //$NON-NLS-1$
	public static final String CATEGORY_UNKNOWN = "Editor Link"; //$NON-NLS-1$
	
	/* === <Data> === */

	private ConnectionSettings settings;
	
	/* === </Data> === */

	/* === <Constructors> === */

	/**
	 * Constructor
	 */
    public OpenEditorTreeNode(ConnectionSettings settings)  {
    	super();
    	this.settings = settings;

    }

	/* === </Constructors> === */

    /* === <Accessors> === */

	/**
	 * Retrieve the name of this object, typically what the user will see as 
	 * a label (tree node text, etc).
	 * <p>
     * Order of name attempts:  node-name, address, node-id
     * 
	 * @return name This object's name (label).
	 */
    public String getDisplayName()  {
    	// Only null falls through to the next setting, so a setting that is present but empty is
    	// still returned as the name.
    	String name = settings.getSetting("node-name"); //$NON-NLS-1$
    	if (name != null)
    		return name;
    	name = settings.getSetting("address"); //$NON-NLS-1$
    	if (name != null)
    		return name;
    	name = settings.getSetting("node-id"); //$NON-NLS-1$
    	if (name != null)
    		return name;
    	return "Unknown";
    }

    /**
     * Close (remove) this object.
     */
    public void close() {
        fireClosed(this);
    }
    
	/**
	 * Get the category of this object.
	 * 
	 * @return category The category of this object.
	 */
	public String getCategory()  {
		return CATEGORY_UNKNOWN;
	}
	
	/**
	 * Get the connection settings associated with this object.
	 * 
	 * @return settings The connection settings for this object.
	 */
	public ConnectionSettings getConnectionSettings()  {
		return settings;
	}
	

    /* === </Accessors> === */

	/* === <Operations> === */

	/** 
	 * Retrieves an image descriptor of this object, taken from the parent 
	 * when it provides one.
     * <p/>
     * @return image descriptor for this provider
	 */
	public ImageDescriptor getImageDescriptor(int type)  {
		// Reusing the parent's icon makes the link look like the node it stands in for. The
		// bundled form icon is used only when the parent gives none.
		TreeObject parent = getParent();
		if (parent instanceof IImageDescriptorProvider)
			return ((IImageDescriptorProvider)parent).getImageDescriptor(type);
	    return AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite","/icons/form_16.png");   //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the default action for this object.
	 * 
	 * @return action The open editable object action.
	 */
	public IAction getDefaultAction()  {
		return new OpenEditableObjectAction();
	}
    
	
	/* === </Operations> === */


	/* === <IEditableObject> === */

	/**
	 * Retrieve the editor id of the associated editable object.
	 * 
	 * @return The editor id, or null if there is no associated editable object.
	 */
	@Override
	public String getEditorID() {
		// Each IEditableObject method delegates to the resolved object and falls back to null or
		// false when nothing resolves.
		IEditableObject obj = getEditableObject();
		if (obj == null)
			return null;
		return obj.getEditorID();
	}

	/**
	 * Retrieve the editor input of the associated editable object.
	 * 
	 * @return The editor input, or null if there is no associated editable object.
	 */
	@Override
	public IEditorInput getEditorInput() {
		IEditableObject obj = getEditableObject();
		if (obj == null)
			return null;
		return obj.getEditorInput();
	}

	/**
	 * Determine whether editor associated with this object should be opened or not.
	 * 
	 * @return true If the associated editable object allows editing, false otherwise 
	 *         (also when there is no associated editable object).
	 */
	@Override
	public boolean isEditorEnabled() {
		IEditableObject obj = getEditableObject();
		if (obj == null)
			return false;
		return obj.isEditorEnabled();
	}
	
	/**
	 * Get the associated editable object, looked up by the editor node id 
	 * when one is set, otherwise taken from the parent.
	 * 
	 * @return the associated editable object.
	 */
	public IEditableObject getEditableObject() {
		// A set id always wins. If it is set but not found or not editable, the result is null and
		// the parent is not consulted.
		String nodeID = getConnectionSettings().getSetting(CS_ATTRIB_EDITOR_NODE_ID);
		if (nodeID != null) {
			IIdentifiableObject obj = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(nodeID);
			if (obj == null)
				return null;
			if (obj instanceof IEditableObject)
				return (IEditableObject) obj;
			if (obj instanceof IAdaptable) {
				// The adapter is asked for IEditableObject itself, so its result is cast directly.
				IEditableObject eObj = (IEditableObject) ((IAdaptable)obj).getAdapter(IEditableObject.class);
				if (eObj != null)
					return eObj;
			}
			return null;
		}

		// Without an id, the link stands in for its parent.
		TreeParent parent = getParent();
		if (parent instanceof IEditableObject)
			return (IEditableObject)parent;
		if (parent instanceof IAdaptable) {
			IEditableObject eObj = (IEditableObject) ((IAdaptable)parent).getAdapter(IEditableObject.class);
			if (eObj != null)
				return eObj;
		}
	    return null;
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * <p>
	 * Two open editor nodes are considered equal if they have the same connection settings.
	 * 
	 * @param obj The object to be evaluated to see if it is equal to this node.
	 * 
	 * @return equal True if the objects are equal, false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality rests only on the settings, so a link node and another node built from matching
		// settings compare equal.
		if (!(obj instanceof OpenEditorTreeNode))
			return false;
		return getConnectionSettings().getHasSameSettings(((OpenEditorTreeNode)obj).getConnectionSettings(), false, true);
	}

	@Override
	public int hashCode() {
		return settings.hashCode();
	}

    /**
     * Returns the object which should be associated with this object.
     * 
     * @param adapter Adaption request class
     * 
     * @return object Adapted object or null if not adaptable
     */
    public Object getAdapter(Class adapter) {
    	// This node answers first for any interface it implements itself.
    	if (adapter.isInstance(this))
    		return this;

    	// Removal is refused before the parent fallback below, so a remove request never reaches
    	// the linked parent, unless this node is itself removable.
    	if (IRemovableTreeObject.class.isAssignableFrom(adapter))
    		return null;

    	// Resolves the same way as getEditableObject: a set id that is not found gives null, and
    	// so does a parent that cannot answer (the adapter manager is not asked, since its factory
    	// for this node asks this method).
    	if(IIdentifiableObject.class.equals(adapter)) {
			String nodeID = getConnectionSettings().getSetting(CS_ATTRIB_EDITOR_NODE_ID);
			if (nodeID != null) {
				IIdentifiableObject obj = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(nodeID);
				if (obj == null)
					return null;
				return obj;
			}
			TreeParent parent = getParent();
			if (parent instanceof IIdentifiableObject)
				return parent;
			if (parent instanceof IAdaptable) {
				IIdentifiableObject eObj = (IIdentifiableObject) ((IAdaptable)parent).getAdapter(IIdentifiableObject.class);
				if (eObj != null)
					return eObj;
			}
			return null;
    	} else if (IStatusProvider.class.equals(adapter)) {
			// Status always comes from the parent's adapter and never from super. Without a parent
			// it is null.
			TreeParent parent = getParent();
			if (parent != null)
				return parent.getAdapter(adapter);
			return null;

    	}

    	// Any other interface the parent implements is served by the parent, so the link behaves
    	// like the linked node.
    	if (adapter.isInstance(getParent()))
    		return getParent();

    	return super.getAdapter(adapter);
    }

	/* === </IEditableObject> === */

	
	/* === <IDirtyStateObject> === */

    /**
     * Retrieves the dirty state of this object, which is the dirty state 
     * of the parent when it has one, or 0 otherwise.
     * 
     * @return state The dirty state code of this object.
     * 
     * @see IDirtyStateObject#getDirtyState()
     */
	@Override
	public int getDirtyState() {
		// The parent's adapter is tried before a direct cast. Without a parent, or if neither
		// gives a dirty-state object, the state is 0.
		TreeObject parent = getParent();
		if (parent != null) {
			IDirtyStateObject pObj = (IDirtyStateObject)parent.getAdapter(IDirtyStateObject.class);
			if (pObj == null) {
				if (parent instanceof IDirtyStateObject)
					pObj = (IDirtyStateObject)parent;
			}
			if (pObj != null)
				return pObj.getDirtyState();
		}
		return 0;
	}

	/* === </IDirtyStateObject> === */


	/* === <IEmbeddedEditorProviderSwing> === */

	@Override
	public Component[] createContents(Element memento) {

		// Embedding works only when the linked object supplies Swing contents. Otherwise the
		// result is null, as it is when nothing is linked.
		IEditableObject editable = getEditableObject();
		if (editable instanceof IEmbeddedEditorProviderSwing)
			return ((IEmbeddedEditorProviderSwing)editable).createContents(memento);

		return null;

	}
	
	
	/* === </IEmbeddedEditorProviderSwing> === */

}
