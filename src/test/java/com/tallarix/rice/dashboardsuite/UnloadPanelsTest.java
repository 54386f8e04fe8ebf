/*
 * Drives PanelManager's memory-freeing path with proxied editors, page and window, recording
 * unload and reload calls in a log. Editors are opened in the order plain, visible, hidden,
 * active. plain is not IUnloadable, the page reports visible as visible, and active is the page's
 * active editor, so hidden is the only candidate. One freeLRUMemory call must unload it, focusing
 * it must reload it, and with unloadingEnabled false a further call must do nothing.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;

import com.tallarix.common.oglml.utils.IUnloadable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

/**
 * When memory runs low the least recently used editor that is neither active nor visible and
 * can be unloaded is unloaded, one per call, only while unloading is enabled; focusing it reloads it.
 */
public class UnloadPanelsTest {

	/**
	 * Every proxy writes to this log as entries such as hidden unload or hidden reload.
	 */
	private final List<String> log = new ArrayList<String>();

	private Object proxy(final String name, final Object answer, Class<?>... types) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), types, (p, m, a) -> {
			switch (m.getName()) {
			// Identity-based hashCode and equals let the proxies be found and removed in lists and
			// maps.
			case "hashCode": return System.identityHashCode(p);
			case "equals": return p == a[0];
			case "getTitle": return name;
			case "isUnloadable": return true;
			// isUnloaded is derived from the log: true after an unload until a reload follows.
			case "isUnloaded": return log.contains(name + " unload") && !log.contains(name + " reload");
			case "unload": case "reload": log.add(name + " " + m.getName()); return null;
			}
			// Other boolean methods answer false and everything else the given answer, so the
			// window proxy returns the page from any non-boolean method.
			return m.getReturnType() == boolean.class ? false : answer;
		});
	}

	@Test
	public void leastRecentlyUsedHiddenPanelIsUnloaded() throws Exception {
		IEditorPart plain = (IEditorPart) proxy("plain", null, IEditorPart.class);
		final IEditorPart visible = (IEditorPart) proxy("visible", null, IEditorPart.class, IUnloadable.class);
		IEditorPart hidden = (IEditorPart) proxy("hidden", null, IEditorPart.class, IUnloadable.class);
		IEditorPart active = (IEditorPart) proxy("active", null, IEditorPart.class, IUnloadable.class);
		final IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPage.class }, (p, m, a) -> m.getName().equals("getActiveEditor") ? active
						: m.getName().equals("isPartVisible") ? a[0] == visible : null);
		IWorkbenchWindow window = (IWorkbenchWindow) proxy("window", page, IWorkbenchWindow.class);

		// The first half relies on the default value allowing unloading.
		TestSupport.prefs().setToDefault("unloadingEnabled");
		// The LRU list is filled in by reflection, and the part listener is made from the private
		// inner WindowListeners class for the proxied workbench and window.
		PanelManager pm = new PanelManager(null);
		TreeTestSupport.set(PanelManager.class, pm, "lruEditor", new LinkedList<IEditorPart>());
		Class<?> listeners = Class.forName(PanelManager.class.getName() + "$WindowListeners");
		Constructor<?> c = listeners.getDeclaredConstructor(PanelManager.class, IWorkbench.class, IWorkbenchWindow.class);
		c.setAccessible(true);
		TreeTestSupport.set(PanelManager.class, pm, "partListener", c.newInstance(pm, proxy("bench", null, IWorkbench.class), window));
		for (IEditorPart e : new IEditorPart[] { plain, visible, hidden, active }) {
			pm.editorOpened(e);
		}
		pm.freeLRUMemory();
		assertEquals(List.of("hidden unload"), log);
		pm.editorFocused(hidden);
		assertEquals(List.of("hidden unload", "hidden reload"), log);

		TestSupport.prefs().setValue("unloadingEnabled", "false");
		// Resetting lastUnloadCheck to 0 leaves the preference as the only difference from the
		// first call.
		TreeTestSupport.set(PanelManager.class, pm, "lastUnloadCheck", 0L);
		pm.freeLRUMemory();
		// The log still holds only the two earlier entries.
		assertEquals(2, log.size());
		// The preference store is shared, so the default is restored for later tests.
		TestSupport.prefs().setToDefault("unloadingEnabled");
	}
}
