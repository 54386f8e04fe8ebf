package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.TreeTestSupport.Device;
import com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction;
import com.tallarix.rice.dashboardsuite.actions.ConnectTreeObjectAction;
import com.tallarix.rice.dashboardsuite.actions.DisconnectTreeObjectAction;
import com.tallarix.rice.dashboardsuite.actions.GroupSimilarDevicesAction;
import com.tallarix.rice.dashboardsuite.actions.RemoveDeviceAction;
import com.tallarix.rice.dashboardsuite.actions.SaveDeviceAction;
import com.tallarix.rice.dashboardsuite.actions.ViewConnectionInfoAction;
import com.tallarix.rice.dashboardsuite.tree.ConnectableTreeObjectComparator;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeRoot;
import com.tallarix.rice.dashboardsuite.util.SelectionSaveManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.Saveable;
import org.junit.After;
import org.junit.Test;

/**
 * The actions on the selected tree items and the view's toolbar.
 */
public class TreeActionsTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own shell and view,
	 * disposed in tearDown.
	 */
	private Shell shell = TreeTestSupport.shell();
	private IViewPart view = TreeTestSupport.view(shell);

	@After
	public void tearDown() {
		// Disposing the shell also disposes child shells, such as a dialog a test left open.
		shell.dispose();
	}

	@Test
	public void connectAndDisconnectChangeOnlyTheDevicesThatNeedIt() {
		Device off = new Device("off", false), on = new Device("on", true);
		StructuredSelection both = new StructuredSelection(new Object[] { off, on });
		ConnectTreeObjectAction connect = new ConnectTreeObjectAction();
		connect.init(view);
		// A selection of only connected devices leaves connect disabled; adding a disconnected one
		// enables it.
		connect.selectionChanged(connect, new StructuredSelection(on));
		assertFalse(connect.isEnabled());
		connect.selectionChanged(connect, both);
		assertTrue(connect.isEnabled());
		connect.run(connect);
		// Queued display events are drained before the checks, so work the action posts to the
		// display is also covered.
		TreeTestSupport.runPending();
		// Connecting both changes only off, since on was already connected; disconnect then turns
		// both off.
		assertTrue(off.isConnected() && on.isConnected());
		DisconnectTreeObjectAction disconnect = new DisconnectTreeObjectAction();
		disconnect.init(view);
		disconnect.selectionChanged(disconnect, both);
		disconnect.run(disconnect);
		TreeTestSupport.runPending();
		assertFalse(off.isConnected() || on.isConnected());
	}

	@Test
	public void removeAsksOnceAndSkipsItemsTheUserMayNotRemove() {
		Device kept = new Device("kept", true), removed = new Device("removed", true);
		// The property marks kept as not removable by the user, so a selection of it alone leaves
		// remove disabled.
		kept.putClientProperty(IRemovableTreeObject.PROP_USER_REMOVE_DISABLED, Boolean.TRUE);
		RemoveDeviceAction remove = new RemoveDeviceAction();
		remove.init(view);
		remove.selectionChanged(remove, new StructuredSelection(kept));
		assertFalse(remove.isEnabled());
		remove.selectionChanged(remove, new StructuredSelection(new Object[] { kept, removed }));
		// The confirmation blocks inside run; its event loop runs this runnable, which presses the
		// default button of the shell titled Confirm tree item removal, and one answer covers both
		// selected items.
		Display.getCurrent().asyncExec(() -> {
			for (Shell s : Display.getCurrent().getShells()) {
				if ("Confirm tree item removal".equals(s.getText())) s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		remove.run(remove);
		// Removal calls close on the removable item only; kept is skipped even though it was
		// selected.
		assertTrue(removed.closed);
		assertFalse(kept.closed);
	}

	@Test
	public void groupSimilarDevicesFollowsTheTreeManager() throws Exception {
		// the manager's state without its start (which needs the workbench and the bundle)
		ProductTreeManager manager = TreeTestSupport.allocate(ProductTreeManager.class);
		// The instance comes from allocate, so no constructor runs; the root is an instance field
		// and the comparator a static one, set with a null target.
		TreeTestSupport.set(ProductTreeManager.class, manager, "productTreeRoot",
				new ProductTreeRoot(ConnectableTreeObjectComparator.getDefault(), false));
		TreeTestSupport.set(ProductTreeManager.class, null, "comparator", ConnectableTreeObjectComparator.getDefault());
		manager.setGroupedByCategory(false);
		GroupSimilarDevicesAction group = new GroupSimilarDevicesAction("Group", manager);
		// Running a checked action turns grouping on in the manager.
		group.setChecked(true);
		group.run();
		assertTrue(manager.isGroupedByCategory());
		// Changing the manager directly unchecks the action, so the action follows the manager's
		// state as well as setting it.
		manager.setGroupedByCategory(false);
		assertFalse(group.isChecked());
		group.dispose();
	}

	@Test
	public void connectionInformationShowsTheSettingsAndCopiesThem() throws Exception {
		Device device = new Device("Router", true);
		ViewConnectionInfoAction info = new ViewConnectionInfoAction();
		info.init(view);
		info.selectionChanged(info, new StructuredSelection(device));
		info.run(info);
		// run returns while the dialog stays open, and the dialog is the shell's first child
		// shell.
		Shell dialog = shell.getShells()[0];
		assertEquals("Connection Information", dialog.getText());
		// The dialog's first child is a tab folder with one tab per selected device, named by its
		// display name; row 1 of its table is the address setting the Device constructor puts in.
		TabFolder tabs = (TabFolder) dialog.getChildren()[0];
		assertEquals("Router", tabs.getItem(0).getText());
		Table table = (Table) tabs.getItem(0).getControl();
		assertEquals("address", table.getItem(1).getText(0));
		table.setSelection(1);
		Event ctrlC = new Event();
		ctrlC.stateMask = SWT.CTRL;
		ctrlC.keyCode = 'c';
		table.notifyListeners(SWT.KeyDown, ctrlC);
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		assertEquals("127.0.0.1", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
		// Esc typed on the keyboard goes to the focused window, so the dialog must take the focus.
		Thread.sleep(300);
		TreeTestSupport.runPending();
		Event esc = new Event();
		esc.type = SWT.KeyDown;
		esc.keyCode = SWT.ESC;
		// post injects real OS events, unlike notifyListeners, so they reach whichever window has
		// the focus; a key-down and a key-up are both sent.
		Display.getCurrent().post(esc);
		esc.type = SWT.KeyUp;
		Display.getCurrent().post(esc);
		// Polls up to 50 times 20 ms, about one second, dispatching events until the dialog is
		// disposed.
		for (int i = 0; i < 50 && !dialog.isDisposed(); i++) {
			Thread.sleep(20);
			TreeTestSupport.runPending();
		}
		assertTrue(dialog.isDisposed());
	}

	@Test
	public void objectActionsSkipSelectedItemsOfAnotherType() {
		final List<IConnectableTreeObject> ran = new ArrayList<IConnectableTreeObject>();
		// The adapter class filters the selection, actionEnabledFor gates each item, and runAction
		// records the items it is called for.
		AbstractObjectAction<IConnectableTreeObject> action = new AbstractObjectAction<IConnectableTreeObject>() {
			protected Class<IConnectableTreeObject> getAdapterClass() { return IConnectableTreeObject.class; }
			protected boolean actionEnabledFor(IConnectableTreeObject o) { return o.getConnectionSettings() != null; }
			protected boolean runAction(IConnectableTreeObject o) { return ran.add(o); }
		};
		Device device = new Device("Router", true);
		action.init(view);
		// The string does not adapt to IConnectableTreeObject, so only the device reaches
		// runAction.
		action.selectionChanged(action, new StructuredSelection(new Object[] { "not a device", device }));
		action.run(action);
		assertEquals(Arrays.asList(device), ran);
	}

	@Test
	public void saveSavesTheDirtySelection() {
		final boolean[] saved = new boolean[2];
		// Slot 0 is dirty, slot 1 is clean, and the string is no Saveable; one dirty item makes
		// the manager dirty, and doSave saves only that one.
		Object[] sel = { new TestSaveable(saved, 0, true), new TestSaveable(saved, 1, false), "not saveable" };
		// The proxy answers getSelection with the fixed selection and every other method with null
		// or false.
		final ISelectionProvider provider = TreeTestSupport.proxy(ISelectionProvider.class, "getSelection", new StructuredSelection(sel));
		SelectionSaveManager manager = new SelectionSaveManager(provider);
		assertTrue(manager.isDirty());
		manager.doSave(new NullProgressMonitor());
		assertTrue(saved[0]);
		assertFalse(saved[1]);
	}

	@Test
	public void aFailedSaveIsShownAndTheRestIsSaved() {
		final boolean[] saved = new boolean[2];
		// The first saveable fails with a CoreException; the second must still be saved, and
		// exactly one error dialog must open.
		Object[] sel = { new TestSaveable(saved, 0, true) {
			public void doSave(IProgressMonitor monitor) throws CoreException {
				throw new CoreException(Status.error("disk full"));
			}
		}, new TestSaveable(saved, 1, true) };
		// popup Save
		SaveDeviceAction save = new SaveDeviceAction();
		// A blank Action stands in for the IAction in selectionChanged; run is given null.
		save.selectionChanged(new Action() {}, new StructuredSelection(sel));
		assertEquals(1, closeUnableToSave(() -> save.run(null)));
		assertTrue(saved[1]);
		// File > Save: the cancelled monitor tells the caller that the save did not complete
		saved[1] = false;
		// saved[1] was reset just before, so this second path has to save it again.
		SelectionSaveManager manager = new SelectionSaveManager(TreeTestSupport.proxy(ISelectionProvider.class, "getSelection", new StructuredSelection(sel)));
		IProgressMonitor monitor = new NullProgressMonitor();
		assertEquals(1, closeUnableToSave(() -> manager.doSave(monitor)));
		assertTrue(saved[1]);
		assertTrue(monitor.isCanceled());
	}

	/** Runs the save, closing each "Unable to Save" dialog it opens; returns how many opened. */
	private static int closeUnableToSave(Runnable save) {
		// A one-element array lets the queued lambda change the count.
		final int[] shown = new int[1];
		// The runnable runs once, when the first dialog's loop dispatches, and closes every Unable
		// to Save shell open at that moment; if no dialog opens, it stays queued until the display
		// next dispatches and 0 is returned.
		Display.getCurrent().asyncExec(() -> {
			for (Shell s : Display.getCurrent().getShells()) {
				if ("Unable to Save".equals(s.getText())) {
					shown[0]++;
					s.close();
				}
			}
		});
		save.run();
		return shown[0];
	}

	/**
	 * Each instance reports a fixed dirty state and marks its slot in the shared array when saved.
	 */
	private static class TestSaveable extends Saveable {
		boolean[] saved;
		int index;
		boolean dirty;

		TestSaveable(boolean[] saved, int index, boolean dirty) {
			this.saved = saved;
			this.index = index;
			this.dirty = dirty;
		}

		public String getName() { return "s" + index; }
		public String getToolTipText() { return null; }
		public ImageDescriptor getImageDescriptor() { return null; }
		public void doSave(IProgressMonitor monitor) throws CoreException { saved[index] = true; }
		public boolean isDirty() { return dirty; }
		/**
		 * Saveable declares equals and hashCode abstract; identity equality keeps every instance
		 * distinct, and the index serves as its hash.
		 */
		public boolean equals(Object o) { return o == this; }
		public int hashCode() { return index; }
	}
}
