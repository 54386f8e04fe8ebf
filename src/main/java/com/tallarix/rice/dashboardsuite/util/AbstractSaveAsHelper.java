package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.lnf.rice.util.SafeSwingInvokeAndWait;
import com.tallarix.rice.fileaccess.stores.IPreferenceStoreLocator;
import com.tallarix.rice.fileaccess.stores.PreferenceStoreLocatorFactory;
import com.tallarix.swingbean.chooser.ExtendedFileNameExtensionFilter;
import com.tallarix.swingbean.chooser.FileChooserFactory;
import com.tallarix.swingbean.chooser.IFileChooser;
import com.tallarix.swingbean.chooser.IFileChooserParameter;
import com.tallarix.swingbean.chooser.SimpleFileChooserParameter;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * This class is designed to abstract out the Save As and the file choosing and store the parameters for future
 * use.  The file choosing portion of the "Save As" operation runs on the Swing event dispatch thread and keeps
 * the chooser if the user approves; if the user decides to cancel, no chooser is kept.  Finally, it will then
 * run the actual save as operation with a progress bar.
 * <p>
 * Note: Must be subclassed by developers.
 * <p>
 *
 */
public abstract class AbstractSaveAsHelper {

	/** Stores information about the last file dialog options. */
	private IFileChooser fileDialogOptions = null;
	private Rectangle windowBounds = null;

	/**
	 * Launches the file chooser dialog w/ some default filters for the user to choose
	 * some options associated with the file they are going to save to.
	 * <p>
	 * The dialog is shown on the Swing event dispatch thread; when called from another
	 * thread, this method waits until the dialog has been handled.
	 * </p>
	 */
	protected void promptForFile() {
		// Off the Swing event dispatch thread this re-enters on that thread and blocks until the
		// dialog is handled, so a caller reads fileDialogOptions only after the choice is made.
		if (!SwingUtilities.isEventDispatchThread()) {
			SafeSwingInvokeAndWait.dispatch(
				new Runnable() {
					@Override
					public void run() {
						AbstractSaveAsHelper.this.promptForFile();
					}
				}
			);
			return;
		}
		// Cleared first so that a cancelled dialog leaves null, which doSaveAs takes to mean there
		// is nothing to save.
		fileDialogOptions = null;
		String title = "Export " + getDisplayName() + " to file";
		String[] fileTypeNames = getFileTypeNames();
		String[] fileTypeExts = getFileTypeExts();
		String ext = getCurrentExt();
		
		IFileChooserParameter[] params = getParams(); 
		Map<String, Object> restoredValues = new HashMap<String, Object>();

		// Seeds the chooser with stored values; "file" holds the last directory used, if it still
		// exists.
		restorePersistentParams(params, restoredValues);
		
		IFileChooser jfc =  FileChooserFactory.createFileChooser(params, restoredValues, false);
		jfc.setAcceptAllFileFilterUsed(true);
		jfc.setDialogTitle(title);
		
		String fName = getDisplayName();
		File currentFile = getCurrentFile();
		if (currentFile != null) {
			jfc.setSelectedFile(currentFile);
		} else {
			// With no current file, the proposed name goes into the last used directory, or into
			// the working directory when none is stored or it no longer exists.
			File parentFile = (File)restoredValues.get("file");
			if (parentFile == null || !parentFile.exists()) {
			   parentFile = new File(".");
			}
			if (fName != null) {
	             // Drops every character except letters, digits, whitespace, underscore, dot,
	             // hyphen and apostrophe, then appends ext unless the lower-cased name already
	             // ends with it. For example, "My/Show:1" with ".ed" becomes "MyShow1.ed".
	             jfc.setSelectedFile(new File(parentFile, fName.replaceAll("[^\\sa-zA-Z0-9_\\.\\-']", "") + (fName.toLowerCase().endsWith(ext)?"":ext)));
			}
		}
		// fileTypeExts needs at least as many entries as fileTypeNames, each with a leading dot,
		// which substring(1) drops; ".ed" becomes the filter extension "ed".
		for (int i = 0; i < fileTypeNames.length; i++) {
			jfc.addChoosableFileFilter(new ExtendedFileNameExtensionFilter(fileTypeNames[i], new String[] {fileTypeExts[i].toLowerCase().substring(1)}));
        }
		// windowBounds is set by doSaveAs from the SWT shell, so the Swing dialog is placed over
		// that window.
		JOptionPane.getRootFrame().setBounds(windowBounds);
		
		// The chooser is kept and settings are persisted only on approval. Adding "file" lets the
		// next prompt start in the chosen directory.
		if (jfc.showSaveDialog(JOptionPane.getRootFrame(), true) == JFileChooser.APPROVE_OPTION) {
	        fileDialogOptions = jfc;
	        jfc.getParameterSettings().put("file", jfc.getSelectedFile());
	        savePersistentParams(jfc.getParameterDescriptors(), jfc.getParameterSettings());
        }
	}

