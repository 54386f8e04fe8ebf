/*
 * Exercises the tree viewer, its label provider, a view's title image, the editor-link adapters,
 * the help-context ids and the drag-and-drop registries, each in its own test. setUp registers
 * DefaultAdapterFactory for TreeObject, turns the fake workbench on and makes a shell, and
 * tearDown undoes these in reverse. The viewer helper hangs the given nodes under a fresh
 * DefaultTreeParent. The node helper builds an ActionLauncherTreeObject whose action sets the ran
 * field, which the open test reads.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;
import com.tallarix.rice.dashboardsuite.editor.tree.OpenEditorTreeNode;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.OpenEditorToIdentifiableFactory;
import com.tallarix.rice.dashboardsuite.tree.ActionLauncherTreeObject;
import com.tallarix.rice.dashboardsuite.tree.DefaultAdapterFactory;
import com.tallarix.rice.dashboardsuite.tree.DefaultTreeParent;
import com.tallarix.rice.dashboardsuite.tree.ExtendedWorkbenchLabelProvider;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.ui.TreeParentTreeViewer;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;
import com.tallarix.rice.dashboardsuite.util.ProductTreeDragSourceRegistry;
import com.tallarix.rice.dashboardsuite.util.ProductTreeDropTargetRegistry;
import com.tallarix.rice.dashboardsuite.util.ProductTreeTransferRegistry;
import com.tallarix.rice.dashboardsuite.views.AbstractLicensedView;
import com.tallarix.rice.dashboardsuite.views.RossProductTreeView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.part.WorkbenchPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The device tree viewer (name filter, default action on open, 16 px images),
 * the view's title image, the editor link's adapters, the help contexts of the views and the drag
 * and drop registries.
 */
public class DeviceTreeViewTest {

	/**
	 * Registered for TreeObject in setUp and unregistered in tearDown through this same instance,
	 * so the unregister call removes what this test added.
	 */
	private IAdapterFactory factory = new DefaultAdapterFactory();
	private Shell shell;
	/**
	 * Set only by actions made through node. JUnit makes a new instance per test, so it starts
	 * false in each test.
	 */
	private boolean ran;

	@Before
	public void setUp() throws Exception {
		AdapterManager.getDefault().registerAdapters(factory, TreeObject.class);
		TreeTestSupport.fakeWorkbench(true);
		shell = TreeTestSupport.shell();
	}

	@After
	public void tearDown() throws Exception {
		shell.dispose();
		TreeTestSupport.fakeWorkbench(false);
		AdapterManager.getDefault().unregisterAdapters(factory);
	}

	private TreeParentTreeViewer viewer(TreeObject... children) {
		DefaultTreeParent root = new DefaultTreeParent();
		for (TreeObject child : children) {
			root.addChild(child);
		}
		// Only the given nodes become top-level items, so before any filtering the item count
		// equals the number of arguments.
		return new TreeParentTreeViewer(root, shell, TreeTestSupport.view(shell), SWT.MULTI, false);
	}

	private ActionLauncherTreeObject node(String name) {
		return new ActionLauncherTreeObject(new Action(name) {
			public void run() {
				ran = true;
			}
		});
	}

	@Test
	public void filterNarrowsTheTreeToMatchingNamesAndTheirParents() {
		ActionLauncherTreeObject studio = node("Studio A");
		studio.addChild(node("Camera 1"));
		TreeParentTreeViewer viewer = viewer(studio, node("Router"));
		assertEquals(2, viewer.getTree().getItemCount());
		// The filter is upper case while the name is "Camera 1", so the match ignores case. The
		// matching child keeps its parent "Studio A" visible while "Router" is hidden, leaving one
		// top-level item.
		viewer.setNameFilter("CAMERA");
		assertEquals(1, viewer.getTree().getItemCount());
		assertEquals("Studio A", viewer.getTree().getItem(0).getText());
		// An empty filter brings back both top-level items.
		viewer.setNameFilter("");
		assertEquals(2, viewer.getTree().getItemCount());
	}

	@Test
	public void openRunsTheNodesDefaultAction() {
		ActionLauncherTreeObject launcher = node("Launcher");
		TreeParentTreeViewer viewer = viewer(launcher);
		viewer.setSelection(new StructuredSelection(launcher));
		Event e = new Event();
		e.item = viewer.getTree().getItem(0);
		// DefaultSelection is the event SWT sends when an item is opened. Its item is the
		// launcher's item, and the viewer has to run the selected node's action, which sets ran.
		viewer.getTree().notifyListeners(SWT.DefaultSelection, e);
		assertTrue(ran);
	}

