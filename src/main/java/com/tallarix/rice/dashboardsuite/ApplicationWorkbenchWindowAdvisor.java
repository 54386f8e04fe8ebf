/*
 * Each advisor records itself in a static map keyed by its window, so getDefault can find it from
 * that window until postWindowClose drops the entry together with the window's part stack in the
 * Activator. After the window is created, a part listener passes each activation and each closed
 * part to that window's part stack. After the window opens, a PanelManager is built for it and a
 * restart notice may be shown. The nested action bar advisor builds its actions in makeActions,
 * which fillMenuBar then places into the File and Window menus.
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.actions.OpenFileAction;
import com.tallarix.rice.dashboardsuite.actions.ShowNewWizardContributionItem;
import com.tallarix.rice.dashboardsuite.actions.ShowViewContributionItem;
import com.tallarix.rice.dashboardsuite.handlers.FullScreenHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;

/**
 * Window advisor of the DashBoard windows: the menus, the active part stack, the panel manager,
 * full screen and the restart warning after a memory change.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	/**
	 * Shared by all windows: an entry lives from the constructor until postWindowClose, so
	 * getDefault returns null for a window outside that span.
	 */
	private static Map<IWorkbenchWindow, ApplicationWorkbenchWindowAdvisor> advisors = new HashMap<IWorkbenchWindow, ApplicationWorkbenchWindowAdvisor>();

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		advisors.put(configurer.getWindow(), this);
	}

	/**
	 * @return the advisor of the given window, or null
	 */
	public static ApplicationWorkbenchWindowAdvisor getDefault(IWorkbenchWindow window) {
		return advisors.get(window);
	}

	@Override
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	@Override
	public void preWindowOpen() {
		getWindowConfigurer().setTitle("DashBoard");
	}

	/**
	 * Keeps the window's part stack in the order the parts were last active.
	 */
	@Override
	public void postWindowCreate() {
		final IWorkbenchWindow window = getWindowConfigurer().getWindow();
		// Only activation and closing matter here: an activated part is pushed onto this window's
		// stack and a closed part is removed from it; the other three events are ignored.
		window.getPartService().addPartListener(new IPartListener() {
			public void partActivated(IWorkbenchPart part) {
				Activator.getDefault().getPartStack(window).pushPart(part);
			}

			public void partClosed(IWorkbenchPart part) {
				Activator.getDefault().getPartStack(window).partDisposed(part);
			}

			public void partBroughtToTop(IWorkbenchPart part) {}

			public void partDeactivated(IWorkbenchPart part) {}

			public void partOpened(IWorkbenchPart part) {}
		});
	}

	@Override
	public void postWindowOpen() {
		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		// Built after the window is open; this advisor keeps no reference to it.
		new PanelManager(window);
		if (MemoryPreferenceChecker.getDisplayRestartWarning()) {
			// The window's shell is the dialog's parent, which is why this runs only once the
			// window is open.
			MessageDialog.openInformation(window.getShell(), "Restart Required",
					"The memory allocation has changed. This change requires you to restart DashBoard for it to take effect.");
		}
	}

	@Override
	public void postWindowClose() {
		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		// Both per-window records are dropped here, so a closed window is no longer referenced by
		// the Activator or by the static map.
		Activator.getDefault().removePartStack(window);
		advisors.remove(window);
	}

	/**
	 * Sets the window full screen or back, and the full screen command state that shows the check
	 * mark.
	 */
	public void setFullScreen(IWorkbenchWindow window, boolean fullScreen) {
		window.getShell().setFullScreen(fullScreen);
		// The shell changes first, then the toggle state of the full screen command is set to the
		// same Boolean, so the menu check mark follows the real window state.
		ICommandService service = window.getService(ICommandService.class);
		service.getCommand(FullScreenHandler.COMMAND_ID).getState(FullScreenHandler.STATE_ID).setValue(Boolean.valueOf(fullScreen));
		// A null filter refreshes every UI element of the command, not only those of one window.
		service.refreshElements(FullScreenHandler.COMMAND_ID, null);
	}

	/**
	 * The File and Window menus. The full screen and lock screen commands join the Window menu
	 * from plugin.xml.
	 */
	private static class ApplicationActionBarAdvisor extends ActionBarAdvisor {

		/**
		 * Kept from makeActions because fillMenuBar needs the window for the New and Show View
		 * contribution items.
		 */
		private IWorkbenchWindow window;
		private IAction openFileAction;
		private IAction saveAction;
		private IAction saveAsAction;
		private IAction quitAction;
		private IAction preferencesAction;

		public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void makeActions(IWorkbenchWindow window) {
			this.window = window;
			openFileAction = new OpenFileAction(window);
			// Registered actions are known to the action bar advisor, which also disposes them
			// with the window.
			register(saveAction = ActionFactory.SAVE.create(window));
			register(saveAsAction = ActionFactory.SAVE_AS.create(window));
			register(quitAction = ActionFactory.QUIT.create(window));
			register(preferencesAction = ActionFactory.PREFERENCES.create(window));
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			// The standard menu ids let contributions from plugin.xml find these menus.
			MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
			MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId());
			newMenu.add(new ShowNewWizardContributionItem(window));
			fileMenu.add(newMenu);
			fileMenu.add(openFileAction);
			fileMenu.add(new Separator());
			fileMenu.add(saveAction);
			fileMenu.add(saveAsAction);
			fileMenu.add(new Separator());
			fileMenu.add(quitAction);

			MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
			MenuManager showViewMenu = new MenuManager("Show &View");
			showViewMenu.add(new ShowViewContributionItem(window));
			windowMenu.add(showViewMenu);
			// Contributed items land at this marker, between Show View and the separator above
			// Preferences.
			windowMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			windowMenu.add(new Separator());
			windowMenu.add(preferencesAction);

			// File comes first, then Window, in the order they are added.
			menuBar.add(fileMenu);
			menuBar.add(windowMenu);
		}
	}
}