	/**
	 * Reads values stored under the "FileChooserParams." prefix and does nothing when there is no
	 * map, locator or store. A stored file is reduced to its parent directory, and a path that no
	 * longer exists is ignored. Only enabled, persistent Boolean or String parameters are
	 * restored, and only when their key exists; other types are skipped.
	 */
	protected void restorePersistentParams(IFileChooserParameter[] params, Map<String, Object> restoredValues) {
		if (restoredValues == null) return;
	    IPreferenceStoreLocator locator = PreferenceStoreLocatorFactory.getLocator();
	    if (locator == null) return;
	    IPreferenceStore userPrefs = locator.getUserPreferenceStore();
	    
	    if (userPrefs == null) return;
	    String fileStr = userPrefs.getString("FileChooserParams.file");
	    if (fileStr != null) {
	    	File defaultDir = new File(fileStr);
	    	 if (defaultDir.exists()) {
	        	 if (!defaultDir.isDirectory()) {
	        		 defaultDir = defaultDir.getParentFile();
	        	 }
	        	 restoredValues.put("file", defaultDir);
	         }
	    } 
	   
		if (params != null) {
		    for (IFileChooserParameter param : params) {
		    	if (param != null && param.isPersistent()) {
		    		if (param.isEnabled()) {
		    			String prefName = "FileChooserParams." + param.getParamID();
		    			if (userPrefs.contains(prefName)) {
		    				if (Boolean.class.equals(param.getParamType())) {
		    					restoredValues.put(param.getParamID(), userPrefs.getBoolean(prefName));
		    				} else if (String.class.equals(param.getParamType())) {
		    					restoredValues.put(param.getParamID(), userPrefs.getString(prefName));
		    				}
		    			}
		    		}
		    	}
		    }
	    }
    }

	/**
	 * Mirrors restorePersistentParams using the same keys. The chosen file is stored as its
	 * directory, and only when that directory exists, so "/a/b/show.ed" stores "/a/b" whether
	 * or not the file exists yet.
	 */
	protected void savePersistentParams(IFileChooserParameter[] params, Map<String, Object> values) {
	    IPreferenceStoreLocator locator = PreferenceStoreLocatorFactory.getLocator();
	    if (locator == null) return;
	    IPreferenceStore userPrefs = locator.getUserPreferenceStore();
	   
	    if (userPrefs == null) return;
	    if (values != null) {
		    if (values.containsKey("file")) {
		         File file = (File)values.get("file");
		         if (file != null && !file.exists()) {
		        	 file = file.getParentFile();
		         }
		         if (file != null && file.exists()) {
		        	 if (!file.isDirectory()) {
		        		 file = file.getParentFile();
		        	 }
		        	 userPrefs.setValue("FileChooserParams.file", file.getAbsolutePath());
		         }
		                
		    }  
	    }
	    if (params != null && values != null) {
		    for (IFileChooserParameter param : params) {
		    	if (param != null && param.isPersistent()) {
		    		if (param.isEnabled()) {
		    			if (values.containsKey(param.getParamID())) {
		    				Object value = values.get(param.getParamID());
		    				if (value != null) {
			    				// The value is cast to the declared type, so a value of any other
			    				// class throws ClassCastException.
			    				if (Boolean.class.equals(param.getParamType())) {
			    					userPrefs.setValue("FileChooserParams." + param.getParamID(), 
			    							((Boolean)values.get(param.getParamID())).booleanValue());
			    				} else if (String.class.equals(param.getParamType())) {
			    					userPrefs.setValue("FileChooserParams." + param.getParamID(), 
			    							(String)values.get(param.getParamID()));
			    				}
		    				}
		    			}
		    		}
		    	}
		    }
	    }
    }

