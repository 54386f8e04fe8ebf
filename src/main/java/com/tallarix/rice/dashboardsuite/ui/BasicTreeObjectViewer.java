/*
 * Shows a tree of TreeObject nodes and keeps it current by listening to the input's tree events.
 * The content provider hooks a listener on each new input and routes update, close, add, remove
 * and clear events into runRefresh. runRefresh queues the changed node and posts work to the
 * display thread, where one node is refreshed at a time or, after a burst of five or more, the
 * whole tree. Hidden nodes are filtered out and never refreshed, and double-click toggles
 * expansion of nodes that have a visible child.
 */
package com.tallarix.rice.dashboardsuite.ui;

import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.rice.dashboardsuite.tree.ITreeObjectListener;
import com.tallarix.rice.dashboardsuite.tree.ITreeParentListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.tree.WorkbenchLabelProviderRefresher;

import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

/**
 * A basic implementation of {@link TreeViewer} that is
 * designed to only work with {@link TreeObject} and takes
 * care of automatically refreshing decorations. The label
 * provider that can be initially set is overridden.
 *
 */
public class BasicTreeObjectViewer extends TreeViewer {

	
	/**
	 * Created in init with this viewer and disposed in dispose, so the two stay paired.
	 */
	private WorkbenchLabelProviderRefresher refresher = null;

	public BasicTreeObjectViewer(Composite parent, int style) {
		super(parent, style);
		init();
	}

