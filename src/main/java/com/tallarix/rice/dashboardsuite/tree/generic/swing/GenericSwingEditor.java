/*
 * Shows the AWT component held by a GenericSwingEditorInput inside an Eclipse editor by embedding
 * a Swing frame in the SWT parent. init accepts only that input type. createPartControl builds the
 * frame, and the frame's callback runs createDevicePage. That method moves to the Swing event
 * thread to tag the root pane, add the component in the center, and hide and re-show the root
 * pane. Saving does nothing and the editor never reports itself dirty.
 */
package com.tallarix.rice.dashboardsuite.tree.generic.swing;

import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class GenericSwingEditor extends EditorPart {

    /**
     * GenericSwingTreeObject returns this identifier as its editor ID, so its input opens in this
     * editor.
     */
    public static final String EDITOR_ID = "com.tallarix.rice.dashboardsuite.tree.generic.swing.GenericSwingEditor";

    private GenericSwingEditorInput input;

    private SWTSwingFriendlyFrame swingFrame;

    public GenericSwingEditor() {
    }

    public void doSave(IProgressMonitor monitor) {
    }

    public void doSaveAs() {
    }

    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        // Any other input type is rejected with PartInitException, so once init returns, input is
        // non-null and of this type.
        if (input instanceof GenericSwingEditorInput) {
            this.input = (GenericSwingEditorInput) input;
            setSite(site);
            setInput(input);
        } else {
            throw new PartInitException("Invalid input");
        }
    }

    public boolean isDirty() {
        return false;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public SWTSwingFriendlyFrame getFrame() {
        return this.swingFrame;
    }

    /**
     * Only checks that it runs on the event thread; since it is protected, subclasses can override
     * it to release AWT resources there.
     */
    protected void disposeAWTInEDT() {
        Assert.isTrue(SwingUtilities.isEventDispatchThread());
    }

    public void dispose() {
        // Off the event thread the AWT step is queued, so it may run after the frame below has
        // been disposed.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    disposeAWTInEDT();
                };
            });
        } else {
            disposeAWTInEDT();
        }
        this.swingFrame.dispose();
        super.dispose();
    }

    public void createPartControl(Composite parent) {
        this.swingFrame = SWTSwingFriendlyFrame.createWithSWTCallback(parent,
                new Runnable() {
                    public void run() {
                        createDevicePage();
                    }
                });
    }

    protected void createDevicePage() {
        Runnable runnable = new Runnable() {
            public void run() {
                final SWTSwingFriendlyFrame frame = getFrame();
                if (frame != null) {
                    // Stores this editor under the "part" client property, so Swing code holding
                    // the root pane can reach the editor.
                    frame.getRootPane().putClientProperty("part",
                            GenericSwingEditor.this);
                }
                createDevicePageInEDT();
                hardRefreshInEDT();
            }
        };
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(runnable);
        } else {
            runnable.run();
        }
    }

    protected void createDevicePageInEDT() {
        Assert.isTrue(SwingUtilities.isEventDispatchThread());

        getFrame().getRootPane().getContentPane().setLayout(new BorderLayout());
        getFrame().getRootPane().getContentPane()
                .add(input.getComponent(), BorderLayout.CENTER);
    }

    protected void hardRefreshInEDT() {
        // Hiding and then showing the root pane forces it to be laid out and painted again with
        // the newly added component.
        getFrame().getRootPane().setVisible(false);
        getFrame().getRootPane().setVisible(true);
    }

    public void setFocus() {
        if (!getFrame().isDisposed()) {
            getFrame().setFocus();
        }
    }
}