	/**
	 * Override this method to set some special custom file parameters used later by the save as.  You can
	 * use this to do something like defer all the decision making about the file encoding and other
	 * values to later by adding to the list parameters here.
	 * @return a list of simple file choosers parameters.
	 */
	protected IFileChooserParameter[] getParams() {
	    // The only default parameter. doSaveAs reads "filenav.add" after saving to decide whether
	    // to add the file to the navigator.
	    return new IFileChooserParameter[] {
			new SimpleFileChooserParameter(
				"filenav.add", "Add to File Navigator", 
				Boolean.class, Boolean.FALSE,
				true, null, true
			)
	    };
    }
	
	/**
	 * Get the current extension for the file, used by the save as menu and
	 * other implementors.
	 * 
	 * @return the current extension for the file.
	 */
	protected abstract String getCurrentExt();
	
	
	/**
	 * Get the current file, can be null for a new file.
	 * 
	 * @return the current file.
	 */
	protected File getCurrentFile() {
		// Null means a new file, so the chooser proposes a name built from getDisplayName.
		return null;
	}

	/**
	 * Get a list of the file type names that you want to show up for the
	 * file choice.
	 * 
	 * @return a list of file type names.
	 */
	protected abstract String[] getFileTypeNames();

	/**
	 * Get the list of the file type extensions, e.g. {".ed", ".ez"};
	 * 
	 * @return a list of extensions.
	 */
	protected abstract String[] getFileTypeExts();
	
	
	/**
	 * Get the display name of what is being exported for the title bars.
	 */
	protected abstract String getDisplayName();

	/**
     * Save the file.  This method will be called by doSaveAs once the filename is 
     * chosen.
     * @param file the file.
     * @param props the parameter settings chosen in the dialog.
     * @param mon the progress monitor.
     */
	public abstract void doSaveAs(File file, Map<String, Object> props, IProgressMonitor mon);

	/**
	 * Launch dialog then perform save.
	 */
	public void doSaveAs() {
        // Display.getCurrent() is non-null only on the SWT UI thread, so this method must be
        // called there. Bounds are captured before prompting so the Swing dialog can be
        // positioned.
        Shell shell = Display.getCurrent().getActiveShell();
        if (shell == null) {
        	shell = new Shell(Display.getCurrent());
        }
        org.eclipse.swt.graphics.Rectangle rect = shell.getBounds();
		windowBounds = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		 
		// Returns only after the dialog is done, so fileDialogOptions below reflects this prompt.
		promptForFile();
        if (fileDialogOptions != null) {
            final File pathFile = fileDialogOptions.getSelectedFile();
            if (pathFile != null) {
	            try {
		            try {
			            IRunnableWithProgress op =
			                    new IRunnableWithProgress() {
			                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			                        	doSaveAs(pathFile, fileDialogOptions.getParameterSettings(), monitor);
			                        	if (monitor.isCanceled()) {
			                        		throw new InterruptedException();
			                        	}
			                        }
			            };
			            // Runs in the UI thread (fork false) and can be cancelled. A failure is shown and
			            // a cancel ends quietly; either way the navigator step below is skipped.
			            new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(false, true, op);
			        } catch (InvocationTargetException ite) {
			              MessageDialog.openError(shell, "Error", "Unable to Export " + getDisplayName() + " to file" + " to " + pathFile.getAbsolutePath() + ".\n" + ite.getTargetException().getLocalizedMessage());
			              return;
			        } catch (InterruptedException ie) {
			              return;
			        }
		            Map<String, Object> params = fileDialogOptions.getParameterSettings();
		            // Only Boolean.TRUE triggers the navigator; a missing or null value does not.
		            if (params != null && Boolean.TRUE.equals(params.get("filenav.add"))) {
		            	ICommandService cmdServ = PlatformUI.getWorkbench().getService(ICommandService.class);
		            	if (cmdServ != null) {
		            		Command cmd = cmdServ.getCommand("com.tallarix.rice.navigator.addCommand");
		            		if (cmd != null) {
		            			Map<String, Object> map = new HashMap<String, Object>();
		            			map.put("com.tallarix.rice.navigator.addCommand.File", fileDialogOptions.getSelectedFile().getAbsolutePath());
		                   		cmd.executeWithChecks(new ExecutionEvent(cmd, map, null, null));
		            		}
		            	}
		            }
	            } catch (Exception e) {
	                // Reports exceptions raised outside the progress run, such as failures of the
	                // navigator command.
	                MessageDialog.openError(shell, "Error", "Unable to Export " + getDisplayName() + " to file" + " to " + pathFile.getAbsolutePath() + ".\n" + e.getLocalizedMessage());
	            }
            }
        }
	}
}
