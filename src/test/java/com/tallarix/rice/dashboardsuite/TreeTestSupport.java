/*
 * Builds the minimum that tree actions and views touch, with no running workbench: a shell on the
 * default display, a view part whose site and window are proxies, and a Device tree object whose
 * state is plain fields. proxy is the general tool, answering listed method names with fixed
 * values and everything else with false or null. fakeWorkbench, allocate and set work through
 * reflection and Unsafe, and because fakeWorkbench writes static fields its effect stays in the
 * JVM until it is undone with false.
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.decorators.DecoratorManager;

/**
 * Tree view test set-up without a workbench: a view part on a shell, a device stand-in, and
 * the one workbench service the tree viewers ask for (the decorator manager).
 */
class TreeTestSupport {

	/** A proxy of the interface answering the named methods with the given values. */
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, final Object... answers) {
		// Answers alternate method name and value, and the first matching name wins; names are
		// matched without parameter types, so overloads share an answer.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (m.getName().equals(answers[i])) return answers[i + 1];
			}
			// Unlisted methods returning primitive boolean get FALSE, because a null result for a
			// primitive return type makes the proxy throw; methods returning other primitives must
			// therefore be listed.
			return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
	}

	static IViewPart view(Shell shell) {
		// The window's selection service is itself an empty proxy.
		IWorkbenchWindow window = proxy(IWorkbenchWindow.class, "getShell", shell,
				"getSelectionService", proxy(ISelectionService.class));
		IViewSite site = proxy(IViewSite.class, "getShell", shell, "getWorkbenchWindow", window);
		// getSite and getViewSite answer the same site, which gives the shell and the window.
		return proxy(IViewPart.class, "getSite", site, "getViewSite", site);
	}

	static Shell shell() {
		// getDefault creates the display on the calling thread if none exists; the tests later use
		// Display.getCurrent, which works only on that thread.
		return new Shell(Display.getDefault());
	}

	static void runPending() {
		// readAndDispatch returns false once the queue is empty, so this drains pending events
		// without sleeping.
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/** Makes PlatformUI.getWorkbench().getDecoratorManager() answer (or, with false, undoes it). */
	static void fakeWorkbench(boolean on) throws Exception {
		// With false the plugin stays null, so the same statements clear both static instances.
		WorkbenchPlugin plugin = null;
		if (on) {
			plugin = allocate(WorkbenchPlugin.class);
			IEclipseContext ctx = EclipseContextFactory.create();
			// The context maps IDecoratorManager to a Decorators made by allocate.
			ctx.set(IDecoratorManager.class, allocate(Decorators.class));
			set(WorkbenchPlugin.class, plugin, "e4Context", ctx);
		}
		set(WorkbenchPlugin.class, null, "inst", plugin);
		set(Workbench.class, null, "instance", on ? allocate(Workbench.class) : null);
	}

	/** An instance made without running its constructor. */
	@SuppressWarnings("unchecked")
	static <T> T allocate(Class<T> c) throws Exception {
		// allocateInstance runs no constructor and no field initialisers, so every field starts as
		// null, zero or false until set here.
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (T) ((sun.misc.Unsafe) f.get(null)).allocateInstance(c);
	}

	/**
	 * A null target sets a static field.
	 */
	static void set(Class<?> c, Object obj, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(obj, value);
	}

	/**
	 * The instance comes from allocate, so this override answers with a proxy decorator whose
	 * methods return null or false.
	 */
	static class Decorators extends DecoratorManager {
		@Override
		public ILabelDecorator getLabelDecorator() {
			return proxy(ILabelDecorator.class);
		}
	}

	/** A device stand-in. */
	static class Device extends TreeObject implements IConnectableTreeObject, IDisconnectableObject {
		String name;
		boolean connected, closed;
		/**
		 * Each device has its own settings, whose address entry the connection-information test
		 * reads back.
		 */
		ConnectionSettings settings = new ConnectionSettings();

		Device(String name, boolean connected) {
			this.name = name;
			this.connected = connected;
			settings.setPersistentSetting("address", "127.0.0.1");
		}

		public String getDisplayName() { return name; }
		public boolean isConnected() { return connected; }
		/**
		 * Disconnect is enabled only while connected; remove is always enabled, and close only
		 * records that it was called.
		 */
		public boolean isDisconnectEnabled() { return connected; }
		public void connect() { connected = true; }
		public void disconnect() { connected = false; }
		public void close() { closed = true; }
		public boolean isRemoveEnabled() { return true; }
		public boolean isAutoDetected() { return false; }
		public ConnectionSettings getConnectionSettings() { return settings; }
		public String getCategory() { return "Test"; }
	}
}
