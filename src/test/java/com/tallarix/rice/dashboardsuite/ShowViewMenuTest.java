/*
 * Fills the Show View contribution item into a drop-down menu against a window made from one
 * proxy, then checks the item texts and what selecting items runs. The window helper declares the
 * UI extension points if they are missing. It then lets one InvocationHandler serve the window,
 * page, perspective, handler and command services, help system and view registry, and places it in
 * the e4 context and Workbench fields. The handler reads the perspective id from the perspective
 * array and records shown views and executed commands in run.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;

import com.tallarix.rice.dashboardsuite.actions.ShowViewContributionItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;
import org.junit.After;
import org.junit.Test;

/**
 * Window > Show View lists the view shortcuts of the active perspective from plugin.xml (the
 * Advanced Tree View as a submenu), then the item of the Show View dialog.
 */
public class ShowViewMenuTest {

	/**
	 * Disposed in tearDown, which also turns off the fake workbench that window() turned on.
	 */
	private Shell shell = TreeTestSupport.shell();

	@After
	public void tearDown() throws Exception {
		shell.dispose();
		TreeTestSupport.fakeWorkbench(false);
	}

	/** The perspective that the window's page answers with. */
	private String[] perspective = { ApplicationWorkbenchAdvisor.PERSPECTIVE_ID };

	/** Commands and views that the menu's items ran. */
	private List<Object> run = new ArrayList<Object>();

	@Test
	public void menuListsThePerspectiveShortcuts() throws Exception {
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		new ShowViewContributionItem(window()).fill(menu, 0);
		// Two shortcuts from plugin.xml, then a separator with empty text, then the dialog item,
		// in that order.
		assertEquals(Arrays.asList("Advanced Tree View", "Device List", "", WorkbenchMessages.ShowView_title), texts(menu));
		// The Advanced Tree View item is a cascade, so it opens a submenu.
		assertEquals(SWT.CASCADE, menu.getItem(0).getStyle() & SWT.CASCADE);
		// Selecting the device list shows its view id, and selecting the last item executes the
		// showView command. The handler records both in run.
		menu.getItem(1).notifyListeners(SWT.Selection, null);
		menu.getItem(3).notifyListeners(SWT.Selection, null);
		assertEquals(Arrays.asList("com.tallarix.rice.dashboardsuite.views.RossProductTreeView", "org.eclipse.ui.views.showView"), run);
	}

	@Test
	public void menuFollowsTheActivePerspective() throws Exception {
		ShowViewContributionItem item = new ShowViewContributionItem(window());
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		item.fill(menu, 0);
		for (MenuItem old : menu.getItems()) {
			old.dispose();
		}
		// The old items are disposed before refilling, so only the second fill's items are
		// counted. With an unknown perspective, only the separator and the dialog item remain.
		perspective[0] = "another.perspective";
		item.fill(menu, 0);
		assertEquals(Arrays.asList("", WorkbenchMessages.ShowView_title), texts(menu));
	}

	@Test
	public void itemMadeWithoutAWindowShowsTheShortcutsAndIsDisposed() throws Exception {
		// Called only to fake the workbench. The item made without a window below still lists the
		// shortcuts but adds no dialog item.
		window();
		ShowViewContributionItem item = new ShowViewContributionItem();
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		item.fill(menu, 0);
		assertEquals(Arrays.asList("Advanced Tree View", "Device List", ""), texts(menu));
		item.dispose();
	}

	private static List<String> texts(Menu menu) {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) {
			texts.add(item.getText());
		}
		return texts;
	}

	/** A window whose active page shows the perspective named in perspective[0]. */
	private IWorkbenchWindow window() throws Exception {
		final IExtensionRegistry reg = TestSupport.registry(null, null);
		if (reg.getExtensionPoint("org.eclipse.ui.perspectiveExtensions") == null) {
			TestSupport.registry("org.eclipse.ui", "<plugin><extension-point id=\"perspectiveExtensions\" name=\"p\"/>"
					+ "<extension-point id=\"views\" name=\"v\"/></plugin>");
		}
		// one double for the window, its page, services and the view registry (views from plugin.xml)
		final IWorkbenchWindow[] self = new IWorkbenchWindow[1];
		InvocationHandler h = (p, m, a) -> {
			switch (m.getName()) {
			case "getId": return perspective[0];
			case "getCommand": return new CommandManager().getCommand((String) a[0]);
			case "showView": case "executeCommand":
				// showView receives a view id. executeCommand receives a ParameterizedCommand,
				// whose id is recorded instead.
				run.add(a[0] instanceof ParameterizedCommand ? ((ParameterizedCommand) a[0]).getId() : a[0]);
				return null;
			// Looks the id up among the views declared in the registry and answers with a
			// descriptor that gives the id and the view's name as its label. Unknown ids give
			// null.
			case "find":
				for (IConfigurationElement v : reg.getConfigurationElementsFor("org.eclipse.ui.views")) {
					if (v.getAttribute("id").equals(a[0])) {
						return TreeTestSupport.proxy(IViewDescriptor.class, "getId", a[0], "getLabel", v.getAttribute("name"));
					}
				}
				return null;
			// The workbench's help system is this same proxy, which also implements
			// IWorkbenchHelpSystem.
			case "getWorkbench": return TreeTestSupport.proxy(IWorkbench.class, "getHelpSystem", self[0]);
			}
			// Any other method whose return type the proxy implements, such as getActivePage or
			// getService, returns the same proxy. The rest return null.
			return m.getReturnType().isInstance(self[0]) ? self[0] : null;
		};
		ClassLoader cl = getClass().getClassLoader();
		self[0] = (IWorkbenchWindow) Proxy.newProxyInstance(cl, new Class<?>[] { IWorkbenchWindow.class, IWorkbenchPage.class,
				IPerspectiveDescriptor.class, IHandlerService.class, ICommandService.class, IWorkbenchHelpSystem.class }, h);
		// PlatformUI.getWorkbench() answering with that window and view registry
		TreeTestSupport.fakeWorkbench(true);
		IEclipseContext ctx = EclipseContextFactory.create();
		ctx.set(IPresentationEngine.class, TreeTestSupport.proxy(IPresentationEngine.class));
		ctx.set(IViewRegistry.class, (IViewRegistry) Proxy.newProxyInstance(cl, new Class<?>[] { IViewRegistry.class }, h));
		// The same context with the view registry goes into WorkbenchPlugin and Workbench, and
		// Workbench is marked initialized with this proxy as windowWhileInit.
		TreeTestSupport.set(WorkbenchPlugin.class, WorkbenchPlugin.getDefault(), "e4Context", ctx);
		Workbench workbench = Workbench.getInstance();
		TreeTestSupport.set(Workbench.class, workbench, "e4Context", ctx);
		TreeTestSupport.set(Workbench.class, workbench, "initializationDone", true);
		TreeTestSupport.set(Workbench.class, workbench, "windowWhileInit", self[0]);
		return self[0];
	}
}
