package com.tallarix.rice.dashboardsuite;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Test set-up without OSGi: the Activator with an in-memory preference store, and the
 * extension registry loaded from plugin.xml.
 */
class TestSupport {

	static IPreferenceStore prefs() throws Exception {
		if (Activator.getDefault() == null) {
			new Activator();
		}
		Field f = AbstractUIPlugin.class.getDeclaredField("preferenceStore");
		f.setAccessible(true);
		if (f.get(Activator.getDefault()) == null) {
			f.set(Activator.getDefault(), new PreferenceStore());
		}
		return Activator.getDefault().getPreferenceStore();
	}

	/**
	 * The default registry holding plugin.xml (made here if no test made it yet) plus the given
	 * plugin.xml text.
	 */
	static IExtensionRegistry registry(String name, String xml) throws Exception {
		IExtensionRegistry reg = RegistryFactory.getRegistry();
		if (reg == null) {
			reg = RegistryFactory.createRegistry(null, null, null);
			reg.addContribution(new FileInputStream(new File("plugin.xml")),
					ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, null, null, null);
			final IExtensionRegistry made = reg;
			RegistryFactory.setDefaultRegistryProvider(() -> made);
		}
		if (xml != null) {
			reg.addContribution(new ByteArrayInputStream(xml.getBytes("UTF-8")),
					ContributorFactorySimple.createContributor(name), false, null, null, null);
		}
		return reg;
	}

	/**
	 * Makes IniManager read the given file as the launcher ini from now on.
	 */
	static void useIni(File ini) throws Exception {
		String launcher = ini.getPath().substring(0, ini.getPath().length() - 4);
		System.setProperty("eclipse.commands", "-launcher\n" + launcher + "\n");
		Field f = com.tallarix.rice.dashboardsuite.util.IniManager.class.getDeclaredField("singleton");
		f.setAccessible(true);
		f.set(null, null);
	}
}
