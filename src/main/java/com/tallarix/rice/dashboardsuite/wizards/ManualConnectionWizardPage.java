/*
 * Wizard page that finds a device's connection settings from a typed host name or IP address. Each
 * edit is checked against a host pattern, which turns the detect button on or off. A detection
 * runs under a cancellable progress dialog: the lookup future is polled off the UI thread, and the
 * result is passed back to the UI thread to fill a two-column attribute table. The page is
 * complete only while the text still equals the address that produced the stored settings, so
 * editing the address after a lookup withholds the settings until detection is run again.
 */
package com.tallarix.rice.dashboardsuite.wizards;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.manual.ManualAttributeLookup;
import com.tallarix.rice.dashboardsuite.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ManualConnectionWizardPage extends WizardPage	{
	private Text frameIPText;
	private TableViewer detectedSettingsTable;
	private Button fetchButton;
	/**
	 * The latest lookup result; it is valid only together with `lastIPUsed`.
	 */
	private ConnectionSettings settings;
	private String lastIPUsed = null;
	/**
	 * Creates the page.
	 */
	public ManualConnectionWizardPage() {
		super("wizardPage");
		setTitle("Manually Detect Device");
		setDescription("This wizard can be used to manually add supported devices "
				+ "that were not automatically detected by DashBoard.");

		setImageDescriptor(Activator.getImageDescriptor("icons/new-wizard-general.png")); //$NON-NLS-1$
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Three columns: label, text field and button on one row, with the table spanning all
		// three below.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.NULL);
		label.setText("&IP Address:");

		frameIPText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		frameIPText.setLayoutData(gd);
		frameIPText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Revalidates on every keystroke, which enables or disables the detect button and
				// updates page completeness.
				dialogChanged();
			}
		});
		frameIPText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter or Return in the field starts the same lookup as the detect button.
				if (e.character == '\n' || e.character=='\r') {
					doFetchConnectionSettings();
				}
			}
		});

		fetchButton = new Button(container, SWT.PUSH);
		fetchButton.setText("Detect Settings");
		fetchButton.setEnabled(false);
		fetchButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				frameIPText.setFocus();
				doFetchConnectionSettings();
			}
		});

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = false;
		fetchButton.setLayoutData(gd);
		
		detectedSettingsTable= new TableViewer(container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION) {
			// Packs every column after each new input, so the widths fit the new keys and values.
			protected void inputChanged(Object input, Object oldInput) {
				super.inputChanged(input, oldInput);
				for (TableColumn c : detectedSettingsTable.getTable().getColumns()) {
					c.pack();
				}
			}
		};
		detectedSettingsTable.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		detectedSettingsTable.getTable().setHeaderVisible(true);
		TableColumn column = new TableColumn(detectedSettingsTable.getTable(), SWT.LEFT);
		column.setText("Attribute");
		column.setWidth(80);
		column = new TableColumn(detectedSettingsTable.getTable(), SWT.LEFT);
		column.setText("Value");
		column.setWidth(180);
		detectedSettingsTable.setContentProvider(new ArrayContentProvider());
		detectedSettingsTable.setLabelProvider(new MyLabelProvider());
		
		setControl(container);
		// Starts incomplete, because nothing has been detected yet.
		setPageComplete(false);
	}

	/**
	 * Looks up the connection settings for the entered address while showing a progress dialog.
	 */
	protected void doFetchConnectionSettings() {
		final String ipText=frameIPText.getText();
		// The lookup starts here, before the dialog opens; the runnable only waits for it.
		final Future<ConnectionSettings> future = ManualAttributeLookup.getDefault().getConnectionSettings(ipText);

		
		
		IRunnableWithProgress op = new IRunnableWithProgress()  {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("Detect device attributes for " + ipText + "...", IProgressMonitor.UNKNOWN);
				// Polls until the lookup finishes or the user presses cancel in the dialog.
				while (!future.isDone() && !monitor.isCanceled()) {
					Thread.yield();
				}
				
				if (monitor.isCanceled()) {
					// Cancelling makes `future.get()` below throw `CancellationException`, which
					// is ignored and leaves settings null.
					future.cancel(true);		
					monitor.done();
				}
				
				ConnectionSettings settings=null;
				try {
					settings = future.get();
					// A completed lookup that found nothing gives a warning instead of an error.
					if (settings==null) {
						showErrorDialog(
								"No device could be found at " + ipText + ".\n" +
								"Please verify the device's address and try again.", null);
					}
				}
				catch (CancellationException e) {
				}
				catch (Exception e) {
					settings=null;
					// Unwraps the cause of the exception so its message, not the wrapper's, is
					// shown. A cause that is an Error stays wrapped.
					if (e.getCause() instanceof Exception) e=(Exception)e.getCause();					
					showErrorDialog(
							"Error detecting device attributes.  Please verify that a the device is online, located at "
							+ ipText + ", and running software version 2.0 or higher."
							, e);
				}
				// After a cancel the table and stored settings are left as they were.
				if (!monitor.isCanceled()) {
					initFromConnectionSettings(ipText, settings);
				}
				monitor.done();
			}				
		};
		
		try {
			// Forks the runnable onto a non-UI thread (first true) and allows cancelling (second
			// true).
			new ProgressMonitorDialog(getShell()).run(true, true, op);
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}
	}


	protected void showErrorDialog(final String message, final Exception e) {
		// Called from the lookup thread, which has no Display, so it re-posts itself to the UI
		// thread and skips the dialog if the page is gone by then.
		if (Display.getCurrent()==null) {
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					if (!getControl().isDisposed()) {
						showErrorDialog(message, e);
					}
				}				
			});
		}
		else {
			// A message with no exception shows a warning; otherwise an error dialog shows the
			// message, the exception text, or both, whichever are present.
			if (e==null && message!=null) {
				MessageDialog.openWarning(getShell(), "Warning", message);
			} else
			if (message!=null && e!=null && e.getMessage()!=null) {
				MessageDialog.openError(getShell(), "Error", message + "\n\nError details:\n" + e.getMessage());
			} else if (e!=null && e.getMessage() != null) {
				MessageDialog.openError(getShell(), "Error", e.getMessage());
			} else if (message != null){
				MessageDialog.openError(getShell(), "Error", message);
			} else {
				MessageDialog.openError(getShell(), "Error", "No message provided");
			}
		}	
	}

	private class MyLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Rows are Map.Entry elements: column 0 shows the key and column 1 the value. Anything
			// else shows an empty string.
			if (element instanceof Map.Entry) {
				Map.Entry<?,?> entry = (Map.Entry<?,?>) element;			
				switch (columnIndex) {
				case 0:
					return (entry.getKey().toString());
				case 1:
					return (entry.getValue().toString());
				}
			} 
			return "";
		}
	}

	private void initFromConnectionSettings(final String ipText, final ConnectionSettings settings) {
		// Reached from the lookup thread, so it re-posts itself to the UI thread, as
		// `showErrorDialog` does.
		if (Display.getCurrent()==null){
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					if (!getControl().isDisposed()) {
						initFromConnectionSettings(ipText, settings);
					}
				}				
			});
		}
		else {
			this.settings = settings;
			// Records which address produced these settings; `getAutoDetectedSettings` compares
			// the current text with it.
			this.lastIPUsed = ipText;
			if (settings != null) {
				// Marks the detected connection as one to remember before it is shown and later
				// handed out.
				settings.setPersistentSetting("rememberConnection", Boolean.toString(true));
				this.detectedSettingsTable.setInput(settings.getAllSettingEntries().toArray());
			}
			else this.detectedSettingsTable.setInput(new Map.Entry[0]);
			// Re-evaluates page completeness now that the settings have changed.
			dialogChanged();
		}
	}

	/**
	 * Ensures that the host name or IP address is valid.
	 */
	private void dialogChanged() {
		String ipAddress = getValIP();
		if (ipAddress.length() == 0 ||
				!ipAddress.matches("[A-Za-z0-9\\Q-\\E\\Q.\\E\\Q_\\E]*[A-Za-z0-9]+(\\Q:\\E[0-9]+)?") ||
				ipAddress.indexOf("..")>=0 
				) {
			// Empty text only disables the button and shows no error.
			if (ipAddress.length() > 0) {
				updateStatus("Invalid host name or IP address.");
			} else {
				updateStatus(null);
			}
			fetchButton.setEnabled(false);
		} else {
			fetchButton.setEnabled(true);
			updateStatus(null);
		}
	}

	/**
	 * 
	 * @return the entered host name or IP address
	 */
	public String getValIP() {
		return frameIPText.getText();
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// Complete only when there is no error and the stored settings belong to the current text.
		setPageComplete(message == null && getAutoDetectedSettings() != null);
	}
	
	public ConnectionSettings getAutoDetectedSettings() {
		// Returns null once the text differs from the address that was looked up, even by one
		// character.
		if (lastIPUsed!=null && lastIPUsed.equals(getValIP())) return settings;
		else return null;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focuses and selects the field, so typing replaces the previous address.
		frameIPText.setFocus();
		frameIPText.selectAll();
	}
}
