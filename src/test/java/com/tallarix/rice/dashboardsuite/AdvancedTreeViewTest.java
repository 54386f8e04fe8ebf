/*
 * Exercises the Advanced Tree View without a running workbench. setUp makes the platform look
 * sufficiently present: elementFactories registers plugin.xml extension points and places
 * allocated Workbench and WorkbenchPlugin singletons, and tearDown removes the singletons again.
 * Devices are UnknownProductNode instances built from a node-id and a node-name, so custom-folder
 * wrappers can find them by id. Views come from view(), which injects a ProductTreeManager holding
 * an empty ProductTreeRoot. Tests that open dialogs queue a task with asyncExec first, so the
 * shell is closed from inside the dialog's own event loop. The UTF-8 check runs main in a child
 * JVM with another default charset.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.actions.SaveFolderConfigAction;
import com.tallarix.rice.dashboardsuite.advanced.actions.ClearCustomFolderAction;
import com.tallarix.rice.dashboardsuite.advanced.actions.OpenCustomFolderContributionItem;
import com.tallarix.rice.dashboardsuite.advanced.tree.AdvancedProductTreeRoot;
import com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeFolder;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.internal.PlaceholderObject;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;
import com.tallarix.rice.dashboardsuite.tree.IConfigDumpObject;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeRoot;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.unknown.UnknownProductNode;
import com.tallarix.rice.fileaccess.utils.StateFileUtils;
import com.tallarix.swingbean.chooser.ExtendedFileNameExtensionFilter;
import com.tallarix.swingbean.chooser.FileChooserFactory;
import com.tallarix.swingbean.chooser.IFileChooser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.services.ServiceLocator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Advanced Tree View's custom folders, their state files, the wrappers that follow a
 * device by its id and the folder configuration export.
 */
