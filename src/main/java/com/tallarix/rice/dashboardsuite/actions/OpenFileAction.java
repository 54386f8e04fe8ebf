/*
 * Shows an SWT open-file dialog whose filters come from the registered file-extension handlers,
 * and passes the chosen path to ApplicationWorkbenchAdvisor.requestFileOpen. Filter slot 0 holds
 * one combined pattern of every handler extension, and each handler's own filter follows at its
 * index plus one.
 */
package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.ApplicationWorkbenchAdvisor;
import com.tallarix.rice.dashboardsuite.util.FileExtensionHandlerRegistry;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens a file in the editor window.
 * @see ApplicationWorkbenchAdvisor#requestFileOpen(String)
 */
public class OpenFileAction extends Action {
    
    /**
     * Window to attach this action to.
     */
    private IWorkbenchWindow window;

    /**
     * Constructor.
     * @param window to open the file in.
     */
    public OpenFileAction(IWorkbenchWindow window) {
        this.window = window;
        setText("Open File...");
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
        IConfigurationElement[] configs =
        	FileExtensionHandlerRegistry.getDefault().getRegisteredHandlerExtensions();
        StringBuilder extBuild = new StringBuilder();
        // Both arrays are one longer than configs so that index 0 is reserved for the combined
        // "All valid types" filter.
        String[] extensions = new String[configs.length + 1];
        String[] names = new String[configs.length + 1];
        for (int i = 0; i < configs.length; i++) {
        	extensions[i + 1] = new StringBuilder("*.")
        	.append(configs[i].getAttribute("extension")).toString();
        	// For example, name "Data" with pattern "*.xml" yields the label "Data (*.xml)".
        	names[i + 1] = new StringBuilder(
        			String.valueOf(configs[i].getAttribute("name"))).append(" (")
        	.append(extensions[i + 1])
        	.append(")").toString();
        	// The separator is added only between entries, so the combined SWT pattern reads
        	// "*.xml;*.csv" with no leading or trailing ';'.
        	if (i > 0) {
        		extBuild.append(";");
        	}
        	extBuild.append(extensions[i + 1]);
        }
        // The label shows the same patterns joined by commas, for example "All valid types (*.xml,
        // *.csv)".
        names[0] = new StringBuilder("All valid types (").append(
        		extBuild.toString().replace(";", ", ")).append(")").toString();
        extensions[0] = extBuild.toString();
        // SWT pairs names with extensions by index, so both arrays must stay parallel and equal in
        // length.
        dialog.setFilterNames(names);
        dialog.setFilterExtensions(extensions);
        // Blocks until the dialog closes and returns null if the user cancels.
        String fileName = dialog.open();
        if (fileName != null) {
            ApplicationWorkbenchAdvisor.requestFileOpen(fileName);
        }
    }
}
