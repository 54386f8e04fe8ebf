/*
 * Checks the product's start-up pieces without OSGi, using TestSupport's shared registry,
 * in-memory preferences and redirected launcher ini. The first test finds the perspective
 * registered under the advisor's perspective id and records what its layout does to a proxied
 * IPageLayout. The other two point the launcher ini at a temporary file or directory, set the
 * available-memory preference, and call MemoryPreferenceChecker to see whether the -Xmx line is
 * rewritten or the failed write is reported.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.perspectives.ConfigurablePerspective;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/**
 * The start's memory check against the launcher ini, and the initial perspective.
 */
public class StartTest {

	@Test
	public void initialPerspectivePutsTheDeviceTreeLeftOfTheEditors() throws Exception {
		String cls = null;
		// The registry is shared by every test in the JVM, so the org.eclipse.ui perspectives
		// point is contributed only when no earlier call added it; without the point, plugin.xml's
		// extensions to it would not be returned below.
		if (TestSupport.registry(null, null).getExtensionPoint("org.eclipse.ui.perspectives") == null) {
			TestSupport.registry("org.eclipse.ui", "<plugin><extension-point id=\"perspectives\" name=\"p\"/></plugin>");
		}
		for (IConfigurationElement e : TestSupport.registry(null, null).getConfigurationElementsFor("org.eclipse.ui.perspectives")) {
			if (ApplicationWorkbenchAdvisor.PERSPECTIVE_ID.equals(e.getAttribute("id"))) {
				cls = e.getAttribute("class");
			}
		}
		assertEquals(ConfigurablePerspective.class.getName(), cls);
		final List<List<Object>> views = new ArrayList<List<Object>>();
		// The proxy records the argument array of every addView call and answers getEditorArea
		// with the editor area id; every other method gets null.
		IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPageLayout.class },
				(p, m, a) -> {
					if (m.getName().equals("addView")) views.add(Arrays.asList(a));
					return m.getName().equals("getEditorArea") ? IPageLayout.ID_EDITOR_AREA : null;
				});
		new ConfigurablePerspective().createInitialLayout(layout);
		// The first addView must place the tree view LEFT of the editor area, taking a quarter
		// (.25f) of the space; the expected list is compared element by element with the recorded
		// arguments.
		assertEquals(Arrays.asList("com.tallarix.rice.dashboardsuite.views.RossProductTreeView", IPageLayout.LEFT, .25f,
				IPageLayout.ID_EDITOR_AREA), views.get(0));
	}

	@Test
	public void memoryPreferenceIsWrittenToTheIni() throws Exception {
		File ini = File.createTempFile("dash", ".ini");
		// The file starts at 1024m, and a preference of 3 must become -Xmx3g; the true result
		// means the checker changed the ini.
		Files.write(ini.toPath(), "-vmargs\n-Xmx1024m\n".getBytes());
		TestSupport.useIni(ini);
		TestSupport.prefs().setValue("availableMemory", 3);
		assertTrue(MemoryPreferenceChecker.checkIniAndPreferences());
		assertEquals(Arrays.asList("-vmargs", "-Xmx3g"), Files.readAllLines(ini.toPath()));
		// in line now: nothing to change
		assertFalse(MemoryPreferenceChecker.checkIniAndPreferences());
	}

	@Test
	public void failedIniWriteIsReported() throws Exception {
		// a directory in place of the ini: it reads as empty and cannot be written
		File ini = Files.createTempDirectory("dash").resolve("x.ini").toFile();
		ini.mkdir();
		TestSupport.useIni(ini);
		TestSupport.prefs().setValue("availableMemory", 2);
		// A directory cannot be written, so the check reports no change and the failure flag goes
		// false.
		assertFalse(MemoryPreferenceChecker.checkIniAndPreferences());
		assertFalse(MemoryPreferenceChecker.didIniUpdateSucceed());
		// The flag is static, so it is set back to true here to keep later tests from seeing this
		// failure.
		MemoryPreferenceChecker.setIniUpdateSucceed(true);
	}
}
