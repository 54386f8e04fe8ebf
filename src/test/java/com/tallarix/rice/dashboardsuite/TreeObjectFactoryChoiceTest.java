/*
 * Tests which factory CSTreeObjectFactoriesRegistry picks for given connection settings, using the
 * factories from plugin.xml plus a test contribution to its extension point. Every test factory
 * requires a t-rule setting equal to the first three characters of its id, so each group (ov1,
 * ov2, cmp) is eligible only for settings naming it. The checks cover plugin.xml's own factories,
 * overrides declared before and after the overridden factory, and the greater, less, csv and regex
 * compare kinds.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.editor.tree.OpenEditorTreeNodeFactory;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.unknown.UnknownProductNodeFactory;
import com.tallarix.rice.dashboardsuite.util.CSTreeObjectFactoriesRegistry;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * The factory CSTreeObjectFactoriesRegistry picks for settings, from plugin.xml and a test
 * contribution (priority, overrides both ways, the compare kinds).
 */
public class TreeObjectFactoryChoiceTest {

	/**
	 * The factories return null tree objects, since only the class of the chosen factory is
	 * checked; B extends A, so both implement the interface.
	 */
	public static class A implements ICSTreeObjectFactory {
		public TreeObject getTreeObject(ConnectionSettings settings) { return null; }
	}

	public static class B extends A {
	}

	/**
	 * For example, factory("ov1.high", "A", "5", null, "") yields id ov1.high, class
	 * TreeObjectFactoryChoiceTest$A (the binary nested name), priority 5 and a required t-rule of
	 * ov1.
	 */
	private static String factory(String id, String cls, String prio, String overrides, String attributes) {
		return "<factory id=\"" + id + "\" class=\"" + TreeObjectFactoryChoiceTest.class.getName() + "$" + cls
				+ "\" priority=\"" + prio + "\"" + (overrides == null ? "" : " overrides=\"" + overrides + "\"")
				+ "><attributes><attribute name=\"t-rule\" value=\"" + id.substring(0, 3) + "\" required=\"true\"/>"
				+ attributes + "</attributes></factory>";
	}

	/**
	 * Arguments alternate name and value; an odd count fails with an index out of bounds.
	 */
	private static Class<?> choice(String... settings) throws Exception {
		ConnectionSettings cs = new ConnectionSettings();
		for (int i = 0; i < settings.length; i += 2) {
			cs.setPersistentSetting(settings[i], settings[i + 1]);
		}
		return CSTreeObjectFactoriesRegistry.getDefault().getTreeObjectFactory(cs).getClass();
	}

	@Test
	public void choosesByPriorityOverridesAndCompare() throws Exception {
		// ov1.low comes after ov1.high and overrides it through a list with spaces and an unknown
		// id; ov2.low comes before ov2.high and overrides it; both overriders have the lower
		// priority.
		TestSupport.registry("factorychoice.test", "<plugin><extension point=\"com.tallarix.rice.dashboardsuite.CSTreeObjectFactories\">"
				+ factory("ov1.high", "A", "5", null, "") + factory("ov1.low", "B", "3", "x , ov1.high", "")
				+ factory("ov2.low", "B", "3", "ov2.high", "") + factory("ov2.high", "A", "5", null, "")
				+ factory("cmp", "A", "1", null, "<attribute name=\"g\" compare=\"greater\" value=\"5\"/>"
						+ "<attribute name=\"l\" compare=\"less\" value=\"2\"/><attribute name=\"c\" compare=\"csv\" value=\"a,b\"/>"
						+ "<attribute name=\"r\" compare=\"regex\" value=\"x\\d+\"/>")
				+ "</extension></plugin>");
		// Waits until the job manager is idle, so any job started by the new contribution has
		// finished before the lookups.
		while (!Job.getJobManager().isIdle()) {
			Thread.sleep(10);
		}
		// Settings no contributed factory matches fall to plugin.xml's UnknownProductNodeFactory;
		// an editor-link equipment type selects OpenEditorTreeNodeFactory.
		assertEquals(UnknownProductNodeFactory.class, choice("node-id", "n1"));
		assertEquals(OpenEditorTreeNodeFactory.class, choice("node-id", "n1", "equipmentType", "editor-link"));
		// a later element overriding the winner wins with a lower priority; a winner's overrides drop a later one
		assertEquals(B.class, choice("t-rule", "ov1"));
		assertEquals(B.class, choice("t-rule", "ov2"));
		// Each compare passes here: the rule value 5 is greater than 4, 2 is less than 3, b is an
		// item of a,b, and x12 wholly matches x\d+.
		assertEquals(A.class, choice("t-rule", "cmp", "g", "4", "l", "3", "c", "b", "r", "x12"));
		// Each of these sets one compared attribute to a value on the failing side (6 against
		// greater 5, 1 against less 2, ab as no item of a,b, x12y not wholly matching x\d+), and
		// the lookup falls back to UnknownProductNodeFactory.
		assertEquals(UnknownProductNodeFactory.class, choice("t-rule", "cmp", "g", "6"));
		assertEquals(UnknownProductNodeFactory.class, choice("t-rule", "cmp", "l", "1"));
		assertEquals(UnknownProductNodeFactory.class, choice("t-rule", "cmp", "c", "ab"));
		assertEquals(UnknownProductNodeFactory.class, choice("t-rule", "cmp", "r", "x12y"));
	}
}
