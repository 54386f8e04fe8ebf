/*
 * A workbench view showing one tree that joins the shared product (device) tree with user-made
 * custom folders. It has a name filter and stores the folder layout in named XML state files.
 * createPartControl builds the toolbar and menus, has initialize load or clear the tree root, lays
 * out the filter field and tree viewer, then hands the root to setTreeManager, which moves
 * listeners, sets the viewer root and restores folder expansion. Dirty state joins a local flag
 * with a selection save manager, and doSave, doSaveAs and saveState all write through
 * saveState(IFileStore). getStateData and setStateData let another instance take over the same
 * root, with stateCopied stopping the giving view from closing it.
 */
package com.tallarix.rice.dashboardsuite.advanced.views;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.actions.GroupSimilarDevicesAction;
import com.tallarix.rice.dashboardsuite.actions.ShowNewWizardDropdown;
import com.tallarix.rice.dashboardsuite.actions.ToggleAutoConnectAction;
import com.tallarix.rice.dashboardsuite.advanced.actions.DeleteCustomFolderAction;
import com.tallarix.rice.dashboardsuite.advanced.actions.OpenCustomFolderContributionItem;
import com.tallarix.rice.dashboardsuite.advanced.actions.ToggleDeviceListVisibleAction;
import com.tallarix.rice.dashboardsuite.advanced.dnd.TreeFolderDropTargetListener;
import com.tallarix.rice.dashboardsuite.advanced.tree.AdvancedProductTreeRoot;
import com.tallarix.rice.dashboardsuite.advanced.tree.IAdvancedTreeProvider;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeFolder;
import com.tallarix.rice.dashboardsuite.dnd.ISelectionSensitiveDragListener;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.help.internal.ContextProvider;
import com.tallarix.rice.dashboardsuite.tree.ITreeParentListener;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.ui.TreeParentTreeViewer;
import com.tallarix.rice.dashboardsuite.util.ICanDuplicateState;
import com.tallarix.rice.dashboardsuite.util.ProductTreeDragSourceRegistry;
import com.tallarix.rice.dashboardsuite.util.ProductTreeDropTargetRegistry;
import com.tallarix.rice.dashboardsuite.util.ProductTreeTransferRegistry;
import com.tallarix.rice.dashboardsuite.util.SelectionListenerManager;
import com.tallarix.rice.dashboardsuite.util.SelectionSaveManager;
import com.tallarix.rice.dashboardsuite.views.RossProductTreeView;
import com.tallarix.rice.fileaccess.utils.IOUtils;
import com.tallarix.rice.fileaccess.utils.StateFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view is its own ISelectionProvider: init gives the site this view, createTreeViewer later
 * gives it the viewer, and listeners added here are fed by selListener with events re-sourced to
 * this view.
 */
