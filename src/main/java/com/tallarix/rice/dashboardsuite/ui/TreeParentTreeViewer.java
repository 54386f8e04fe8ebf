package com.tallarix.rice.dashboardsuite.ui;

import com.tallarix.rice.dashboardsuite.dnd.IDropAcceptor;
import com.tallarix.rice.dashboardsuite.dnd.ISelectionSensitiveDragListener;
import com.tallarix.rice.dashboardsuite.tree.IActionProvider;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The tree viewer of the product tree views. It is the selection provider of its part, registers
 * its context menu (with an <code>additions</code> group) with the part site, runs a node's
 * default action on open, filters by name and carries the drag and drop of the tree.
 */
public class TreeParentTreeViewer extends BasicUsefulTreeObjectViewer {

	private IWorkbenchPart part;
	private MenuManager menuMgr;
	private String nameFilter = "";
	private DragSource dragSource;
	private DropTarget dropTarget;
	private List<Transfer> dragTransfers = new ArrayList<Transfer>();
	private List<Transfer> dropTransfers = new ArrayList<Transfer>();

	/**
	 * Shows an element when its name, or the name of one of its descendants, contains the filter
	 * text (ignoring case). Elements that are not TreeObjects are always shown.
	 */
	private ViewerFilter nameViewerFilter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return !(element instanceof TreeObject) || matchesName((TreeObject) element);
		}
	};

	/**
	 * Hands the drag-over and drop events on to the drop listener of the object under the cursor.
	 */
	private DropTargetListener dropAcceptorDispatcher = new DropTargetAdapter() {
		public void dragOver(DropTargetEvent event) {
			DropTargetListener l = getDropAcceptorListener(event);
			if (l != null)
				l.dragOver(event);
		}

		public void drop(DropTargetEvent event) {
			DropTargetListener l = getDropAcceptorListener(event);
			if (l != null)
				l.drop(event);
		}
	};

	public TreeParentTreeViewer(TreeParent root, Composite parent, IWorkbenchPart part, int style, boolean refreshDecorations) {
		this(parent, part, style, refreshDecorations);
		setRoot(root);
	}

	public TreeParentTreeViewer(Composite parent, IWorkbenchPart part, int style, boolean refreshDecorations) {
		super(parent, style, refreshDecorations);
		this.part = part;
		addFilter(nameViewerFilter);

		part.getSite().setSelectionProvider(this);

		// popup contributions of the workbench go to the additions group
		menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		getControl().setMenu(menuMgr.createContextMenu(getControl()));
		part.getSite().registerContextMenu(menuMgr, this);

		addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				runDefaultAction(event.getSelection());
			}
		});
	}

	/**
	 * Runs the default action of the first selected object that provides one. Actions that are
	 * view action delegates get this viewer's part and the object as their selection first.
	 */
	protected void runDefaultAction(ISelection selection) {
		if (!(selection instanceof IStructuredSelection) || selection.isEmpty())
			return;
		Object element = ((IStructuredSelection) selection).getFirstElement();
		IActionProvider provider = Adapters.adapt(element, IActionProvider.class);
		IAction action = (provider == null) ? null : provider.getDefaultAction();
		if (action == null)
			return;
		if (action instanceof IViewActionDelegate && part instanceof IViewPart) {
			((IViewActionDelegate) action).init((IViewPart) part);
			((IViewActionDelegate) action).selectionChanged(action, new StructuredSelection(element));
		}
		if (action.isEnabled())
			action.run();
	}

	/**
	 * Shows only the objects whose name, or a descendant's name, contains the given text.
	 * @param filterText the text; empty shows everything
	 */
	public void setNameFilter(String filterText) {
		nameFilter = filterText.toLowerCase();
		refresh();
	}

	private boolean matchesName(TreeObject obj) {
		String name = obj.getDisplayName();
		if (name != null && name.toLowerCase().contains(nameFilter))
			return true;
		if (obj instanceof TreeParent && ((TreeParent) obj).hasChildren()) {
			for (TreeObject child : ((TreeParent) obj).getChildren()) {
				if (child != null && matchesName(child))
					return true;
			}
		}
		return false;
	}

	/**
	 * Adds a transfer to the tree's drag source, drop target or both.
	 * @param transfer the transfer
	 * @param mode 0 for both, 1 for drag only, 2 for drop only
	 */
	public void addDnDTransfer(Transfer transfer, int mode) {
		if (mode != 2) {
			dragTransfers.add(transfer);
			getDragSource().setTransfer(dragTransfers.toArray(new Transfer[dragTransfers.size()]));
		}
		if (mode != 1) {
			dropTransfers.add(transfer);
			getDropTarget().setTransfer(dropTransfers.toArray(new Transfer[dropTransfers.size()]));
		}
	}

	/**
	 * Adds a drag listener, which is also told of every selection change.
	 */
	public void addDragListener(ISelectionSensitiveDragListener listener) {
		addSelectionChangedListener(listener);
		getDragSource().addDragListener(listener);
	}

	public void addDropListener(DropTargetListener listener) {
		getDropTarget().addDropListener(listener);
	}

	private DragSource getDragSource() {
		if (dragSource == null)
			dragSource = new DragSource(getControl(), DND.DROP_MOVE | DND.DROP_COPY);
		return dragSource;
	}

	private DropTarget getDropTarget() {
		if (dropTarget == null) {
			dropTarget = new DropTarget(getControl(), DND.DROP_MOVE | DND.DROP_COPY);
			dropTarget.addDropListener(dropAcceptorDispatcher);
		}
		return dropTarget;
	}

	private DropTargetListener getDropAcceptorListener(DropTargetEvent event) {
		if (event.item == null)
			return null;
		IDropAcceptor acceptor = Adapters.adapt(event.item.getData(), IDropAcceptor.class);
		return (acceptor == null) ? null : acceptor.getDropTargetListener();
	}

	@Override
	public void dispose() {
		menuMgr.dispose();
		super.dispose();
	}
}
