/*
 * An Eclipse view base showing a TreeParent tree with a name filter above it, plus item
 * activation, state copying and save delegation. createPartControl builds a two-column grid with
 * the label and text on the first row and the tree spanning both columns below; typing in the text
 * filters the tree by name. A key release or a left click that starts and ends on the same item
 * activates that item, which brings its already open editor to the front. Drag and drop transfers
 * and listeners are read from registries. Save queries go to a SelectionSaveManager, and each
 * selection change fires the dirty property so the workbench asks isDirty again.
 */
package com.tallarix.rice.dashboardsuite.views;

import com.tallarix.rice.dashboardsuite.dnd.ISelectionSensitiveDragListener;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.help.internal.ContextProvider;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.ui.TreeParentTreeViewer;
import com.tallarix.rice.dashboardsuite.util.ICanDuplicateState;
import com.tallarix.rice.dashboardsuite.util.ProductTreeDragSourceRegistry;
import com.tallarix.rice.dashboardsuite.util.ProductTreeDropTargetRegistry;
import com.tallarix.rice.dashboardsuite.util.ProductTreeTransferRegistry;
import com.tallarix.rice.dashboardsuite.util.SelectionSaveManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractTreeView extends ViewPart implements ICanDuplicateState, ISaveablePart {

	private TreeParentTreeViewer treeViewer;
	private boolean autoRefreshDecorations;
	private Label searchLabel;
	private Text searchText;
	private IContextProvider helpContextProvider;
	
	public AbstractTreeView(boolean autoRefreshDecorations) {
		this.autoRefreshDecorations = autoRefreshDecorations;
		// The constructor calls the abstract getHelpContextID before subclass fields are
		// initialized, so a subclass must return a value that does not depend on its own instance
		// fields.
		helpContextProvider = new ContextProvider(getHelpContextID());
	}
	
	protected TreeParentTreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	public void createPartControl(Composite parent) {
		// turned into a GridLayout so that filtering can be enabled
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;		// 2 columns exist
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		searchLabel = new Label(parent, SWT.NO_BACKGROUND);
		searchLabel.setText(" Filter: ");

		GridData gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = 1;
		// The label keeps its natural width; the text in the second column takes the rest.
		searchLabel.setLayoutData(gd);
		
		searchText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		searchText.addModifyListener(new org.eclipse.swt.events.ModifyListener() {
			public void modifyText(org.eclipse.swt.events.ModifyEvent e) {
				// The text exists before the viewer is created, so changes made before then are
				// ignored.
				if (treeViewer != null)
					treeViewer.setNameFilter(searchText.getText());
			}
		});

		gd = new GridData();
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		searchText.setLayoutData(gd);

		// create the TreeViewer as normal
		treeViewer = createTreeViewer(parent);
		
		gd = new GridData();
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		// The tree spans both columns and takes all remaining space.
		gd.horizontalSpan = 2;
		treeViewer.getTree().setLayoutData(gd);

		createToolbar();
		
		// Needs the viewer, so it runs after the viewer has been created.
		loadOptionsFromExtensionRegistry();
		
		parent.layout(true);
	}

	/**
	 * Gets the tree root that will be used in the tree viewer.
	 */
	protected abstract TreeParent getTreeRoot();
	
	/**
	 * Gets the help context to attach to the viewer.
	 */
	protected abstract String getHelpContextID();
	
	/**
	 * Create the workbench-defined toolbar.
	 */
	protected abstract void createToolbar();
	
	/**
	 * Creates the viewer to use for this view.
	 * @param parent
	 */
	private TreeParentTreeViewer createTreeViewer(Composite parent) {
		// Allows multiple selection; the view itself is passed to the viewer along with the
		// decoration flag.
		TreeParentTreeViewer treeViewer = new TreeParentTreeViewer(getTreeRoot(), parent, this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER, autoRefreshDecorations);
		
		getSite().getWorkbenchWindow().getWorkbench().getHelpSystem().setHelp(treeViewer.getControl(), getHelpContextID());
		
		treeViewer.refresh();
		// add a listener to allow key-presses to activate elements
		treeViewer.getTree().addKeyListener(new org.eclipse.swt.events.KeyListener() {
			public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
			}

			public void keyReleased(org.eclipse.swt.events.KeyEvent e) {
				// Any key release, arrow keys included, activates the first selected element, so
				// moving through the tree with the keyboard brings matching open editors forward.
				ISelection sel = getTreeViewer().getSelection();

				if (sel instanceof IStructuredSelection && !sel.isEmpty()) {
					activateTreeItem(((IStructuredSelection) sel).getFirstElement());
					
					// if a key is pressed the focus should be set back to the tree
					getTreeViewer().getTree().setFocus();
				}
			}
		});

		// add a listener to allow mouse-clicks to activate elements
		treeViewer.getTree().addMouseListener(new org.eclipse.swt.events.MouseListener() {
			// The item under the pointer when the left button was pressed; null when the press was
			// on empty space.
			private TreeItem downItem = null;

			public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e) {
			}

			public void mouseDown(org.eclipse.swt.events.MouseEvent e) {
				if (e.button == 1) {
					downItem = getTreeViewer().getTree().getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));
				}
			}

			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				if (e.button == 1) {
					TreeItem upItem = getTreeViewer().getTree().getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));

					// For example, pressing on item A and releasing on item B does nothing, and a
					// press and release on empty space yields null and does nothing.
					if (upItem == downItem && upItem != null) {
						activateTreeItem(upItem.getData());
					}
				}
			}
		});
		
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// Dirty state depends on the selection through saveManager, so each change asks
				// the workbench to check isDirty again.
				firePropertyChange(ISaveablePart.PROP_DIRTY);
			}
		});

		return treeViewer;
	}

	/**
	 * Activates a tree item.
	 * @param data
	 */
	protected void activateTreeItem(Object data) {
		IEditableObject editableObject = null;
		
		// IAdaptable is checked first, so an object that is both adaptable and editable is
		// resolved through getAdapter, and a null adapter means nothing is activated.
		if (data instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) data;
			editableObject = (IEditableObject)adaptable.getAdapter(IEditableObject.class);
		} else if (data instanceof IEditableObject) {
			editableObject = (IEditableObject) data;
		}
		
		if (editableObject != null && editableObject.isEditorEnabled()) {
			// Looks only for an editor that is already open; if none is found, nothing happens.
			IEditorPart editorPart = getSite().getWorkbenchWindow().getActivePage().findEditor(editableObject.getEditorInput());
			
			if (editorPart != null) {
				// show this editor
				getSite().getWorkbenchWindow().getActivePage().bringToTop(editorPart);
			}
		}
	}
		
	public void dispose() {
		if (treeViewer != null)
			treeViewer.dispose();
		
		super.dispose();
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	public String getCustomSecondaryID() {
		return null;
	}

	public Object getStateData() {
		// The keys written here are the same ones setStateData reads back.
		Map<String, Object> retMap = new HashMap<String, Object>();

		retMap.put("expandedElements", treeViewer.getExpandedElements());
		retMap.put("selection", treeViewer.getSelection());
		
		return retMap;
	}

	public void setStateData(Object stateData) {
		// Anything that is not a Map is ignored, and an entry of the wrong type is skipped on its
		// own.
		if (stateData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> stateDataMap = (Map<Object, Object>)stateData;
			
			Object obj = stateDataMap.get("expandedElements");
			if (obj instanceof Object[]) {
				treeViewer.setExpandedElements((Object[])obj);
			}
			obj = stateDataMap.get("selection");
			if (obj instanceof ISelection) {
				// The true flag asks the viewer to reveal the selection.
				treeViewer.setSelection((ISelection)obj, true);
			}
		}
	}
	
	/**
	 * Reads out the Transfers from the ProductTreeTransferRegistry
	 * and adds them in the correct drag/drop source/sink fashion
	 * to the tree viewer's dnd support.
	 */
	private void loadOptionsFromExtensionRegistry() {
		ProductTreeTransferRegistry.TransferWrapper[] transfers = 
			ProductTreeTransferRegistry.getDefault().getTransfers();
		
		// Null entries are skipped; the add type maps to mode 0 for both directions, 1 for drag
		// only and 2 for drop only, and any other add type is ignored.
		for (int i = 0; i < transfers.length; i++) {
			if (transfers[i] != null) {
				// append with Both
				if (ProductTreeTransferRegistry.DND_TRANSFER_BOTH.equals(transfers[i].getAddType())) {
					// append full (both) transfer
					treeViewer.addDnDTransfer(transfers[i].getTransfer(), 0);
				} else if (ProductTreeTransferRegistry.DND_TRANSFER_DRAG.equals(transfers[i].getAddType())) {
					// append drag source only transfer
					treeViewer.addDnDTransfer(transfers[i].getTransfer(), 1);
				} else if (ProductTreeTransferRegistry.DND_TRANSFER_DROP.equals(transfers[i].getAddType())) {
					// append drop target only transfer
					treeViewer.addDnDTransfer(transfers[i].getTransfer(), 2);
				}
			}
		}
		
		// add the registered drag listeners
		ISelectionSensitiveDragListener[] dragListeners = ProductTreeDragSourceRegistry.getDefault().getListeners();
		for (int i = 0; i < dragListeners.length; i++)
			treeViewer.addDragListener(dragListeners[i]);
		
		// add the registered drop listeners
		DropTargetListener[] dropListeners = ProductTreeDropTargetRegistry.getDefault().getListeners();
		for (int i = 0; i < dropListeners.length; i++)
			treeViewer.addDropListener(dropListeners[i]);
	}
	
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// The help provider is returned only once the tree exists; otherwise the request goes to
		// the superclass.
		if (IContextProvider.class.equals(adapter)) {
			if (treeViewer != null) {
				return helpContextProvider;
			}
		} 
		return super.getAdapter(adapter);
	}

	// help determine if there are any changes that need saving
	private SelectionSaveManager saveManager = new SelectionSaveManager(null) {
		public ISelectionProvider getSelectionProvider() {
			ISelectionProvider provider = getSite().getSelectionProvider();
			
			if (provider != null)
				return provider;
			
			return getTreeViewer();
		}
	};
	
	/**
	 * The five save methods all delegate to saveManager.
	 */
	public void doSave(IProgressMonitor monitor) {
		saveManager.doSave(monitor);
	}

	public void doSaveAs() {
		saveManager.doSaveAs();
	}

	public boolean isDirty() {
		return saveManager.isDirty();
	}

	public boolean isSaveAsAllowed() {
		return saveManager.isSaveAsAllowed();
	}
	
	public boolean isSaveOnCloseNeeded() {
		return saveManager.isSaveOnCloseNeeded();
	}

}
