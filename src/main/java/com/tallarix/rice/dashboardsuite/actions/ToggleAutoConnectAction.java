package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.fileaccess.stores.PreferenceStoreLocatorFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This action toggles autoconnect mode
 * 
 */
public class ToggleAutoConnectAction extends Action implements
		IObjectActionDelegate, IViewActionDelegate,
		IWorkbenchWindowActionDelegate {

	// the id of the action.
	public static final String ACTION_ID = "com.tallarix.rice.dashboardsuite.actions.ToggleAutoConnectInViewAction";

	// a reference to the stored user settings
	private IPreferenceStore prefStore;

	/**
	 * Creates a new action.
	 */
	public ToggleAutoConnectAction() {
		// try to fetch the pref store
		refreshPrefStore();
	}

	/**
	 * Creates a new check box action with a label and icon.
	 * 
	 * @param text The label of the action
	 */
	public ToggleAutoConnectAction(String text) {
		super(text, AS_CHECK_BOX);
		setImageDescriptor(Activator.getImageDescriptor("/icons/autoconnect.gif")); //$NON-NLS-1$

		// try to fetch the pref store
		refreshPrefStore();
	}

	/**
	 * Field initializers run before the constructor bodies, so this listener already exists when
	 * the constructors call refreshPrefStore.
	 */
	private IPropertyChangeListener pListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if ("autoConnect".equals(event.getProperty())) { //$NON-NLS-1$
				// refresh the UI
				refreshCheck();
			}
		}
	};

	/**
	 * Changes the current property store
	 * 
	 * @param prefStore
	 *            The new property store
	 */
	public void setPrefStore(IPreferenceStore prefStore) {
		// Detach from the previous store first so it stops driving this action's check state.
		if (this.prefStore != null) {
			this.prefStore.removePropertyChangeListener(this.pListener);
		}

		this.prefStore = prefStore;

		if (this.prefStore != null) {
			this.prefStore.addPropertyChangeListener(this.pListener);
		}
		// A null store leaves the check state unchanged.
		refreshCheck();
	}

	/**
	 * Refreshes the preference store cache
	 * 
	 */
	public void refreshPrefStore() {
		setPrefStore(PreferenceStoreLocatorFactory.getLocator().getUserPreferenceStore());
	}

	/**
	 * Refreshes the checkbox display
	 * 
	 */
	public void refreshCheck() {
		if (this.prefStore == null) {
			return;
		}
		// Until the user has chosen a value, auto-connect is shown as checked, so it defaults to
		// on.
		if (!this.prefStore.getBoolean("autoConnectPreferencesSet")) { //$NON-NLS-1$
			setChecked(true);
		} else {
			setChecked(this.prefStore.getBoolean("autoConnect")); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 * 
	 * Perform the action
	 */
	public void run() {
		// change the settings in the prefs store	
		if (prefStore != null) {
			prefStore.setValue("autoConnect", isChecked()); //$NON-NLS-1$
			// Records that the user has made a choice, so refreshCheck reads autoConnect from now
			// on.
			prefStore.setValue("autoConnectPreferencesSet", true); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 * 
	 * 
	 */
	public void dispose() {
		if(prefStore != null) {
			prefStore.removePropertyChangeListener(pListener);
		}
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Keeps the proxy action in step with this action's check state.
		action.setChecked(isChecked());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Copies the proxy's check state in, stores it, then copies the resulting state back to
		// the proxy.
		setChecked(action.isChecked());
		run();
		action.setChecked(isChecked());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		action.setChecked(isChecked());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}
}
