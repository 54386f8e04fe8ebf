/*
 * Static helpers that stand in for OSGi services. prefs gives the Activator a preference store
 * backed by a plain in-memory PreferenceStore, registry builds the default extension registry from
 * the project's plugin.xml once and adds further XML contributions to it, and useIni points
 * IniManager at a chosen file. Each helper changes JVM-wide state (the Activator's store, the
 * default registry provider, a system property, IniManager's singleton), so what one test sets
 * stays in place for the tests after it.
 */
package com.tallarix.rice.dashboardsuite;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Test set-up without OSGi: the Activator with an in-memory preference store, and the
 * extension registry loaded from plugin.xml.
 */
class TestSupport {

	static IPreferenceStore prefs() throws Exception {
		if (Activator.getDefault() == null) {
			new Activator();
		}
		// Filling AbstractUIPlugin's private field first means getPreferenceStore hands back this
		// store instead of creating its own.
		Field f = AbstractUIPlugin.class.getDeclaredField("preferenceStore");
		f.setAccessible(true);
		if (f.get(Activator.getDefault()) == null) {
			// the platform's preference service needs OSGi: the store keeps its values in memory
			final PreferenceStore mem = new PreferenceStore();
			// The scope context and node only satisfy the ScopedPreferenceStore constructor; the
			// overridden accessors below never reach the node.
			final IEclipsePreferences node = (IEclipsePreferences) new EclipsePreferences().node(Activator.PLUGIN_ID);
			f.set(Activator.getDefault(), new ScopedPreferenceStore(new IScopeContext() {
				public String getName() { return "test"; }
				public IEclipsePreferences getNode(String qualifier) { return node; }
				public IPath getLocation() { return null; }
			}, Activator.PLUGIN_ID) {
				// Reads, writes and resets go to the in-memory store, and save does nothing, so no
				// preference file is written.
				public boolean contains(String n) { return mem.contains(n); }
				public String getString(String n) { return mem.getString(n); }
				public int getInt(String n) { return mem.getInt(n); }
				public boolean getBoolean(String n) { return mem.getBoolean(n); }
				public void setValue(String n, String v) { mem.setValue(n, v); }
				public void setValue(String n, int v) { mem.setValue(n, v); }
				public void setValue(String n, boolean v) { mem.setValue(n, v); }
				public void setToDefault(String n) { mem.setToDefault(n); }
				public void save() {}
			});
		}
		return Activator.getDefault().getPreferenceStore();
	}

	/**
	 * The default registry holding plugin.xml (made here if no test made it yet) plus the given
	 * plugin.xml text.
	 */
	static IExtensionRegistry registry(String name, String xml) throws Exception {
		// getRegistry returns null until a default provider is installed, so this branch runs once
		// per JVM.
		IExtensionRegistry reg = RegistryFactory.getRegistry();
		if (reg == null) {
			// plugin.xml is read relative to the working directory and contributed under the
			// plugin id, not persisted.
			reg = RegistryFactory.createRegistry(null, null, null);
			reg.addContribution(new FileInputStream(new File("plugin.xml")),
					ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, null, null, null);
			final IExtensionRegistry made = reg;
			// With this provider installed, later calls here and any code using
			// RegistryFactory.getRegistry see the same registry.
			RegistryFactory.setDefaultRegistryProvider(() -> made);
		}
		if (xml != null) {
			// Each extra text is added as its own contributor named by the name argument; calls
			// with null xml only fetch the registry.
			reg.addContribution(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					ContributorFactorySimple.createContributor(name), false, null, null, null);
		}
		return reg;
	}

	/**
	 * Makes IniManager read the given file as the launcher ini from now on.
	 */
	static void useIni(File ini) throws Exception {
		// Drops the last four characters, so a path ending in dash123.ini becomes a path ending in
		// dash123; the file name must end in a four-character extension such as .ini.
		String launcher = ini.getPath().substring(0, ini.getPath().length() - 4);
		// eclipse.commands holds one argument per line, here -launcher followed by that path.
		System.setProperty("eclipse.commands", "-launcher\n" + launcher + "\n");
		Field f = com.tallarix.rice.dashboardsuite.util.IniManager.class.getDeclaredField("singleton");
		f.setAccessible(true);
		// Clearing the cached singleton makes the next IniManager use read the new property
		// instead of the earlier file.
		f.set(null, null);
	}
}
