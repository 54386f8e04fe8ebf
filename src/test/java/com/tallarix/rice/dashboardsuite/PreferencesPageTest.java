/*
 * Writes an ini with -Xmx1024m, points the test support at it, and builds the preference page in a
 * shell. It then flips two check boxes found by their label text, moves the memory scale and
 * saves. The asserts expect the store to hold each setting and the ini's -Xmx line to be
 * rewritten.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The preference page stores each setting, and the memory allocation as -Xmx in the
 * launcher ini.
 */
public class PreferencesPageTest {

	@Test
	public void pageSavesEachSetting() throws Exception {
		File ini = File.createTempFile("dash", ".ini");
		Files.write(ini.toPath(), "-vmargs\n-Xmx1024m\n".getBytes());
		TestSupport.useIni(ini);
		IPreferenceStore prefs = TestSupport.prefs();
		Shell shell = new Shell(Display.getDefault());
		try {
			WorkbenchPreferencePage page = new WorkbenchPreferencePage();
			page.init(null);
			page.createControl(shell);
			Scale memory = null;
			for (Control c : all((Composite) page.getControl())) {
				if (c instanceof Button && ((Button) c).getText().startsWith("Use large fonts"))
					((Button) c).setSelection(true);
				if (c instanceof Button && ((Button) c).getText().startsWith("Unload panels"))
					((Button) c).setSelection(false);
				if (c instanceof Scale)
					memory = (Scale) c;
			}
			memory.setMaximum(8);
			// Scale position 2 with maximum 8 must be stored as availableMemory 2 and written as
			// -Xmx2g. It replaces -Xmx1024m while -vmargs stays first.
			memory.setSelection(2);
			page.savePrefs();
			assertEquals("big", prefs.getString("bigfonts"));
			assertEquals("false", prefs.getString("unloadingEnabled"));
			assertEquals(0, prefs.getInt("lnfmode"));
			assertEquals(2, prefs.getInt("availableMemory"));
			assertTrue(MemoryPreferenceChecker.didIniUpdateSucceed());
			assertEquals(Arrays.asList("-vmargs", "-Xmx2g"), Files.readAllLines(ini.toPath()));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Depth-first walk that lists every descendant control, each parent before its children, so
	 * controls inside nested composites are found.
	 */
	private static java.util.List<Control> all(Composite parent) {
		java.util.List<Control> list = new java.util.ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			list.add(c);
			if (c instanceof Composite)
				list.addAll(all((Composite) c));
		}
		return list;
	}
}
