/*
 * Builds a workbench preference page whose controls cover large fonts, panel unloading, theme, a
 * memory allocation slider shown only on 64-bit platforms, and state autosave. It moves their
 * values between the plugin preference store and the widgets. Both init and createContents call
 * loadPrefs, which skips any control that does not exist yet, so the store is fetched first and
 * the widgets are filled once they are built. Apply and OK write each present control back through
 * savePrefs; restartPrompt then compares the font, theme and memory values with baselines recorded
 * at load time. A difference leads to a restart offer, or a plain notice on Linux, and the
 * baselines are moved forward so the same change is not reported twice.
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.util.IniManager;
import com.sun.jna.Platform;
import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkbenchPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private IPreferenceStore preferences;
	private Button autosaveCheckbox;
	private Button largeFontsCheckbox;
	/**
	 * Baselines for the restart check: checkForRestart compares the current widgets against these
	 * and overwrites them when they differ.
	 */
	private boolean previousValueLargeFonts;
	private int previousValueLNF;

	/**
	 * Baseline for the memory slider, set in loadMemoryAllocationPrefs and restored to the slider
	 * when the configuration write fails.
	 */
	private int previousMemoryAllocation;
	private Button unloadCheckbox;
	/**
	 * The theme is saved as an index into this array, not as its name. Index 0 (Aura) is therefore
	 * the default, and reordering the entries would change what already saved values mean.
	 */
	private String lnfModeChoices[] = { "Aura", "Classic" };
	private Combo lnfModeDropdown;
	/**
	 * Both stay null when createContents skips the memory row on 32-bit platforms. Each use of the
	 * slider is guarded by a null check, and the label is touched only after that check passes.
	 */
	private Scale memoryAllocationSlider = null;
	private Label memoryAllocationLabel = null;

	/**
	 * Lower bound of the memory slider in GB, and the value that performDefaults restores.
	 */
	private static final int MINIMUM_MEMORY_GB = 1;
	private static Logger cat = LoggerFactory.getLogger(IniManager.class);

	public WorkbenchPreferencePage() {
		super();
	}

	public WorkbenchPreferencePage(String title) {
		super(title);
	}

	public WorkbenchPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected void performDefaults() {
		// Set the default settings. Note that these are just the defaults before they become saved settings.
		if (largeFontsCheckbox != null) {
			largeFontsCheckbox.setSelection(false);
		}
		if (unloadCheckbox != null) {
			// Panel unloading defaults to on, the same result loadPrefs gives when the key is
			// missing.
			unloadCheckbox.setSelection(true);
		}
		if (lnfModeDropdown != null) {
			// The items are set again before index 0 is selected.
			lnfModeDropdown.setItems(lnfModeChoices);
			lnfModeDropdown.select(0);
		}
		if (memoryAllocationSlider != null) {
			memoryAllocationSlider.setSelection(MINIMUM_MEMORY_GB); // set selection to 1. 
			// The caption is set by hand because a programmatic setSelection sends no Selection
			// event, so the slider listener would not update it.
			memoryAllocationLabel.setText("1 GB");
		}
		super.performDefaults();

	}

	/**
	 * The workbench calls this before createContents, when no control exists yet. Here loadPrefs
	 * therefore only resolves the store, and every widget branch is skipped by its null check.
	 */
	public void init(IWorkbench workbench) {
		loadPrefs();
	}

	public void loadPrefs() {
		// The store is resolved lazily here and in savePrefs, so whichever runs first sets the
		// field.
		if (preferences == null)
			preferences = Activator.getDefault().getPreferenceStore();
		if (preferences != null) {
			if (largeFontsCheckbox != null) {
				if (preferences.contains(Activator.PROP_BIG_FONTS)) {
					// Font size is kept as the text "big" or "normal"; any other stored text, or a
					// missing key, leaves the box unchecked.
					largeFontsCheckbox.setSelection("big".equals(preferences.getString(Activator.PROP_BIG_FONTS)));			
				} else {
					largeFontsCheckbox.setSelection(false);
				}
			}
			// autosave
			if (autosaveCheckbox != null) {
				autosaveCheckbox.setSelection(preferences.getBoolean(Activator.PROP_AUTO_SAVE_APP_STATE));
			}
			if (unloadCheckbox != null) {
				if (preferences.contains(Activator.PROP_UNLOAD_ENABLED)) {
					// Stored as the text "true" or "false", not as a boolean. Only the exact text
					// "true" selects the box, and a missing key counts as enabled.
					unloadCheckbox.setSelection("true".equals(preferences.getString(Activator.PROP_UNLOAD_ENABLED)));	
				} else {
					unloadCheckbox.setSelection(true);
				}
			}
			if (lnfModeDropdown != null) {
				loadLNFprefs();
			}
			if (memoryAllocationSlider != null) {
				loadMemoryAllocationPrefs();
			}
		}
		// remember the loaded value to detect changes that need a restart
		if (largeFontsCheckbox != null) {
			// Only the font baseline is captured here; the theme and memory baselines are set
			// inside their own load helpers.
			previousValueLargeFonts = largeFontsCheckbox.getSelection();
		}
	}

	public void savePrefs() {
		if (preferences == null)
			preferences = Activator.getDefault().getPreferenceStore();


		if (largeFontsCheckbox != null) {
			preferences.setValue(Activator.PROP_BIG_FONTS,
					largeFontsCheckbox.getSelection() ? "big" : "normal");
		}

		if (autosaveCheckbox != null) {
			// store the autosave preference and mark the state for saving
			preferences.setValue(Activator.PROP_AUTO_SAVE_APP_STATE,
							autosaveCheckbox.getSelection());
			WorkbenchStateSaver.getSingleton().markSaveNeeded();
		}
		if (unloadCheckbox != null) {
			preferences.setValue(Activator.PROP_UNLOAD_ENABLED,
					unloadCheckbox.getSelection() ? "true" : "false");
		}
		if (lnfModeDropdown != null) {
			preferences.setValue(Activator.PROP_LNF_MODE,
					lnfModeDropdown.getSelectionIndex());
		}
		
		if (memoryAllocationSlider != null) {
			// Memory goes to MemoryPreferenceChecker instead of this store.
			// checkForMemoryAllocationRestart later asks it whether that write succeeded.
			MemoryPreferenceChecker.saveMemoryAllocation(memoryAllocationSlider.getSelection());
		}
		
		// A write failure is logged and shown; the values remain in the in-memory store.
		if (preferences instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) preferences).save();
			} catch (IOException e) {
				cat.error("Unable to save the preferences", e);
				MessageDialog.openError(getShell(), "Failed to save preferences", "Unable to save the preferences: " + e.getMessage());
			}
		}
	}

	private void loadLNFprefs() {
		if (preferences.contains(Activator.PROP_LNF_MODE)) {
			lnfModeDropdown.select(preferences.getInt(Activator.PROP_LNF_MODE));
		} else {
			lnfModeDropdown.select(0);
		}
		// The baseline is read back from the combo, not from the stored int, so it matches exactly
		// what checkForRestart will compare against.
		previousValueLNF = lnfModeDropdown.getSelectionIndex();
	}
	
	private void loadMemoryAllocationPrefs() {
		if (preferences.contains(Activator.PROP_MEMORY_ALLOCATION)) {
			int memoryAllocation = preferences.getInt(Activator.PROP_MEMORY_ALLOCATION);
			memoryAllocationSlider.setSelection(memoryAllocation);
			// A stored value is shown as is. The caption is set manually, for the same
			// missing-event reason as in performDefaults.
			memoryAllocationLabel.setText(memoryAllocation + " GB");
		} else {
			// With no saved value, the slider falls back to its minimum, which is 1 GB after
			// setMemoryAllocationBounds.
			memoryAllocationSlider.setSelection(memoryAllocationSlider.getMinimum());
			memoryAllocationLabel.setText(memoryAllocationSlider.getMinimum() + " GB");	
		}
		previousMemoryAllocation = memoryAllocationSlider.getSelection();
	}
	
	private void setMemoryAllocationBounds() {
		memoryAllocationSlider.setMinimum(MINIMUM_MEMORY_GB);
		// The cast to the com.sun.management interface gives access to the total physical memory
		// size in bytes.
		OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		double physicalMemory = operatingSystemMXBean.getTotalPhysicalMemorySize();
		physicalMemory /= 1024; // KB 
		physicalMemory /= 1024; // MB
		physicalMemory /= 1024; // GB
		// The maximum is half the physical memory, rounded up to whole GB before halving. The int
		// cast applies before the division, so the halving is integer division. Example: 16 GiB is
		// 17179869184 bytes, /1024³ = 16.0, ceil 16, /2 = 8, so the slider runs 1..8; 7.6 GB gives
		// ceil 8, /2 = 4; 3 GB gives 3/2 = 1.
		memoryAllocationSlider.setMaximum((int) Math.ceil(physicalMemory) / 2);

	}

	protected Control createContents(Composite parent) {

		Composite prefComposite = new Composite(parent, SWT.NONE);
		// Two columns: a right-aligned caption in column one and its control in column two.
		GridLayout gl = new GridLayout(2, false);
		prefComposite.setLayout(gl);
		// layout the view
		Label label = new Label(prefComposite, SWT.NONE);
		label.setText("Font Size:");
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1,
				1));
		largeFontsCheckbox = new Button(prefComposite, SWT.CHECK);
		largeFontsCheckbox.setText("Use large fonts where possible");
		largeFontsCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true,
				false, 1, 1));
		// add a spacer to this one because it is "restart dependant"
		label = new Label(prefComposite, SWT.NONE);
		// The empty cell fills column one, so the "(Requires restart)" note lands in column two
		// under the checkbox.
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1,
				1));
		label = new Label(prefComposite, SWT.NONE);
		label.setText("(Requires restart)");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1,
				1));
		

		Label unloadLabel = new Label(prefComposite, SWT.NONE);
		unloadLabel.setText("Unload Panels:");
		unloadLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false,
				false, 1, 1));
		unloadCheckbox = new Button(prefComposite, SWT.CHECK);
		unloadCheckbox
				.setText("Unload panels from memory when memory is low");
		unloadCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true,
				false, 1, 1));

		// lnf preference
		Label layoutModeLabel = new Label(prefComposite, SWT.NONE);
		layoutModeLabel.setText("Theme:");
		layoutModeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false,
				false, 1, 1));
		// READ_ONLY limits the user to the listed entries, which keeps the saved index inside the
		// array.
		lnfModeDropdown = new Combo(prefComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		lnfModeDropdown.setItems(lnfModeChoices);
		lnfModeDropdown.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true,
				false, 1, 1));
		// add a spacer to this one because it is "restart dependant"
		label = new Label(prefComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1,
				1));
		label = new Label(prefComposite, SWT.NONE);
		label.setText("(Requires restart)");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1,
				1));

		// memory slider
		if (Platform.is64Bit()) {
			
			// The memory row, and with it the slider and its caption, is created only on a 64-bit
			// platform as reported by JNA.
			label = new Label(prefComposite, SWT.NONE);
			label.setText("Memory Allocation:");
			label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
						
			Composite memoryAllocationComposite = new Composite(prefComposite, SWT.NONE);
			memoryAllocationComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			GridLayout subGl = new GridLayout(2,false);
			subGl.verticalSpacing = 0;
			memoryAllocationComposite.setLayout(subGl);
			
			memoryAllocationSlider = new Scale(memoryAllocationComposite, SWT.HORIZONTAL);
			memoryAllocationSlider.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
			memoryAllocationSlider.setPageIncrement(1);
			memoryAllocationSlider.setIncrement(1);
			
			// Bounds must be set before the tick labels below read getMinimum and getMaximum.
			setMemoryAllocationBounds();
			
			memoryAllocationLabel = new Label(memoryAllocationComposite, SWT.NONE);
			memoryAllocationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true ,false));
									
			
			// The tick row sits under the slider in the inner two-column grid and shows the
			// minimum at left and the maximum at right.
			Composite tickComposite = new Composite(memoryAllocationComposite, SWT.NONE);
			tickComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			GridLayout tickGl = new GridLayout(2,false);
			tickGl.verticalSpacing = 0;
			tickComposite.setLayout(tickGl);

			// set text font to be smaller
			label = new Label(tickComposite, SWT.NONE);
			FontData fd = label.getFont().getFontData()[0];
			fd.setHeight(8);
			// Each tick label gets its own 8-point font, disposed together with the label because
			// an SWT Font holds an operating system resource that is not freed automatically.
			Font minFont = new Font(label.getDisplay(), fd);
			label.setFont(minFont);
			label.addDisposeListener(e -> minFont.dispose());
			label.setText(memoryAllocationSlider.getMinimum() + " GB");
			label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false , false));
					
			
			label = new Label(tickComposite, SWT.NONE);
			fd = label.getFont().getFontData()[0];
			fd.setHeight(8);
			Font maxFont = new Font(label.getDisplay(), fd);
			label.setFont(maxFont);
			label.addDisposeListener(e -> maxFont.dispose());
			label.setText(memoryAllocationSlider.getMaximum() + " GB");
			label.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true ,false));
			
			
			label = new Label(prefComposite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1,
					1));
			label = new Label(prefComposite, SWT.NONE);
			label.setText("(Requires restart)");
			label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1,
					1));
					
			memoryAllocationSlider.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Keeps the GB caption in step while the user drags, since the caption is not
					// tied to the slider in any other way.
					memoryAllocationLabel.setText(memoryAllocationSlider.getSelection() + " GB");
					memoryAllocationSlider.setSelection(memoryAllocationSlider.getSelection());
				}
			});
			
		}
		
		
		// add auto save checkbox
		label = new Label(prefComposite, SWT.NONE);
		label.setText("Automatically Save State:");
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1,
				1));
		autosaveCheckbox = new Button(prefComposite, SWT.CHECK);
		autosaveCheckbox
				.setText("Continually save changes to application state as it changes");
		autosaveCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true,
				false, 1, 1));

		// Setting the values of these controls
		loadPrefs();

		return prefComposite;
	}

	protected void restartPrompt() {
		// Returns early when createContents has not built the controls. On 64-bit the slider must
		// also exist before any comparison is made.
		if (largeFontsCheckbox == null || lnfModeDropdown == null) {
			return;
		} else if (Platform.is64Bit() && memoryAllocationSlider == null) {
			return;
		}
		if (checkForRestart()) {
			// prompt user
			String os = System.getProperty("os.name").toLowerCase();
			if (os.contains("linux")) {
				// Cannot restart on linux.
				MessageBox dialog = new MessageBox(largeFontsCheckbox
						.getShell(), SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText("Restart Required");
				dialog
						.setMessage("This change requires you to restart DashBoard for it to take effect.");
				dialog.open();
			} else {
				handleRestart();
			}
		}
	}

	private boolean checkForRestart() {
		// Each check runs even after an earlier one has set restart, so every changed baseline is
		// moved forward. A second Apply with no new change then returns false.
		boolean restart = false;
		if (largeFontsCheckbox != null) {
			if (largeFontsCheckbox.getSelection() != previousValueLargeFonts) {
				// restart required, prompt user
				previousValueLargeFonts = largeFontsCheckbox.getSelection();
				restart = true;
			}
		}

		if (lnfModeDropdown != null) {
			if (lnfModeDropdown.getSelectionIndex() != previousValueLNF) {
				// restart required, prompt user
				previousValueLNF = lnfModeDropdown.getSelectionIndex();
				restart = true;
			}
		}

		if (Platform.is64Bit()) {
			if (checkForMemoryAllocationRestart()) {
				restart = true;
			}
		}
		return restart;
	}

	private boolean checkForMemoryAllocationRestart() {
		boolean restart = false;
		if (memoryAllocationSlider != null) {
			if (memoryAllocationSlider.getSelection() != previousMemoryAllocation) {
				// Read after savePrefs has called saveMemoryAllocation in the same Apply or OK. On
				// failure the slider and caption revert to the baseline and the flag is cleared
				// for the next try. The memory change then does not ask for a restart, though a
				// font or theme change still can.
				if (!MemoryPreferenceChecker.didIniUpdateSucceed()) {
					showFailedToWriteConfiguration();
					memoryAllocationSlider.setSelection(previousMemoryAllocation);
					memoryAllocationLabel.setText(previousMemoryAllocation + " GB");	
					
					MemoryPreferenceChecker.setIniUpdateSucceed(true); // reset this boolean after the error has been resolved
					return false;
				}
				previousMemoryAllocation = memoryAllocationSlider.getSelection();
				restart = true;
			}
		}
		return restart;
	}

	private void handleRestart() {
		// The dialog is parented to the checkbox shell, so both controls must still be alive.
		if (lnfModeDropdown == null || lnfModeDropdown.isDisposed()) {
			return;
		} else if (largeFontsCheckbox == null || largeFontsCheckbox.isDisposed()) {
			return;
		}
		MessageBox dialog = new MessageBox(largeFontsCheckbox.getShell(),
				SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
		dialog.setText("Restart Required");
		dialog
				.setMessage("This change requires DashBoard to restart.\nWould you like to restart now?");
		if (dialog.open() == SWT.YES) {
			// The restart is queued with asyncExec, so it runs on the UI thread after the current
			// Apply or OK handling returns, not inside it.
			Display.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformUI.getWorkbench().restart();
				}
			});
		}
	}

	@Override
	protected void performApply() {
		// Saving comes before restartPrompt, so the memory write status that prompt checks is
		// current.
		savePrefs();
		super.performApply();
		restartPrompt();
	}

	/**
	 * Always returns true, so the dialog closes even when saving the store failed and only an
	 * error was shown.
	 */
	public boolean performOk() {
		savePrefs();
		restartPrompt();
		return true;
	}

	private void showFailedToWriteConfiguration() {
		// Callers reach this only through restartPrompt, which has already checked that the font
		// checkbox exists.
		MessageBox dialog = new MessageBox(largeFontsCheckbox
				.getShell(), SWT.ICON_INFORMATION | SWT.OK);
		// TODO: at the moment this provides a generic error.
		// Notify the user the proper reason on why they can't make changes.
		dialog.setText("Failed to save configuration");
		dialog
				.setMessage("Unable to write to the configuration file. Reverting to the previous value. To save changes, elevate the user permissions to allow write access.");
		dialog.open();
	}


}
