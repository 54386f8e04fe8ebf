/*
 * Checks that ApplicationPropertyService filters change events by listener and mirrors properties
 * into the system properties, and that AbstractSaveAsHelper shows an error when saving fails. The
 * save test injects a chosen file through a reflected IFileChooser proxy and makes the file save
 * throw. While doSaveAs runs, it polls the SWT shells on a timer and closes the one titled Error.
 */
package com.tallarix.rice.dashboardsuite.util.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.util.AbstractSaveAsHelper;
import com.tallarix.swingbean.chooser.IFileChooser;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The application property service mirrors properties into the system properties and tells
 * a listener only the changes of the names it asks for; the save-as helper shows a failed save.
 */
public class ApplicationPropertyServiceTest {

	@Test
	public void namedListenerToldOfItsChangesOnly() {
		final List<String> told = new ArrayList<String>();
		IApplicationPropertyService service = new ApplicationPropertyService();
		// The listener names only test.prop.a through getPropertyNames, so the change to
		// test.prop.b must not reach it.
		service.addPropertyChangeListener(new IApplicationPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				told.add(evt.getPropertyName() + "=" + evt.getNewValue());
			}
			public String[] getPropertyNames() {
				return new String[] { "test.prop.a" };
			}
		});
		service.setProperty("test.prop.a", "1");
		service.setProperty("test.prop.b", "2");
		// Setting a to the value it already has fires no event; clearing it to null fires one with
		// a null new value.
		service.setProperty("test.prop.a", "1");
		service.setProperty("test.prop.a", null);
		assertEquals("[test.prop.a=1, test.prop.a=null]", told.toString());
		assertEquals("2", System.getProperty("test.prop.b"));
		// A null value is mirrored as an empty string; the system property is not removed.
		assertEquals("", System.getProperty("test.prop.a"));
	}

	@Test
	public void saveAsHelperShowsAFailedSave() throws Exception {
		// Only doSaveAs with arguments matters; the other overrides give the helper fixed answers
		// and an empty prompt.
		AbstractSaveAsHelper helper = new AbstractSaveAsHelper() {
			protected void promptForFile() { }
			protected String getCurrentExt() { return ".ed"; }
			protected String[] getFileTypeNames() { return new String[0]; }
			protected String[] getFileTypeExts() { return new String[0]; }
			protected String getDisplayName() { return "Show"; }
			public void doSaveAs(File file, Map<String, Object> props, IProgressMonitor mon) {
				throw new IllegalStateException("disk full");
			}
		};
		// the file the user picked
		Field chosen = AbstractSaveAsHelper.class.getDeclaredField("fileDialogOptions");
		chosen.setAccessible(true);
		// The proxy answers getSelectedFile with show.ed and null for every other method.
		chosen.set(helper, Proxy.newProxyInstance(IFileChooser.class.getClassLoader(), new Class<?>[] { IFileChooser.class },
				(p, m, a) -> "getSelectedFile".equals(m.getName()) ? new File("show.ed") : null));
		final Display display = Display.getDefault();
		final boolean[] shown = new boolean[1];
		// Scheduled before doSaveAs so the check runs from the event loop while the error dialog
		// is open. It retries every 50 ms up to 100 more times, about five seconds, and closes the
		// dialog once found.
		display.timerExec(50, new Runnable() {
			int tries;
			public void run() {
				for (Shell s : display.getShells()) {
					if ("Error".equals(s.getText())) {
						shown[0] = true;
						s.close();
						return;
					}
				}
				if (tries++ < 100) display.timerExec(50, this);
			}
		});
		helper.doSaveAs();
		// shown is set only when a shell titled Error appeared.
		assertTrue(shown[0]);
	}
}
