/*
 * Extends the TreeObject viewer with an explicit root node and an optional periodic pass that asks
 * each visible node's IImageDescriptorProvider2 adapter to check its image. The root carries a
 * listener, so when it is replaced by another node the viewer switches to the new one on the
 * display thread. The periodic pass is a runnable on the activator's image retry thread that asks
 * to run again every 30 seconds. This continues until dispose sets the disposed flag and cancels
 * it.
 */
package com.tallarix.rice.dashboardsuite.ui;

import com.tallarix.common.connection.util.IPeriodicRunnable;
import com.tallarix.common.connection.util.PeriodicQueueThread;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.ITreeObjectListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider2;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;

public class BasicUsefulTreeObjectViewer extends BasicTreeObjectViewer {

    /**
     * The superclass constructor runs before this class's field initializers, so the listener and
     * the periodic runnable exist only after super returns. setRefreshDecorations must therefore
     * come after it.
     */
    public BasicUsefulTreeObjectViewer(Composite parent, int style, boolean refreshDecorations) {
        super(parent, style);
        setRefreshDecorations(refreshDecorations);
    }

    private ITreeObjectListener treeObjListener = new ITreeObjectListener() {

        @Override
        public void treeObjectUpdated(TreeObject obj) {
        }

        @Override
        public void treeObjectClosed(TreeObject obj) {
        }

        @Override
        public void replaceTreeObject(final TreeObject oldObject, final TreeObject newObject) {
        	final BasicUsefulTreeObjectViewer tov = BasicUsefulTreeObjectViewer.this;
            if (!tov.getControl().isDisposed()) {
                tov.getControl().getDisplay().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again on the display thread: the swap happens only if the
                        // control is alive, the old node is still the root and the new node
                        // differs. A stale or repeated event does nothing.
                        if (!tov.getControl().isDisposed() && oldObject == tov.getRoot()) {
                            if (oldObject != newObject) {
                                tov.setRoot(newObject);
                                tov.refresh();
                            }
                        }

                    }
                });
            }
        }
    };

	private TreeObject root;
	private volatile boolean disposed = false;
	private boolean listenerAdded = false;
	private boolean refreshDecorations;
	/**
	 * Returns the time of its next run, 30 s ahead, or -1 once disposed. The flag is checked
	 * before and after the walk because dispose can happen meanwhile. Clearing listenerAdded on -1
	 * lets setRefreshDecorations schedule it again.
	 */
	private IPeriodicRunnable refreshImageDescriptorRunnable = new IPeriodicRunnable() {
		
		@Override
		public long run() {
			if (disposed) {
				listenerAdded = false;
				return -1;
			}
			if (refreshDecorations) {
				refreshImageDescriptors(root);
			}
			if (disposed) {
				listenerAdded = false;
				return -1;
			}
			return System.currentTimeMillis() + 30 * 1000;
		}
	};

	/**
	 * Walks the subtree depth first, skipping hidden nodes and everything beneath them. It calls
	 * checkImageDescriptor on the node's IImageDescriptorProvider2 adapter where getAdapter
	 * returns one.
	 */
	public void refreshImageDescriptors(TreeObject obj) {
		if (obj == null || obj.isHidden()) {
			return;
		}
		IImageDescriptorProvider2 idp = null;
		if (obj instanceof IImageDescriptorProvider2) {
			idp = (IImageDescriptorProvider2) obj;
		}
		idp = (IImageDescriptorProvider2) obj.getAdapter(IImageDescriptorProvider2.class);
		if (idp != null) {
			idp.checkImageDescriptor();
		}
		if( obj instanceof TreeParent) {
			TreeObject[] children = ((TreeParent) obj).getChildren();
			if (children != null) {
				for (TreeObject child:children) {
					refreshImageDescriptors(child);
				}
			}
		}
		
	}
	
	
	public void setRefreshDecorations(boolean refreshDecorations) {
		this.refreshDecorations = refreshDecorations;
		// Schedules the runnable only on first enabling. Disabling leaves it scheduled but makes
		// each run skip the walk. With no activator or retry thread nothing is scheduled, though
		// listenerAdded is still set.
		if (refreshDecorations && !listenerAdded) {
			listenerAdded = true;
			Activator activator = Activator.getDefault();
			if (activator != null) {
				PeriodicQueueThread pqt = activator.getImageRetryThread();
				if (pqt != null) {
					pqt.invokeLater(refreshImageDescriptorRunnable, System.currentTimeMillis() + (30 * 1000));
				}
			}
		}
	}

	@Override
	public TreeObject getRoot() {
		return root;
	}

	/**
	 * Moves the replacement listener from the old root to the new one. A null root only unhooks
	 * the old root; the viewer input is left as it was.
	 */
	public void setRoot(TreeObject root) {
		if (this.root != null) {
			this.root.removeTreeObjectListener(treeObjListener);
		}
		this.root = root;
		if (root != null) {
			setInput(root);
			refresh(root);
			this.root.addTreeObjectListener(treeObjListener);
			setSelection((ISelection) null);
		}
	}
	
	@Override
	public void dispose() {
		// Set before cancelling, so a run already in progress stops at its next check; then the
		// control is disposed and the root unhooked.
		disposed = true;
		Activator activator = Activator.getDefault();
		if (activator != null) {
			PeriodicQueueThread pqt = activator.getImageRetryThread();
			if (pqt != null) {
				pqt.cancel(refreshImageDescriptorRunnable);
			}
		}
		
		super.dispose();
		setRoot(null);
	}

}