public class AdvancedProductTreeView extends ViewPart implements
		ICanDuplicateState, ISaveablePart, ISelectionProvider,
		IAdvancedTreeProvider {

	private static Logger cat = LoggerFactory.getLogger(AdvancedProductTreeView.class);

	/**
	 * Property id that setDeviceListVisible fires on every call, whether or not the viewer root
	 * actually changed.
	 */
	public static final int PROP_DEVICE_LIST_VISIBLE = 300;

	public static final String HELP_CONTEXT_ID = "com.tallarix.rice.dashboardsuite.context_advancedtreeview";

	public static final String ID = "com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView";

	/**
	 * Passed with the view name to StateFileUtils to locate, name-check and propose state files of
	 * this kind.
	 */
	public static final String STATE_TYPE = "CustomFolders";

	/**
	 * Memento key under which saveState(IMemento) stores the view name and init(IViewSite,
	 * IMemento) reads it back.
	 */
	protected static final String MEMENTO_PROP_VIEW_NAME = "customViewName";

	private ProductTreeManager productTreeManager;

	private TreeParentTreeViewer treeViewer;

	private GroupSimilarDevicesAction groupSimilarAction;
	
	private ToggleAutoConnectAction toggleAutoConnectOn;

	/**
	 * drops onto empty space in the tree go to the custom folder root
	 */
	private NoSelectionDropTargetListener noSelectionDropTargetListener = new NoSelectionDropTargetListener();

	/**
	 * Set from the loaded memento's productRootExpanded child; setTreeManager opens the product
	 * tree root only when this is true and the device list is shown.
	 */
	private boolean expandProductTreeRoot = true;

	private ActionFactory.IWorkbenchAction newWizardsAction;

	private DeleteCustomFolderAction deleteCustomFolderAction;

	private ToggleDeviceListVisibleAction toggleDeviceListAction;

	private IContributionItem openCustomFoldersContribution;

	/**
	 * Root shown in the viewer, holding both the product tree root and the custom folder root.
	 * Replace it only through setTreeManager, which moves the listeners and closes the old root
	 * unless its state was handed to another view.
	 */
	private AdvancedProductTreeRoot treeManager;

	/**
	 * Holds outside listeners registered through addSelectionChangedListener, kept apart from the
	 * viewer's own listeners.
	 */
	private SelectionListenerManager selectionListenerManager;

	/**
	 * Null until a name is set or loaded; getCustomViewName then proposes the next free state name
	 * instead.
	 */
	private String viewName = null;

	/**
	 * Only counted by isDirty while a tree root exists.
	 */
	private boolean dirtyFlag = false;

	/**
	 * Set when another view took this view's root through setStateData; from then on this view no
	 * longer closes that root when replacing or disposing it.
	 */
	private boolean stateCopied = false;

	/**
	 * True until the tree is loaded from or written to a state file; doSave asks for a name while
	 * it is true, and saveState(IMemento) records nothing then.
	 */
	private boolean isNew = true;

	/**
	 * Picks the viewer root: the whole advanced root when true, only the custom folder root when
	 * false.
	 */
	private boolean isDeviceListVisible = true;

	private IContextProvider helpContextProvider;

	private Label searchLabel;
	private Text searchText;

	private Image titleImage;

	public AdvancedProductTreeView() {
		// Created here so listeners can be added before the part control exists.
		selectionListenerManager = new SelectionListenerManager();
	}

	/**
	 * Lets the anonymous selListener name this view as the event source.
	 */
	private AdvancedProductTreeView getThis() {
		return this;
	}

	/**
	 * Builds a two-column grid: the filter label and text on the first row, the tree spanning both
	 * columns and taking all spare space below.
	 */
	public void createPartControl(Composite parent) {
		helpContextProvider = new ContextProvider(HELP_CONTEXT_ID);
		String contextID = getHelpContextID();
		if (contextID != null)
			getSite().getWorkbenchWindow().getWorkbench().getHelpSystem()
					.setHelp(parent, contextID);
		createToolbarAndMenus();

		// Runs before the viewer exists, so the setTreeManager calls made while loading or
		// clearing only store the root; the setTreeManager call further down then attaches it to
		// the viewer.
		initialize();

		GridLayout layout = new GridLayout();

		layout.makeColumnsEqualWidth = false;

		layout.numColumns = 2;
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
		searchLabel.setLayoutData(gd);

		searchText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		searchText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (treeViewer != null) {
					// Each edit re-filters the tree by name; the check covers modify events before
					// createTreeViewer has assigned the viewer.
					treeViewer.setNameFilter(searchText.getText());
				}
			}
		});
		gd = new GridData();
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		searchText.setLayoutData(gd);

		treeViewer = createTreeViewer(parent);
		gd = new GridData();
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		treeViewer.getTree().setLayoutData(gd);

		// Fallback in case initialize left no root; builds an empty advanced root over the product
		// tree.
		if (treeManager == null) {
			treeManager = new AdvancedProductTreeRoot(productTreeManager
					.getProductTreeRoot());
		}

		// doing a set will setup the tree view
		setTreeManager(treeManager);

		// Must come after the viewer exists, because it registers drag and drop transfers and
		// listeners on it.
		loadOptionsFromExtensionRegistry();
	}

	/**
	 * Walks the tree depth first and applies each TreeFolder's recorded expanded state to the
	 * viewer; other parents are only descended into, and null child arrays end a branch. Pairs
	 * with saveExpandedRecursive.
	 */
	private void restoreExpandedRecursive(TreeObject object,
			TreeParentTreeViewer viewer) {
		if (object instanceof TreeFolder) {
			viewer.setExpandedState(object, ((TreeFolder) object)
					.getRecordedExpandedState());
		}

		if (object instanceof TreeParent) {
			TreeObject[] children = ((TreeParent) object).getChildren();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					restoreExpandedRecursive(children[i], viewer);
				}
			}
		}
	}

	/**
	 * Mirror of restoreExpandedRecursive: records the viewer's current expanded state into each
	 * TreeFolder, so it survives a save or a hand-over of the root to another view.
	 */
	private void saveExpandedRecursive(TreeObject object,
			TreeParentTreeViewer viewer) {
		if (object instanceof TreeFolder) {
			((TreeFolder)object).recordExpandedState(viewer.getExpandedState(object));
		}

		if (object instanceof TreeParent) {
			TreeObject[] children = ((TreeParent) object).getChildren();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					saveExpandedRecursive(children[i], viewer);
				}
			}
		}
	}

	/**
	 * The named group markers and separators ("additions", "deviceActions", "saveActions" and so
	 * on) are insertion points that items can be placed against by id; everything else shows in
	 * the order of the add calls.
	 */
	protected void createToolbarAndMenus() {
		openCustomFoldersContribution = new OpenCustomFolderContributionItem(
				this);
		toggleDeviceListAction = new ToggleDeviceListVisibleAction(
				"Show Device List", this);
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();

		tbm.add(new GroupMarker("additions"));
		tbm.add(new Separator());
		tbm.add(new GroupMarker("beforeDeviceManager"));
		tbm.add(new Separator());
		
		toggleAutoConnectOn = new ToggleAutoConnectAction(
        "Automatically connect to devices");
        tbm.add(toggleAutoConnectOn);
		
		tbm.add(new GroupMarker("deviceActions"));
		// new wizard, add devices, etc
		newWizardsAction = new ShowNewWizardDropdown(getViewSite().getWorkbenchWindow());
		newWizardsAction.setImageDescriptor(Activator
				.getImageDescriptor("/icons/add-device.gif"));
		newWizardsAction.setText("Add New Connection");
		newWizardsAction.setToolTipText("Add New Connection");
		tbm.add(newWizardsAction);
		tbm.add(new GroupMarker("connectActions"));
		tbm.add(new Separator("saveActions"));
		tbm.add(new Separator("openActions"));

		IMenuManager menuMgr = getViewSite().getActionBars().getMenuManager();
		menuMgr.add(new GroupMarker("topLevelActions"));
		menuMgr.add(new Separator());
		MenuManager openCustomFoldersMenuManager = new MenuManager(
				"&Open Advanced Tree View");
		openCustomFoldersMenuManager.add(openCustomFoldersContribution);
		menuMgr.add(openCustomFoldersMenuManager);
		menuMgr.add(new GroupMarker("firstLevelActions"));
		menuMgr.add(new Separator("secondLevelActions"));
		menuMgr.add(new Separator("thirdLevelActions"));
		menuMgr.add(toggleDeviceListAction);
		menuMgr.add(new Separator("additions"));
		menuMgr.add(new Separator());
		deleteCustomFolderAction = new DeleteCustomFolderAction(
				"Delete Advanced Tree View", this);
		menuMgr.add(deleteCustomFolderAction);
		// Added after the save and open separators, so this separator and the grouping action come
		// last on the toolbar.
		tbm.add(new Separator());
		groupSimilarAction = new GroupSimilarDevicesAction(
				"Group similar devices", Activator.getDefault()
						.getProductTreeManager());
		tbm.add(groupSimilarAction);
	}

	/**
	 * Swaps in a new root. It detaches this view's listeners from the old root and closes it
	 * unless stateCopied. If the viewer exists, it then picks the viewer root by device-list
	 * visibility, connects the custom folder root, restores recorded expansion and attaches the
	 * listeners. Passing the current root again skips the detach step but still adds the
	 * listeners.
	 */
	protected void setTreeManager(AdvancedProductTreeRoot manager) {
		if (treeManager != null && treeManager != manager) {
			if (expansionListener != null) {
				treeManager.removeTreeObjectListener(expansionListener);
			}
			if (listener != null) {
				treeManager.removeTreeObjectListener(listener);
			}
			if (dirtyPropListener != null) {
				treeManager.removePropertyChangeListener(dirtyPropListener);
			}
			if (!stateCopied) {
				treeManager.close();
			}
		}
		treeManager = manager;

		// Done even without a viewer, so drops onto empty space always target the current custom
		// folder root.
		noSelectionDropTargetListener.setTreeFolder(treeManager.getCustomFolderRoot());

		// During initialize there is no viewer yet, so only the fields change here;
		// createPartControl calls again once the viewer exists.
		if (treeViewer == null)
			return;

		if (isDeviceListVisible()) {
			treeViewer.setRoot(treeManager);
		} else {
			treeViewer.setRoot(treeManager.getCustomFolderRoot());
		}

		treeManager.getCustomFolderRoot().connect();

		// Applies the expansion each folder recorded, for example when it was saved to a file or
		// copied from another view.
		restoreExpandedRecursive(manager, treeViewer);

		if (expandProductTreeRoot) {
			if (isDeviceListVisible()) {
				treeViewer.setExpandedState(treeManager.getProductTreeRoot(),
						true);
			}
		}

		manager.addTreeObjectListener(listener);
		manager.addPropertyChangeListener(dirtyPropListener);

		// A new expansion listener is built on every call; the field keeps only the latest, which
		// is the one the next swap or dispose removes.
		expansionListener = new ITreeParentListener() {

			public void treeChildrenCleared(TreeParent parent) { }

			public void treeObjectAdded(final TreeParent parent,
					final TreeObject newNode) {
				Runnable runnable = new Runnable() {

					public void run() {
						// nothing to do if we are disposed
						if (Display.getCurrent().isDisposed()) {
							return;
						}
						// A new folder opens fully; any other node only opens its parent, and only
						// when that parent is a folder whose expandOnAdd is true.
						if (newNode instanceof TreeFolder) {
							treeViewer.expandToLevel(newNode,
									AbstractTreeViewer.ALL_LEVELS);
						} else if (parent instanceof TreeFolder
								&& ((TreeFolder) parent).expandOnAdd()) {
							treeViewer.setExpandedState(parent, true);
						}
					}
				};
				// Tree events may arrive off the UI thread; the expansion is then posted to the
				// shell's display, or dropped if the shell is already gone.
				if (Display.getCurrent() == null) {
					if (getSite().getShell().isDisposed()) {
						return;
					}
					getSite().getShell().getDisplay().asyncExec(runnable);
				} else {
					runnable.run();
				}
			}

			public void treeObjectRemoved(TreeParent parent,
					TreeObject removedNode) {
			}

			public void replaceTreeObject(TreeObject oldObject,
					TreeObject newObject) {
			}

			public void treeObjectClosed(TreeObject obj) {
			}

			public void treeObjectUpdated(TreeObject obj) {
			}
		};
		// add an expansion listener to tree manager
		manager.addTreeObjectListener(expansionListener);

		treeViewer.refresh();
	}

	protected String getHelpContextID() {
		return HELP_CONTEXT_ID;
	}

	/**
	 * The new viewer becomes the site's selection provider here, replacing this view, which init
	 * had set.
	 */
	private TreeParentTreeViewer createTreeViewer(Composite parentComp) {
		TreeParentTreeViewer treeViewer = new TreeParentTreeViewer(parentComp,
				this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER, true);
		treeViewer.addSelectionChangedListener(selListener);

		getSite().setSelectionProvider(treeViewer);

		treeViewer.getTree().addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			// Releasing a key with a selection, as after arrow navigation, activates the first
			// selected element and then puts focus back on the tree.
			public void keyReleased(KeyEvent e) {
				ISelection sel = treeViewer.getSelection();
				if (sel instanceof IStructuredSelection) {
					if (!sel.isEmpty()) {
						activateTreeItem(((IStructuredSelection) sel)
								.getFirstElement());
						treeViewer.getTree().setFocus();
					}
				}
			}
		});
		treeViewer.getTree().addMouseListener(new MouseListener() {

			private TreeItem downItem = null;

			public void mouseDoubleClick(MouseEvent e) {
			}

			// Remembers the item under the press, so mouseUp can tell a click from a drag.
			public void mouseDown(MouseEvent e) {
				downItem = treeViewer.getTree().getItem(new Point(e.x, e.y));
			}

			public void mouseUp(MouseEvent e) {
				TreeItem upItem = treeViewer.getTree()
						.getItem(new Point(e.x, e.y));
				// An item is activated only when press and release land on the same item; a drag
				// between items or a click on empty space does nothing.
				if (upItem == downItem && upItem != null) {
					activateTreeItem(upItem.getData());
				}
			}
		});
		// Every selection change refreshes the dirty state shown, since isDirty also consults the
		// selection save manager.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		});
		return treeViewer;
	}

	/**
	 * Resolves data to an IEditableObject, first through IAdaptable, then by a direct cast. If an
	 * editor is already open for its input, that editor is brought to the front; no editor is
	 * opened otherwise.
	 */
	protected void activateTreeItem(Object data) {

		IEditableObject editableObject = null;
		if (data instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) data;
			editableObject = adaptable
					.getAdapter(IEditableObject.class);
		} else if (data instanceof IEditableObject) {
			editableObject = (IEditableObject) data;
		}

		if (editableObject != null && editableObject.isEditorEnabled()) {
			IEditorPart editorPart = getSite().getWorkbenchWindow()
					.getActivePage().findEditor(
							editableObject.getEditorInput());
			if (editorPart != null) {
				getSite().getWorkbenchWindow().getActivePage().bringToTop(
						editorPart);
				return;
			}
		}
	}

	/**
	 * Tears down the viewer, then the filter widgets, then the root's listeners; the root is
	 * closed only if no other view took it through setStateData. Nulling the fields makes later
	 * calls such as getSelection or setFocus see no control.
	 */
	public void disposeLicensedPartControl() {
		if (treeViewer != null) {
			treeViewer.removeSelectionChangedListener(selListener);
			treeViewer.dispose();
			treeViewer = null;
		}
		if ((searchText != null)) {
			searchLabel.dispose();
			searchLabel = null;
			searchText.dispose();
			searchText = null;
		}
		if (treeManager != null) {
			if (expansionListener != null) {
				treeManager.removeTreeObjectListener(expansionListener);
				expansionListener = null;
			}
			if (listener != null) {
				treeManager.removeTreeObjectListener(listener);
			}
			if (dirtyPropListener != null) {
				treeManager.removePropertyChangeListener(dirtyPropListener);
			}
			if (!stateCopied) {
				treeManager.close();
			}
			treeManager = null;
		}
	}

	/**
	 * Widgets and the tree root go first through disposeLicensedPartControl, then the actions and
	 * title image this view made, then the part itself.
	 */
	public void dispose() {
		disposeLicensedPartControl();
		if (newWizardsAction != null) {
			newWizardsAction.dispose();
		}
		if (openCustomFoldersContribution != null) {
			openCustomFoldersContribution.dispose();
		}
		if (toggleDeviceListAction != null) {
			toggleDeviceListAction.dispose();
		}
		if(toggleAutoConnectOn!=null)  toggleAutoConnectOn.dispose();
		
		selectionListenerManager.removeAllListeners();

		if (groupSimilarAction != null) {
			groupSimilarAction.dispose();
		}
		if (titleImage != null) {
			titleImage.dispose();
		}

		super.dispose();
	}

	public void setFocus() {
		if (treeViewer != null) {
			treeViewer.getControl().setFocus();
		}
	}

	/**
	 * Made on the first call and disposed with the view; the descriptor closes the resource stream.
	 */
	public Image getTitleImage() {
		if (titleImage == null) {
			titleImage = ImageDescriptor.createFromFile(RossProductTreeView.class, "/icons/settings-16-light.png").createImage(getSite().getShell().getDisplay());
		}
		return titleImage;
	}

	/**
	 * Uses the view name, or the proposed next free name when none is set.
	 */
	public String getCustomSecondaryID() {
		return getCustomViewName();
	}

	/**
	 * Called on the giving view by setStateData in the view that takes over its root.
	 */
	protected void markStateDataCopied() {
		stateCopied = true;
	}

	/**
	 * Packs what another instance needs to take over this view. That is expansion (first recorded
	 * into the folders), selection, the dirty and device-list flags, the root itself, and this
	 * view under "atv". setStateData uses "atv" to spot a copy onto itself and to mark the giver.
	 * Returns null before the viewer exists.
	 */
	public Object getStateData() {
		if (treeManager == null || treeViewer == null) {
			return null;
		}
		saveExpandedRecursive(treeManager, treeViewer);
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("expandedElements", treeViewer.getExpandedElements());
		retMap.put("selection", treeViewer.getSelection());
		retMap.put("dirtyState", isDirty());
		retMap.put("deviceListVisible", isDeviceListVisible());
		retMap.put("treeManager", treeManager);
		retMap.put("atv", this);
		return retMap;
	}

	public Object[] getExpandedElements() {
		if (treeViewer != null) {
			return treeViewer.getExpandedElements();
		}
		return null;
	}

	/**
	 * Order matters. The root is swapped first, then visibility, expansion and selection are
	 * applied to the new root's elements, and the dirty state comes last. That way the dirtying
	 * done by setDeviceListVisible does not override the copied flag.
	 */
	public void setStateData(Object stateData) {
		if (treeViewer == null) {
			return;
		}
		if (stateData instanceof Map) {
			Map stateDataMap = (Map) stateData;

			Object obj = stateDataMap.get("atv");
			if (obj == this) {
				// leave everything the same
				return;
			}
			// From here the giving view keeps the root but will no longer close it.
			if (obj instanceof AdvancedProductTreeView) {
				((AdvancedProductTreeView)obj).markStateDataCopied();
			}

			obj = stateDataMap.get("treeManager");
			if (obj instanceof AdvancedProductTreeRoot) {
				setTreeManager((AdvancedProductTreeRoot) obj);
			}

			obj = stateDataMap.get("deviceListVisible");
			if (obj instanceof Boolean) {
				setDeviceListVisible(((Boolean) obj).booleanValue());
			}

			obj = stateDataMap.get("expandedElements");
			if (obj instanceof Object[]) {
				treeViewer.setExpandedElements((Object[]) obj);
			}

			obj = stateDataMap.get("selection");
			if (obj instanceof ISelection) {
				treeViewer.setSelection((ISelection) obj, true);
			}

			obj = stateDataMap.get("dirtyState");
			if (obj instanceof Boolean) {
				setDirty(((Boolean) obj).booleanValue());
			}
		}
	}

	/**
	 * Each transfer is added by its registry add type: 0 for both directions, 1 for drag only and
	 * 2 for drop only. Null entries and other types are skipped.
	 */
	private void loadOptionsFromExtensionRegistry() {
		ProductTreeTransferRegistry.TransferWrapper[] transfers = ProductTreeTransferRegistry
				.getDefault().getTransfers();
		for (int i = 0; i < transfers.length; i++) {
			if (transfers[i] == null) {
				continue;
			}
			if (ProductTreeTransferRegistry.DND_TRANSFER_BOTH.equals(transfers[i].getAddType())) {
				treeViewer.addDnDTransfer(transfers[i].getTransfer(), 0);
			} else if (ProductTreeTransferRegistry.DND_TRANSFER_DRAG.equals(transfers[i].getAddType())) {
				treeViewer.addDnDTransfer(transfers[i].getTransfer(), 1);
			} else if (ProductTreeTransferRegistry.DND_TRANSFER_DROP.equals(transfers[i].getAddType())) {
				treeViewer.addDnDTransfer(transfers[i].getTransfer(), 2);
			}
		}

		ISelectionSensitiveDragListener[] dragListeners = ProductTreeDragSourceRegistry
				.getDefault().getListeners();
		for (int i = 0; i < dragListeners.length; i++) {
			treeViewer.addDragListener(dragListeners[i]);
		}

		DropTargetListener[] dropListeners = ProductTreeDropTargetRegistry.getDefault().getListeners();

		for (int i = 0; i < dropListeners.length; i++) {
			treeViewer.addDropListener(dropListeners[i]);
		}

		// add the drop target listener to the view
		treeViewer.addDropListener(noSelectionDropTargetListener);
	}

	/**
	 * Resets to an unnamed, unsaved view. The name is cleared so the part name shows the next free
	 * default, the device list is shown, and a fresh empty root is built. setDirty(false) comes
	 * last because setDeviceListVisible may have marked the view dirty.
	 */
	public void clearTreeManager() {
		viewName = null;
		setPartName(getCustomViewName());
		isNew = true;
		setDeviceListVisible(true);
		setTreeManager(new AdvancedProductTreeRoot(productTreeManager
				.getProductTreeRoot()));
		setDirty(false);
	}

	/**
	 * Reads the state file for the name as UTF-8 XML. If it can't be opened or parsed, the view
	 * starts empty under that name. Otherwise the product root flag is read before the root is
	 * built, because setTreeManager consults it.
	 */
	public void loadTreeManager(String viewName) {
		setCustomViewName(viewName);

		XMLMemento memento = null;
		try {
			InputStream is = IOUtils.openInputStreamSafe(StateFileUtils
					.getStateFile(viewName, STATE_TYPE));
			if (is != null) {
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				try {
					memento = XMLMemento.createReadRoot(reader);
				} finally {
					reader.close();
					is.close();
				}
			}
		} catch (IOException e) {
			cat.error("Unable to restore connections (cannot open file)", e);
		} catch (WorkbenchException ex) {
			cat.error("Unable to restore connections (cannot read file)", ex);
		}
		if (memento == null) {
			// no saved state could be read, start with an empty tree
			clearTreeManager();
			// clearTreeManager dropped the name, so it is set again; marking the view dirty lets a
			// later save create the file.
			setCustomViewName(viewName);
			setDirty(true);
			return;
		}
		IMemento tmpMemento = memento.getChild("productRootExpanded");
		if (tmpMemento != null) {
			// Any value other than "true", including a missing attribute, leaves the product root
			// collapsed.
			expandProductTreeRoot = "true".equals(tmpMemento.getString("expanded"));
		}
		setTreeManager(new AdvancedProductTreeRoot(productTreeManager
				.getProductTreeRoot(), memento));
		tmpMemento = memento.getChild("deviceListVisible");
		if (tmpMemento != null) {
			// Only the exact value "false" hides the device list; any other value shows it.
			setDeviceListVisible(tmpMemento == null
					|| !"false".equals(tmpMemento.getString("visible")));
		}
		// A fresh load counts as clean, even though the name and visibility changes above may have
		// marked it dirty.
		setDirty(false);
		isNew = false;
	}

	/**
	 * Returns null until the viewer exists, unlike getAdvancedTreeRoot.
	 */
	public AdvancedProductTreeRoot getAdvancedTree() {
		if (treeViewer != null) {
			return treeManager;
		}
		return null;
	}

	/**
	 * Without a name, proposes the state name of the next free state file based on "Custom
	 * Folders". The result is not stored, so each call asks StateFileUtils again.
	 */
	public String getCustomViewName() {
		if (viewName != null) {
			return viewName;
		}
		return StateFileUtils.getStateName(StateFileUtils
				.getNextStateFile("Custom Folders", STATE_TYPE));
	}

	/**
	 * The custom folder root's label follows the view name only while it still reads "Custom
	 * Folders" or the previous view name, so a label the user renamed is kept. Example: view "Lab"
	 * with label "Lab" renamed to "Rack" gives label "Rack", while a label "Bench" stays "Bench".
	 */
	public void setCustomViewName(String newName) {
		setPartName(newName);
		if (treeManager != null
				&& treeManager.getCustomFolderRoot() != null
				&& newName != null
				&& ("Custom Folders".equals(treeManager.getCustomFolderRoot()
						.getRenamablePortion()) || viewName != null
						&& viewName.equals(treeManager.getCustomFolderRoot()
								.getRenamablePortion()))) {
			treeManager.getCustomFolderRoot().setRenamablePortion(newName);
		}
		// A real change marks the view dirty and fires the title change on the UI thread: at once
		// if already on it, else posted to the default display.
		if (viewName == null || !viewName.equals(newName)) {
			setDirty(true);
			viewName = newName;
			if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
				// need to make sure we are in the right thread...
				Runnable runnable = new Runnable() {
					public void run() {
						if (!treeViewer.getControl().isDisposed()) {
							firePropertyChange(IWorkbenchPart.PROP_TITLE);
						}
					}
				};
				if (Display.getCurrent() != null) {
					runnable.run();
				} else {
					if (Display.getDefault().isDisposed()) {
						return;
					}
					Display.getDefault().asyncExec(runnable);
				}
			}
		}
	}

	/**
	 * Called from createPartControl: a name restored in init leads to loading that state file,
	 * otherwise the view starts empty.
	 */
	protected void initialize() {
		productTreeManager = Activator.getDefault().getProductTreeManager();

		if (viewName != null) {
			loadTreeManager(viewName);
		} else {
			clearTreeManager();
		}
	}

	/**
	 * The view acts as its own selection provider until createTreeViewer hands the role to the
	 * viewer.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		getSite().setSelectionProvider(this);

		viewName = null;
	}

	/**
	 * Restores only the view name; the tree is loaded later in initialize from the state file for
	 * that name. No root exists yet, so setCustomViewName renames no folder label here.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		getSite().setSelectionProvider(this);

		if (memento != null) {
			String viewName = memento
					.getString(MEMENTO_PROP_VIEW_NAME);
			if (viewName != null) {
				setCustomViewName(viewName);
			}
		} else {
			this.viewName = null;
		}
	}

	/**
	 * Switches the viewer root between the full root and the custom folder root. It carries over
	 * expanded elements, forces the relevant roots open, and marks the view dirty only when the
	 * root actually changes.
	 */
	public void setDeviceListVisible(boolean value) {
		isDeviceListVisible = value;

		// only do the below if initialized... viewer could be null
		if (treeViewer != null && treeManager != null) {
			// The current viewer root, not the field, tells the old state, since the field was
			// just overwritten.
			boolean wasDeviceListVisible = (treeViewer.getRoot() == treeManager);

			Object[] expanded = treeViewer.getExpandedElements();
			if (isDeviceListVisible()) {
				if (!wasDeviceListVisible) {
					treeViewer.setRoot(treeManager);
					treeViewer.setExpandedElements(expanded);
					treeViewer.setExpandedState(treeManager.getProductTreeRoot(),
							true);
					treeViewer.setExpandedState(treeManager
							.getCustomFolderRoot(),
							true);
					setDirty(true);
				}
			} else {
				if (wasDeviceListVisible) {
					treeViewer.setRoot(treeManager.getCustomFolderRoot());
					treeViewer.setExpandedElements(expanded);
					treeViewer.setExpandedState(treeManager.getCustomFolderRoot(),
							true);
					setDirty(true);
				}
			}
		}
		firePropertyChange(PROP_DEVICE_LIST_VISIBLE);
	}

	public boolean isDeviceListVisible() {
		return isDeviceListVisible;
	}

	/**
	 * Called by the workbench to persist the view. A view never saved records nothing, so it
	 * reopens empty. Otherwise the name is stored. A dirty view leaves its state file as it is; a
	 * clean one writes its current state to the file again.
	 */
	public void saveState(IMemento memento) {
		super.saveState(memento);
		if (!isNew()) {
			memento.putString(MEMENTO_PROP_VIEW_NAME, getCustomViewName());

			if (isDirty()) {
				return;
			}
			try {
				saveState(StateFileUtils.getStateFile(viewName, STATE_TYPE));
				setDirty(false);
			} catch (IOException e) {
				cat.error("Unable to save connections", e);
			}
		}
	}

	/**
	 * Builds the XML memento and writes it as UTF-8: first the product root expansion, then the
	 * device-list flag, then the root's own content. A null stream from openOutputStreamSafe
	 * becomes an IOException. isNew is cleared only when no exception is thrown.
	 */
	private void saveState(IFileStore store) throws IOException {
		if (treeManager == null) {
			return;
		}
		XMLMemento memento = XMLMemento
				.createWriteRoot("advancedDeviceTreeManager");

		if (treeViewer != null) {
			saveExpandedRecursive(treeManager, treeViewer);
			// Stored in its own child, which loadTreeManager reads back into
			// expandProductTreeRoot.
			memento.createChild("productRootExpanded").putString("expanded",
					String.valueOf(treeViewer.getExpandedState(treeManager
							.getProductTreeRoot())));
		}

		memento.createChild("deviceListVisible").putString("visible",
				String.valueOf(isDeviceListVisible()));

		treeManager.saveState(memento);
		OutputStream os = null;
		OutputStreamWriter writer = null;
		try {
			os = IOUtils.openOutputStreamSafe(store);
			if (os != null) {
				writer = new OutputStreamWriter(os, "UTF-8");
				// The memento writes through a PrintWriter, which hides write errors, so it is
				// written to a string first; closing the writer here flushes it and throws on failure.
				StringWriter xml = new StringWriter();
				memento.save(xml);
				writer.write(xml.toString());
				writer.close();
			} else {
				throw new IOException("Unable to open " + store);
			}
		} finally {
			// On a failure the writer is closed before the stream, and close failures are ignored,
			// so the first error is the one the caller sees.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
		isNew = false;
	}

	/**
	 * Re-sends viewer selection changes to outside listeners with this view as source, then
	 * refreshes the dirty state shown.
	 */
	private ISelectionChangedListener selListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			selectionListenerManager
					.fireSelectionChanged(new SelectionChangedEvent(getThis(),
							event.getSelection()));
			AdvancedProductTreeView.this.firePropertyChange(IEditorPart.PROP_DIRTY);
		}

	};

	// save manager works on the site's selection provider, or the tree viewer
	// if the site has none
	private SelectionSaveManager saveManager = new SelectionSaveManager(null) {

		// Once createTreeViewer has run, the site's provider is normally the viewer itself.
		public ISelectionProvider getSelectionProvider() {
			ISelectionProvider provider = getSite().getSelectionProvider();
			if (provider != null) {
				return provider;
			} else {
				return treeViewer;
			}
		}
	};

	/**
	 * Created in setTreeManager and nulled in disposeLicensedPartControl.
	 */
	private ITreeParentListener expansionListener = null;

	/**
	 * Only a folderNodeDirty event with a TRUE new value marks the view dirty; a FALSE value does
	 * not clear it, only setDirty(false) from a save or load does.
	 */
	private IPropertyChangeListener dirtyPropListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if ("folderNodeDirty".equals(event.getProperty())
					&& Boolean.TRUE.equals(event.getNewValue())) {
				AdvancedProductTreeView.this.setDirty(true);
			}
		}
	};

	/**
	 * If a node gets added to a folder then refresh the folder
	 * and select the new node
	 */
	private ITreeParentListener listener = new ITreeParentListener() {
		public void treeChildrenCleared(TreeParent parent) { }

		public void treeObjectAdded(final TreeParent parent,
				final TreeObject newNode) {
			if (!(parent instanceof TreeFolder)) {
				return;
			}
			Runnable runnable = new Runnable() {
				public void run() {
					if (treeViewer != null) {
						// The parent is refreshed first so the new node exists in the viewer
						// before it is selected.
						treeViewer.refresh(parent);
						treeViewer.setSelection(new StructuredSelection(newNode));
					}
				}
			};
			// On the UI thread the update runs at once; otherwise it is posted to the shell's
			// display, or dropped when there is no shell.
			if (Display.getCurrent() != null) {
				runnable.run();
			} else if (getSite().getShell() == null) {
				return;
			} else {
				getSite().getShell().getDisplay().asyncExec(runnable);
			}
		}

		public void treeObjectRemoved(TreeParent parent, TreeObject removedNode) { }
		public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) { }
		public void treeObjectClosed(TreeObject obj) { }
		public void treeObjectUpdated(TreeObject obj) { }
	};

	/**
	 * The selection save manager saves first. A view never saved goes through doSaveAs to get a
	 * name; a named view rewrites its own state file. The monitor passed in is not used.
	 */
	public void doSave(IProgressMonitor monitor) {
		saveManager.doSave(new NullProgressMonitor());
		if (isNew()) {
			doSaveAs();
		} else if (viewName != null) {
			try {
				saveState(StateFileUtils.getStateFile(viewName, STATE_TYPE));
				setDirty(false);
			} catch (IOException e) {
				cat.error("Unable to save connections", e);
			}
		}
	}

	public void doExport(IFileStore store) throws IOException {
		saveState(store);
	}

	/**
	 * Asks for a name until the user cancels or settles on one; names failing the state-file check
	 * are rejected inside the dialog. Picking an existing file other than the current one asks
	 * before replacing it. On acceptance the view is renamed, which also renames a default folder
	 * label, and saved.
	 */
	public void doSaveAs() {
		saveManager.doSaveAs();
		InputDialog dlg = new InputDialog(getSite().getShell(),
				"Save Advanced Tree View", "View Name:", getCustomViewName(),
				new IInputValidator() {
					public String isValid(String newText) {
						if (!StateFileUtils.isValidStateFileName(newText,
								STATE_TYPE)) {
							return "\""
									+ newText
									+ "\" is not a valid Advanced Tree View file name.";
						}
						return null;
					}
				});
		boolean doSave = false;
		// Example: in view "A" the user types the existing "B" and declines to replace it, so the
		// dialog reopens; typing "A", the current name, skips the question and saves.
		while (dlg.open() == Dialog.OK) {
			boolean overwrite = true;

			if (StateFileUtils.stateFileExists(dlg.getValue(), STATE_TYPE)
					&& !dlg.getValue().equals(getCustomViewName())) {
				overwrite = MessageDialog
						.openQuestion(
								getSite().getShell(),
								"Replace Advanced Tree View",
								"An Advanced Tree View view with the name \""
										+ dlg.getValue()
										+ "\" already exists.\n"
										+ "Would you like to replace it?");
			}
			if (overwrite) {
				setCustomViewName(dlg.getValue());
				doSave = true;
				break;
			}
		}
		if (!doSave) {
			return;
		}
		try {
			saveState(StateFileUtils.getStateFile(viewName, STATE_TYPE));
			setDirty(false);
		} catch (IOException e) {
			cat.error("Unable to save Advanced Tree View", e);
		}
		isNew = false;
	}

	/**
	 * With no live shell nothing happens, not even storing the flag. Otherwise the flag is stored
	 * and PROP_DIRTY is fired, posted to the shell's display when called off the UI thread.
	 */
	protected void setDirty(boolean dirty) {
		if (getSite() == null || getSite().getShell() == null
				|| getSite().getShell().isDisposed()) {
			return;
		}
		dirtyFlag = dirty;
		Runnable runnable = new Runnable() {
			public void run() {
				if (getSite().getShell().isDisposed()) {
					return;
				}
				firePropertyChange(IEditorPart.PROP_DIRTY);
			}
		};
		if (Display.getCurrent() != null) {
			runnable.run();
		} else if (getSite().getShell().isDisposed()) {
			return;
		} else {
			getSite().getShell().getDisplay().asyncExec(runnable);
		}
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Dirty when the selection save manager is dirty, or when this view has a root and its own
	 * flag is set.
	 */
	public boolean isDirty() {
		return saveManager.isDirty() || (treeManager != null && dirtyFlag);
	}

	/**
	 * True whenever a root exists, so save-as is offered for any view with a tree.
	 */
	public boolean isSaveAsAllowed() {
		return saveManager.isSaveAsAllowed() || treeManager != null;
	}

	/**
	 * True whenever a root exists, so closing a view with a tree goes through the workbench's
	 * save-on-close handling.
	 */
	public boolean isSaveOnCloseNeeded() {
		return saveManager.isSaveOnCloseNeeded() || treeManager != null;
	}

	public int getCompanyID() {
		return 1;
	}

	public int getProductID() {
		return 2;
	}

	public int getFeatureID() {
		return 1;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListenerManager.addListener(listener);
	}

	public ISelection getSelection() {
		if (treeViewer != null) {
			return treeViewer.getSelection();
		}
		return null;
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionListenerManager.removeListener(listener);
	}

	public void setSelection(ISelection selection) {
		if (treeViewer != null)
			treeViewer.setSelection(selection);
	}

	/**
	 * Offers the help context provider only while the viewer exists; otherwise falls back to the
	 * superclass.
	 */
	public Object getAdapter(Class adapter) {
		if (IContextProvider.class.equals(adapter)) {
			if (treeViewer != null && helpContextProvider != null) {
				return helpContextProvider;
			}
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Unlike getAdvancedTree, returns the root even before the viewer exists.
	 */
	public AdvancedProductTreeRoot getAdvancedTreeRoot() {
		return treeManager;
	}

	/**
	 * Drag-over and drop events with no tree item under the cursor go to a folder listener bound
	 * to the custom folder root; events over an item get the adapter's empty default handling.
	 */
	private final class NoSelectionDropTargetListener extends DropTargetAdapter {
		private TreeFolderDropTargetListener folderListener = new TreeFolderDropTargetListener();

		public void dragOver(DropTargetEvent event) {
			if (event.item == null) {
				folderListener.dragOver(event);
			} else {
				super.dragOver(event);
			}
		}

		public void drop(DropTargetEvent event) {
			if (event.item == null) {
				folderListener.drop(event);
			} else {
				super.drop(event);
			}
		}

		/**
		 * Called from setTreeManager on each root swap, so drops on empty space follow the current
		 * root.
		 */
		public void setTreeFolder(TreeFolder folder) {
			folderListener.setFolder(folder);
		}
	}
}
