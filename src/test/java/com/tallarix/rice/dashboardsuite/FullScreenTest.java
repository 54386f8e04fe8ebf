/*
 * Builds a window, its command service and its configurer as recording proxies, makes the window
 * advisor on that configurer, and switches full screen on and off. The advisor must be found again
 * through getDefault for the window. It must also set the shell's full-screen flag, store the
 * toggle state on the command, and ask the command service to refresh elements for the command id.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.handlers.FullScreenHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.jface.commands.ToggleState;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.commands.ICommandService;
import org.junit.Test;

/**
 * Full screen through the window advisor sets the shell and the command state that gives
 * the menu item its check mark.
 */
public class FullScreenTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answer, final List<String> calls) {
		// hashCode and equals are answered by identity so that comparing proxies works. Every
		// other call is logged as the method name, plus ":" and the first argument if there is
		// one, and answered by answer. For example, refreshElements with the command id logs
		// "refreshElements:" followed by that id.
		return (T) Proxy.newProxyInstance(FullScreenTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getName().equals("hashCode")) return System.identityHashCode(p);
			if (m.getName().equals("equals")) return p == a[0];
			calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
			return answer.apply(m.getName());
		});
	}

	@Test
	public void fullScreenTogglesShellAndCheckState() {
		final Shell shell = new Shell(Display.getDefault());
		final Command command = new CommandManager().getCommand(FullScreenHandler.COMMAND_ID);
		// A fresh CommandManager gives an undefined command. The ToggleState added under the state
		// id holds the value the advisor sets and the asserts read.
		command.addState(FullScreenHandler.STATE_ID, new ToggleState());
		List<String> calls = new ArrayList<String>();
		final ICommandService service = proxy(ICommandService.class, n -> n.equals("getCommand") ? command : null, calls);
		final IWorkbenchWindow window = proxy(IWorkbenchWindow.class,
				n -> n.equals("getShell") ? shell : n.equals("getService") ? service : null, calls);
		IWorkbenchWindowConfigurer configurer = proxy(IWorkbenchWindowConfigurer.class,
				n -> n.equals("getWindow") ? window : null, calls);
		try {
			ApplicationWorkbenchWindowAdvisor advisor = new ApplicationWorkbenchWindowAdvisor(configurer);
			assertSame(advisor, ApplicationWorkbenchWindowAdvisor.getDefault(window));
			advisor.setFullScreen(window, true);
			assertTrue(shell.getFullScreen());
			assertEquals(Boolean.TRUE, command.getState(FullScreenHandler.STATE_ID).getValue());
			assertTrue(calls.contains("refreshElements:" + FullScreenHandler.COMMAND_ID));
			advisor.setFullScreen(window, false);
			assertFalse(shell.getFullScreen());
			assertEquals(Boolean.FALSE, command.getState(FullScreenHandler.STATE_ID).getValue());
		} finally {
			shell.dispose();
		}
	}
}