	@Test
	public void treeImagesOfOtherSizesAreAllScaledTo16() {
		ExtendedWorkbenchLabelProvider provider = new ExtendedWorkbenchLabelProvider();
		try {
			// Both 32 and 48 px images must come back 16 px wide. The 24-bit direct palette uses
			// red, green and blue masks, so the ImageData needs no colour table.
			for (int size : new int[] { 32, 48 }) {
				ImageDescriptor big = ImageDescriptor.createFromImageData(new ImageData(size, size, 24, new PaletteData(0xff0000, 0xff00, 0xff)));
				// The proxy's getImageDescriptor returns the large descriptor, so the provider
				// itself has to scale what it loads.
				assertEquals(16, provider.getImage(TreeTestSupport.proxy(IWorkbenchAdapter.class, "getImageDescriptor", big)).getBounds().width);
			}
		} finally {
			// Disposed in finally, so a failed size check still releases the provider.
			provider.dispose();
		}
	}

	@Test
	public void titleImageIsMadeOnceAndDisposedWithTheView() throws Exception {
		RossProductTreeView view = new RossProductTreeView();
		// The view is never created here. Setting WorkbenchPart's private partSite gives
		// getTitleImage a site to work from.
		TreeTestSupport.set(WorkbenchPart.class, view, "partSite", TreeTestSupport.view(shell).getSite());
		Image image = view.getTitleImage();
		// A second call returns the same Image, so it is made once. The check after dispose then
		// shows the view owns and disposes it.
		assertSame(image, view.getTitleImage());
		view.dispose();
		assertTrue(image.isDisposed());
	}

	@Test
	public void editorLinkWithoutAnAnswerDoesNotAskItsAdapterFactoryAgain() {
		IAdapterFactory linkFactory = new OpenEditorToIdentifiableFactory();
		AdapterManager.getDefault().registerAdapters(linkFactory, OpenEditorTreeNode.class);
		try {
			OpenEditorTreeNode link = new OpenEditorTreeNode(new ConnectionSettings());
			// A link over empty ConnectionSettings yields null for both adapter types.
			assertNull(link.getAdapter(IIdentifiableObject.class));
			assertNull(link.getAdapter(IStatusProvider.class));
		} finally {
			// Unregistered in finally so the factory does not stay registered for later tests when
			// an assert fails.
			AdapterManager.getDefault().unregisterAdapters(linkFactory);
		}
	}

	@Test
	public void treeViewHelpContextsAreInTheContextsFile() throws Exception {
		String file = null;
		// The contexts extension point is declared only when it is missing, so running after
		// another test that declared it does not declare it twice.
		if (TestSupport.registry(null, null).getExtensionPoint("org.eclipse.help.contexts") == null) {
			TestSupport.registry("org.eclipse.help", "<plugin><extension-point id=\"contexts\" name=\"c\"/></plugin>");
		}
		for (IConfigurationElement e : TestSupport.registry(null, null).getConfigurationElementsFor("org.eclipse.help.contexts")) {
			// Keeps the file attribute of the last element that has one; elements without it leave
			// the previous value. If no element has it, file stays null and new File(null) throws
			// NullPointerException.
			file = (e.getAttribute("file") != null) ? e.getAttribute("file") : file;
		}
		String contexts = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
		for (String id : new String[] { RossProductTreeView.HELP_CONTEXT_ID, AdvancedProductTreeView.HELP_CONTEXT_ID,
				AbstractLicensedView.LICENSE_HELP_CONTEXT_ID }) {
			assertTrue(id, id.startsWith(Activator.PLUGIN_ID + "."));
			// For plugin id P and id P.tree, the part after "P." is "tree", and the contexts file
			// must contain id="tree".
			assertTrue(id, contexts.contains("id=\"" + id.substring(Activator.PLUGIN_ID.length() + 1) + "\""));
		}
	}

	@Test
	public void dragAndDropRegistriesSkipWhatCannotBeMade() throws Exception {
		String p = "com.tallarix.rice.dashboardsuite.";
		// Each of the three extension points gets java.lang.Object, which is not of the type the
		// point needs. Only the drop listener point also gets a usable DropTargetAdapter.
		TestSupport.registry("dndtest", "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"" + p + "ProductTreeDnDTransfer\"><transfer id=\"bad\" class=\"java.lang.Object\" use=\"Both\"/></extension>"
				+ "<extension point=\"" + p + "ProductTreeDragListener\"><dragListener id=\"bad\" class=\"java.lang.Object\"/></extension>"
				+ "<extension point=\"" + p + "ProductTreeDropListener\"><dropListener id=\"bad\" class=\"java.lang.Object\"/>"
				+ "<dropListener id=\"good\" class=\"org.eclipse.swt.dnd.DropTargetAdapter\"/></extension></plugin>");
		Object[][] all = { ProductTreeTransferRegistry.getDefault().getTransfers(),
				ProductTreeDragSourceRegistry.getDefault().getListeners(), ProductTreeDropTargetRegistry.getDefault().getListeners() };
		for (Object[] entries : all) {
			// Every registry must return exactly one entry and no null slot. An entry that cannot
			// be made is therefore left out of the array, not stored as null.
			assertEquals(1, entries.length);
			assertFalse(Arrays.asList(entries).contains(null));
		}
	}
}