	/**
	 * Runs from the constructor after the superclass has built the tree, so getTree and the add
	 * methods are usable here.
	 */
	private void init() {

		refresher = new WorkbenchLabelProviderRefresher(this);

		setContentProvider(new BaseWorkbenchContentProvider() {

			// One listener instance is shared across inputs, so inputChanged can remove exactly
			// the one it added. Structural events refresh the parent with its children.
			// Replacement is ignored here; BasicUsefulTreeObjectViewer handles it with its own
			// root listener.
			private ITreeObjectListener toListener = new ITreeParentListener() {

				@Override
				public void treeObjectUpdated(TreeObject obj) {
					runRefresh(obj, false);
				}

				@Override
				public void treeObjectClosed(TreeObject obj) {
					runRefresh(obj, true);
				}

				@Override
				public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) {
				}

				@Override
				public void treeObjectAdded(TreeParent parent, TreeObject newNode) {
					runRefresh(parent, true);
				}

				@Override
				public void treeObjectRemoved(TreeParent parent, TreeObject removedNode) {
					runRefresh(parent, true);
				}

				@Override
				public void treeChildrenCleared(TreeParent parent) {
					runRefresh(parent, true);
				}

			};
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				super.inputChanged(viewer, oldInput, newInput);
				// Setting the same input again skips this block, so the listener is neither added
				// twice nor removed from an input that is still shown.
				if (oldInput != newInput) {
					if (newInput instanceof TreeObject) {
						((TreeObject) newInput).addTreeObjectListener(toListener);
					}

					if (oldInput instanceof TreeObject) {
						((TreeObject) oldInput).removeTreeObjectListener(toListener);
					}
				}
			}
		});

		addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection incoming = event.getSelection();
				if (incoming instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) incoming;
					// Only nodes with at least one visible child toggle. The state is read back
					// after the toggle to pick which event to fire, so tree listeners hear of
					// expansions made by double-click.
					if (isExpandable(selection.getFirstElement())) {
						setExpandedState(selection.getFirstElement(),
								!getExpandedState(selection.getFirstElement()));
						if (getExpandedState(selection.getFirstElement())) {
							fireTreeExpanded(new TreeExpansionEvent(BasicTreeObjectViewer.this,
									selection.getFirstElement()));
						} else {
							fireTreeCollapsed(new TreeExpansionEvent(BasicTreeObjectViewer.this,
									selection.getFirstElement()));
						}
					}
				}
			}
		});

		// Hides any TreeObject whose isHidden is true; other element types always pass.
		// isExpandable applies this filter together with any others.
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof TreeObject) {
					return !((TreeObject) element).isHidden();
				}

				return true;
			}
		});

		/* On OSX, pending refreshes are held back for 250 milliseconds after a
		 * collapse is detected. */  
		if (Platform.isOSX()) {
			// A collapse pushes refreshDelay 250 ms ahead. A queued refresh that runs before then
			// reschedules itself for the remaining time instead of refreshing.
			getTree().addTreeListener(new TreeListener() {

				@Override
				public void treeCollapsed(TreeEvent e) {
					refreshDelay = System.currentTimeMillis() + 250;
				}

				@Override
				public void treeExpanded(TreeEvent e) {
				}

			});
		}
	}

	/**
	 * Wall-clock time in milliseconds before which posted refreshes wait; it stays 0, meaning no
	 * hold, unless the OSX collapse listener sets it.
	 */
	private long refreshDelay = 0;
	/**
	 * Nodes waiting to be refreshed, oldest first and without duplicates. It is guarded by its own
	 * lock because runRefresh and the posted runnables both change it.
	 */
	private Queue<Object> refreshSet = new LinkedList<Object>();
	protected void runRefresh(Object refreshObj, boolean updateChildren) {
		if (refreshObj == null) {
			refreshObj = getRoot();
		}
		
		// Hidden nodes are filtered out of the tree, so refreshing them is skipped.
		if (refreshObj != null && refreshObj instanceof TreeObject) {
			if (((TreeObject) refreshObj).isHidden()) {
				return;
			}
		}
		final Object obj = refreshObj;
		if (getControl().isDisposed() || obj == null) {
		    return;
		}
		// A node that is already queued is not queued again. Each add posts one runnable until the
		// queue holds more than five. With six queued, the sixth posts nothing, because the first
		// runnable to run sees at least five and refreshes the whole tree.
		synchronized(refreshSet) {
		    if (refreshSet.contains(obj)) {
		        return;
		    }
		    refreshSet.add(obj);
		    if (refreshSet.size() > 5) {
		        return;
		    }
		}
		getControl().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
                // Reposts this same runnable with timerExec for the time left, for example 180 ms
                // if the hold ends 180 ms from now. The queue is left untouched meanwhile.
                if (refreshDelay > System.currentTimeMillis()) {
                    Display.getCurrent().timerExec((int) (refreshDelay - System.currentTimeMillis()), this);
                    return;
                }
                
                if (getControl().isDisposed()) {
                    return;
                }
                
                boolean refreshRoot = false;
                Object refreshObj = null;
                // Five or more waiting nodes are replaced by one full refresh and the queue is
                // cleared, so the remaining posted runnables find it empty and return. Fewer are
                // handled one node per runnable, oldest first, refreshing labels too.
                synchronized(refreshSet) {
                    int refreshSetSize = refreshSet.size();
                    if (refreshSetSize >= 5) {
                        refreshRoot = true;
                        refreshObj = null;
                        refreshSet.clear();
                    } else if (!refreshSet.isEmpty()) {
                        refreshObj = refreshSet.remove();
                    } else {
                        return;
                    }
                }
                if (refreshObj != null) {
                    refresh(refreshObj, true);
                } else if (refreshRoot) {
                    refresh();
                }
				
			}
		});
    }
	
	/**
     * Is the element an tree parent and are any of it's child elements
     * allowed by the current filters? 
     * 
     * @param element the object to determine if it can be expanded.
     * @return true if it can be expanded, false otherwise.
     */
    public boolean isExpandable(Object element) {
        // True only when a non-null, non-hidden child passes every current filter, checked with
        // element as the parent. A parent with no children, or with only filtered children, is not
        // expandable.
        if (element instanceof TreeParent) {
            if (!((TreeParent) element).hasChildren()) {
                return false;
            }
            
            for (TreeObject obj : ((TreeParent) element).getChildren()) {
                if (obj == null) {
                    continue;
                }
                
                if (obj.isHidden()) {
                    continue;
                }
                
                boolean objectVisible = true;
                for (ViewerFilter filter : getFilters()) {
                    if (!filter.select(this, element, obj)) {
                        objectVisible = false;
                        break;
                    }
                }
                
                if (objectVisible) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Disposes the tree control first, then the label refresher.
     */
    public void dispose() {
    	getControl().dispose();
    	refresher.dispose();
    }
}
