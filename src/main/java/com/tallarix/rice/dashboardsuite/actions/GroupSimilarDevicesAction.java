package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Lets devices be grouped into like-product categories, if the user wishes.
 * 
 *
 */
public class GroupSimilarDevicesAction extends Action {
    
    /**
     * The unique <code>String</code> identifier for this <code>Action</code>.
     */
    public static final String ACTION_ID = "com.tallarix.rice.dashboardsuite.actions.GroupSimilarDevicesAction";

    /**
     * A handle to the <code>ProductTreeManager</code>.
     */
    private ProductTreeManager productTreeManager;
    
    /**
     * Listens for property change events regarding this action. 
     */
    private IPropertyChangeListener listener = null;

    /**
     * A <code>GroupSimilarDevicesAction</code> instantiation.
     * 
     * @param actionText the text associated with the action
     * @param productTreeMgr the corresponding <code>ProductTreeManager</code>
     */
    public GroupSimilarDevicesAction(String actionText, ProductTreeManager productTreeMgr) {
        // As a check box, the checked state has already been toggled when run is called.
        super(actionText, Action.AS_CHECK_BOX);
        this.productTreeManager = productTreeMgr;
        setImageDescriptor(Activator.getImageDescriptor("/icons/group-categories.gif"));
        // keep the checked state in sync with the tree root's grouping property
        listener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Keeps the check mark in sync when grouping is changed somewhere other than this
                // action.
                if ("groupByCategory".equals(event.getProperty())) {
                    setChecked(productTreeManager.isGroupedByCategory());
                }
            }
        };
        productTreeMgr.getProductTreeRoot().addPropertyChangeListener(listener);
        // The initial state comes from the manager rather than defaulting to unchecked.
        setChecked(productTreeMgr.isGroupedByCategory());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // isChecked is the newly toggled value and therefore the grouping the user wants.
        productTreeManager.setGroupedByCategory(isChecked());
    }

    public void dispose() {
        // The tree root keeps the listener, and through it this action, until dispose is called.
        productTreeManager.getProductTreeRoot().removePropertyChangeListener(listener);
    }

}