public class AdvancedTreeViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Creates the display on this thread, so later SWT calls and asyncExec have one to use.
		Display.getDefault();
		elementFactories(true);
	}

	@After
	public void tearDown() throws Exception {
		elementFactories(false);
	}

	/**
	 * PlatformUI.getWorkbench().getElementFactory(id), as the tree restores its nodes, answered
	 * from plugin.xml with no workbench running (on: an unstarted workbench; off: none); and the
	 * local file system of EFS.
	 */
	static void elementFactories(boolean on) throws Exception {
		// The registry entries are added only while the elementFactories extension point is
		// unknown, so repeated calls across tests add them once.
		if (TestSupport.registry("elementFactories.test", null).getExtensionPoint("org.eclipse.ui.elementFactories") == null) {
			// read by the local file system when it loads
			System.setProperty("osgi.os", System.getProperty("os.name").toLowerCase());
			TestSupport.registry("org.eclipse.ui", "<plugin><extension-point id=\"elementFactories\" name=\"f\"/></plugin>");
			TestSupport.registry("org.eclipse.core.filesystem", "<plugin><extension-point id=\"filesystems\" name=\"f\"/>"
					+ "<extension point=\"org.eclipse.core.filesystem.filesystems\"><filesystem scheme=\"file\">"
					+ "<run class=\"org.eclipse.core.internal.filesystem.local.LocalFileSystem\"/></filesystem></extension></plugin>");
		}
		// Both singletons are set through static fields: on installs allocated instances, and off
		// sets them back to null.
		TreeTestSupport.set(Workbench.class, null, "instance", on ? TreeTestSupport.allocate(Workbench.class) : null);
		TreeTestSupport.set(WorkbenchPlugin.class, null, "inst", on ? TreeTestSupport.allocate(WorkbenchPlugin.class) : null);
	}

	static UnknownProductNode device(String id, String name) {
		ConnectionSettings settings = new ConnectionSettings();
		// node-id is what wrappers follow, and node-name becomes the display name.
		settings.setPersistentSetting("node-id", id);
		settings.setPersistentSetting("node-name", name);
		return new UnknownProductNode(settings);
	}

	@Test
	public void customFoldersAreSavedAndRestored() throws Exception {
		UnknownProductNode device = device("atv-1", "Encoder");
		TreeParent products = new ProductTreeRoot(null, false);
		products.addChild(device);
		AdvancedProductTreeRoot root = new AdvancedProductTreeRoot(products);
		final List<String> events = new ArrayList<String>();
		// Records the property name of every change the root fires, so the rename below can be
		// checked for the dirty event.
		root.addPropertyChangeListener(e -> events.add(e.getProperty()));
		TreeFolder rack = new TreeFolder("Rack");
		root.getCustomFolderRoot().addChild(rack);
		IdentifiableTreeObjectWrapper wrapper = new IdentifiableTreeObjectWrapper(device, null, false);
		rack.addChild(wrapper);
		wrapper.setRenamablePortion("Main");
		// Renaming a wrapper inside a custom folder must mark the folder tree dirty.
		assertTrue(events.contains("folderNodeDirty"));

		// The memento is written to a real file as UTF-8, so the validation and the restore below
		// read it from disk.
		XMLMemento memento = XMLMemento.createWriteRoot("advancedDeviceTreeManager");
		root.saveState(memento);
		File file = tmp.newFile("view.xml");
		StringWriter xml = new StringWriter();
		memento.save(xml);
		Files.write(file.toPath(), xml.toString().getBytes("UTF-8"));
		File bad = tmp.newFile("bad.xml");
		// The root element here is not the one the advanced tree manager writes, so validation
		// must reject this file.
		Files.write(bad.toPath(), "<connections/>".getBytes("UTF-8"));
		assertTrue(AdvancedProductTreeRoot.validateAdvancedTreeManagerFile(EFS.getLocalFileSystem().fromLocalFile(file)));
		assertFalse(AdvancedProductTreeRoot.validateAdvancedTreeManagerFile(EFS.getLocalFileSystem().fromLocalFile(bad)));

		root.close();
		// Closing the advanced root must leave the device in the product tree, where the restore
		// below finds it again.
		assertSame(device, products.getChildren()[0]);
		AdvancedProductTreeRoot restored = new AdvancedProductTreeRoot(products,
				XMLMemento.createReadRoot(new InputStreamReader(new FileInputStream(file), "UTF-8")));
		// The restored tree wraps the same device instance, not a copy.
		assertSame(device, ((TreeObjectWrapper) restored.getProductTreeRoot().getChildren()[0]).getWrappedObject());
		TreeFolder rack2 = (TreeFolder) restored.getCustomFolderRoot().getChildren()[0];
		assertEquals("Rack", rack2.getDisplayName());
		IdentifiableTreeObjectWrapper wrapper2 = (IdentifiableTreeObjectWrapper) rack2.getChildren()[0];
		assertSame(device, wrapper2.getWrappedObject());
		// The display name joins the renamable portion and the device name with " - ": "Main" and
		// "Encoder" give "Main - Encoder".
		assertEquals("Main - Encoder", wrapper2.getDisplayName());
	}

	@Test
	public void wrapperFollowsItsObjectById() {
		// No device with id atv-2 exists yet, so the wrapper holds a placeholder and shows its
		// saved name "Old".
		IdentifiableTreeObjectWrapper wrapper = new IdentifiableTreeObjectWrapper("Old", null, "atv-2", false, null);
		assertTrue(wrapper.getWrappedObject() instanceof PlaceholderObject);
		assertEquals("Old", wrapper.getDisplayName());
		// Creating the device registers its id, and the wrapper adopts it at once.
		UnknownProductNode device = device("atv-2", "Decoder");
		assertSame(device, wrapper.getWrappedObject());
		device.close();
		// After close the wrapper returns to a placeholder but keeps the last name it saw,
		// "Decoder".
		assertTrue(wrapper.getWrappedObject() instanceof PlaceholderObject);
		assertEquals("Decoder", wrapper.getDisplayName());
		// A new node with the same id is adopted just like the first one.
		device = device("atv-2", "Decoder 2");
		assertSame(device, wrapper.getWrappedObject());
	}

	@Test
	public void wrapperWithoutAnObjectCloses() {
		// A wrapper built without an object must close without throwing.
		new TreeObjectWrapper().close();
	}

	/** Closing the save prompt (Escape, the close button) keeps the changes, as Cancel does. */
	@Test
	public void closingTheSavePromptKeepsTheChanges() throws Exception {
		String home = System.getProperty("user.home");
		// Redirects the home directory so state files go to the temporary folder; the finally
		// block restores it.
		System.setProperty("user.home", tmp.getRoot().getPath());
		Shell shell = TreeTestSupport.shell();
		try {
			AdvancedProductTreeView view = view();
			view.init(TreeTestSupport.view(shell).getViewSite());
			view.clearTreeManager();
			// Writes a second state file named "Other", so the open menu has an entry other than
			// the current one.
			view.doExport(StateFileUtils.getStateFile("Other", AdvancedProductTreeView.STATE_TYPE));
			AdvancedProductTreeRoot root = view.getAdvancedTreeRoot();
			// Marks the view dirty directly, so both clearing and opening must prompt to save
			// first.
			TreeTestSupport.set(AdvancedProductTreeView.class, view, "dirtyFlag", true);
			// Queued before the action runs, because the prompt blocks in its own event loop, and
			// that loop runs the queued close.
			closeSavePrompt();
			new ClearCustomFolderAction("Clear", view).run();
			// The root is the same instance, so closing the prompt did not clear the folders.
			assertSame(root, view.getAdvancedTreeRoot());
			// fillMenu is private and is called through reflection; the last item it adds is then
			// run as an open action.
			Method fill = OpenCustomFolderContributionItem.class.getDeclaredMethod("fillMenu", MenuManager.class);
			fill.setAccessible(true);
			MenuManager menu = new MenuManager();
			fill.invoke(new OpenCustomFolderContributionItem(view), menu);
			IContributionItem open = menu.getItems()[menu.getItems().length - 1];
			closeSavePrompt();
			((ActionContributionItem) open).getAction().run();
			assertSame(root, view.getAdvancedTreeRoot());
			// The view stays dirty because the changes were neither saved nor discarded.
			assertTrue(view.isDirty());
		} finally {
			shell.dispose();
			System.setProperty("user.home", home);
		}
	}

	private static void closeSavePrompt() {
		Display.getCurrent().asyncExec(() -> {
			for (Shell s : Display.getCurrent().getShells()) {
				// Only the save prompt is closed; any other shell stays open.
				if ("Save Changes".equals(s.getText())) s.close();
			}
		});
	}

	/** The title image is made once and goes with the view. */
	@Test
	public void titleImageIsKeptUntilDispose() throws Exception {
		Shell shell = TreeTestSupport.shell();
		AdvancedProductTreeView view = view();
		view.init(TreeTestSupport.view(shell).getViewSite());
		Image image = view.getTitleImage();
		// A second call returns the same image instead of creating a new one.
		assertSame(image, view.getTitleImage());
		view.dispose();
		assertTrue(image.isDisposed());
		shell.dispose();
	}

	/** A state file that cannot be written in full (here: a full disk) fails the save. */
	@Test(expected = IOException.class)
	public void saveToAFullDiskFails() throws Exception {
		AdvancedProductTreeView view = view();
		view.clearTreeManager();
		// Writing to this device fails once data is flushed, so the export must raise an
		// IOException.
		view.doExport(EFS.getLocalFileSystem().getStore(new Path("/dev/full")));
	}

	/** A node that dumps as an element of its own. */
	private static class DumpNode extends TreeObject implements IConfigDumpObject {
		public String getDisplayName() { return "node"; }
		public boolean isXmlDumpEnabled() { return true; }
		/**
		 * Each dump yields a bare node element, which is enough for the folder export to wrap it.
		 */
		public Element dumpToElement(Document document, Collection<Object> dumpData) { return document.createElement("node"); }
	}

	@Test
	public void folderConfigurationIsExported() throws Exception {
		TreeFolder folder = new TreeFolder("Studio");
		folder.addChild(new DumpNode());
		SaveFolderConfigAction action = new SaveFolderConfigAction();
		Action proxy = new Action() {};
		// A folder selection must enable the action that proxies it.
		action.selectionChanged(proxy, new StructuredSelection(folder));
		assertTrue(proxy.isEnabled());
		File file = tmp.newFile("Studio.tvc");
		// The private dumpObject is invoked directly with no dump data map, so no file dialog is
		// involved.
		Method dump = SaveFolderConfigAction.class.getDeclaredMethod("dumpObject", File.class, String.class, IConfigDumpObject.class, Map.class);
		dump.setAccessible(true);
		assertEquals(true, dump.invoke(action, file, ".tvc", folder, null));
		// The written file must contain the folder as an element carrying its name.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<folder name=\"Studio\">"));
	}

	/** The export of the folder "Studio" to the file and options the chooser answers with. */
	private List<String> export(IFileChooser chooser) throws Exception {
		TreeFolder folder = new TreeFolder("Studio");
		folder.addChild(new DumpNode());
		SaveFolderConfigAction action = new SaveFolderConfigAction() {
			// Injecting the given chooser replaces the file prompt, so the run proceeds with the
			// chooser's file and options.
			protected void promptForFile() {
				try {
					TreeTestSupport.set(SaveFolderConfigAction.class, this, "fileDialogOptions", chooser);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		Shell shell = TreeTestSupport.shell();
		action.init(TreeTestSupport.view(shell));
		action.selectionChanged(new Action() {}, new StructuredSelection(folder));
		final List<String> errors = new ArrayList<String>();
		// Closes every child shell of the test shell, recording its title; an empty list means no
		// dialog opened.
		Display.getCurrent().asyncExec(() -> {
			for (Shell s : shell.getShells()) {
				errors.add(s.getText());
				s.close();
			}
		});
		action.run(null);
		// Runs the queued close, and anything left pending, before the shell is disposed.
		TreeTestSupport.runPending();
		shell.dispose();
		return errors;
	}

	@Test
	public void failedFolderConfigurationExportIsReported() throws Exception {
		IFileChooser chooser = FileChooserFactory.createFileChooser(null, new HashMap<String, Object>(), false);
		// The parent directory "missing" does not exist, so writing fails and the export must
		// report it through an "Error" dialog.
		chooser.setSelectedFile(new File(tmp.getRoot(), "missing/Studio.tvc"));
		assertEquals(Arrays.asList("Error"), export(chooser));
	}

	@Test
	public void exportedFolderConfigurationIsAddedToTheNavigator() throws Exception {
		final List<Object> added = new ArrayList<Object>();
		CommandManager commands = new CommandManager();
		Command add = commands.getCommand("com.tallarix.rice.navigator.addCommand");
		add.define("Add", null, commands.getCategory("c"));
		// The handler records the file parameter it receives; the list shows what the export added
		// to the navigator.
		add.setHandler(new AbstractHandler() {
			public Object execute(ExecutionEvent event) {
				return added.add(event.getParameter("com.tallarix.rice.navigator.addCommand.File"));
			}
		});
		ServiceLocator services = new ServiceLocator();
		services.setContext(EclipseContextFactory.create());
		// The command service proxy answers getCommand with the command defined above.
		services.getContext().set(ICommandService.class, TreeTestSupport.proxy(ICommandService.class, "getCommand", add));
		// The service locator is installed on the allocated workbench, so the action's command
		// lookup reaches the proxy.
		TreeTestSupport.set(Workbench.class, Workbench.getInstance(), "serviceLocator", services);
		IFileChooser chooser = FileChooserFactory.createFileChooser(null, new HashMap<String, Object>(), false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(new ExtendedFileNameExtensionFilter("Folder Configuration (*.tvc)", new String[] { "tvc" }));
		// The chosen file has no extension; with the .tvc filter active, the export writes
		// Studio.tvc, and filenav.add asks it to run the add command.
		chooser.setSelectedFile(new File(tmp.getRoot(), "Studio"));
		chooser.getParameterSettings().put("filenav.add", Boolean.TRUE);
		assertEquals(Arrays.asList(), export(chooser));
		File written = new File(tmp.getRoot(), "Studio.tvc");
		assertTrue(written.exists());
		assertEquals(Arrays.asList(written.getAbsolutePath()), added);
	}

	/**
	 * The state file is written as UTF-8; it must be read back so also where the platform
	 * charset is another one (run in a JVM with such a charset, see main).
	 */
	@Test
	public void stateFileIsReadBackAsUtf8() throws Exception {
		// Starts a JVM with ISO-8859-1 as the default charset and the temporary folder as its
		// home, running main with the same class path; its output goes to this process.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
				"-Duser.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), getClass().getName())
				.inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	public static void main(String[] args) throws Exception {
		Display.getDefault();
		elementFactories(true);
		// A folder name with non-ASCII characters, which a wrong charset would not read back
		// unchanged.
		String name = "Gr\u00f6\u00dfe";
		AdvancedProductTreeView view = view();
		view.loadTreeManager("View");
		view.getAdvancedTreeRoot().getCustomFolderRoot().addChild(new TreeFolder(name));
		// Exports to the state file of "View", which the next view loads again from disk.
		view.doExport(StateFileUtils.getStateFile("View", AdvancedProductTreeView.STATE_TYPE));
		view = view();
		view.loadTreeManager("View");
		// The exit code tells the parent test whether the name survived the round trip: 0 on a
		// match, 1 otherwise.
		System.exit(name.equals(view.getAdvancedTreeRoot().getCustomFolderRoot().getChildren()[0].getDisplayName()) ? 0 : 1);
	}

	private static AdvancedProductTreeView view() throws Exception {
		// The manager comes from TreeTestSupport.allocate, with an empty product root set into its
		// field, so the view has a tree to wrap without a running workbench.
		ProductTreeManager manager = TreeTestSupport.allocate(ProductTreeManager.class);
		TreeTestSupport.set(ProductTreeManager.class, manager, "productTreeRoot", new ProductTreeRoot(null, false));
		AdvancedProductTreeView view = new AdvancedProductTreeView();
		TreeTestSupport.set(AdvancedProductTreeView.class, view, "productTreeManager", manager);
		return view;
	}
}
