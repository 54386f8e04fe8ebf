/*
 * Registers three handlers for the extension tst across two extensions and checks which one the
 * registry returns. Handler a is plain, c overrides a, and b overrides c. The winner must be a
 * Second, which is c's class, so b's override of c does not take effect. Lookup is case-sensitive,
 * so "TST" finds nothing.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.util.FileExtensionHandlerRegistry;
import com.tallarix.rice.dashboardsuite.util.IFileExtensionHandler;

import org.junit.Test;

/**
 * The handler registered for a file's extension under FileExtensionHandler is the one that
 * opens it; a later registration replaces it only when it names it in "overrides".
 */
public class OpenFilesTest {

	/**
	 * Public static nested classes, so the registry can make them from the names cls$First and
	 * cls$Second.
	 */
	public static class First implements IFileExtensionHandler {
		public boolean openFile(String filePath) { return true; }
	}

	public static class Second extends First {}

	@Test
	public void handlerIsChosenByExtension() throws Exception {
		String ep = "<extension point=\"com.tallarix.rice.dashboardsuite.FileExtensionHandler\">";
		String cls = OpenFilesTest.class.getName();
		TestSupport.registry("openfiles.test", "<plugin>" + ep
				+ "<handler id=\"a\" extension=\"tst\" name=\"Test\" class=\"" + cls + "$First\"/></extension>" + ep
				+ "<handler id=\"b\" extension=\"tst\" class=\"" + cls + "$First\" overrides=\"c\"/>"
				+ "<handler id=\"c\" extension=\"tst\" class=\"" + cls + "$Second\" overrides=\"a\"/></extension></plugin>");
		FileExtensionHandlerRegistry reg = FileExtensionHandlerRegistry.getDefault();
		assertArrayEquals(new String[] { "tst" }, reg.getExtensions());
		assertTrue(reg.getListener("tst") instanceof Second);
		assertNull(reg.getListener("TST"));
	}
}
