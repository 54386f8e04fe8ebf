/*
 * Exports a configuration root chosen in the workbench to a file the user picks. selectionChanged
 * resolves the selection to an IConfigDumpRoot that has XML dumping enabled, stores it in
 * selectedObject and enables or disables the action to match. run records the workbench shell
 * bounds, then calls promptForFile, which shows a Swing save chooser on the event dispatch thread
 * and leaves the approved chooser in fileDialogOptions. run then has dumpObject write the file,
 * either through the object's own IConfigDumpRoot2 writer or as a serialized XML 1.1 DOM. Chooser
 * parameters and the last directory persist in the user preference store under keys prefixed
 * "FileChooserParams.".
 */
package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.common.lnf.rice.util.SafeSwingInvokeAndWait;
import com.tallarix.rice.dashboardsuite.advanced.tree.AdvancedProductTreeRoot;
import com.tallarix.rice.dashboardsuite.advanced.tree.IAdvancedTreeProvider;
import com.tallarix.rice.dashboardsuite.tree.IConfigDumpObject;
import com.tallarix.rice.dashboardsuite.tree.IConfigDumpRoot;
import com.tallarix.rice.dashboardsuite.tree.IConfigDumpRoot2;
import com.tallarix.rice.fileaccess.stores.IPreferenceStoreLocator;
import com.tallarix.rice.fileaccess.stores.PreferenceStoreLocatorFactory;
import com.tallarix.swingbean.chooser.ExtendedFileNameExtensionFilter;
import com.tallarix.swingbean.chooser.FileChooserFactory;
import com.tallarix.swingbean.chooser.IFileChooser;
import com.tallarix.swingbean.chooser.IFileChooserParamProvider;
import com.tallarix.swingbean.chooser.IFileChooserParameter;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XML11Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Action to save the current folder config to a file.
 */
public class SaveFolderConfigAction implements IObjectActionDelegate, IViewActionDelegate {
    /**
     * Used only by dumpObject, to log a failed XML write.
     */
    private static Logger cat = LoggerFactory.getLogger(SaveFolderConfigAction.class);

    /**
     * Set only by selectionChanged; while null the action is disabled and promptForFile returns at
     * once.
     */
    private IConfigDumpRoot selectedObject = null;

    /**
     * Gives run its shell; set by setActivePart or init.
     */
    private IWorkbenchWindow window;

    /**
     * Set only by init; lets selectionChanged fall back to a tree provider view when the selection
     * is empty.
     */
    private IWorkbenchPart part;

    /**
     * Non-null only after the last dialog was approved; run reads it as soon as promptForFile
     * returns.
     */
    private IFileChooser fileDialogOptions = null;

    /**
     * AWT copy of the shell bounds, taken in run before promptForFile uses it to place the Swing
     * root frame.
     */
    private Rectangle windowBounds = null;
 
    /**
     * Fills restoredValues from what savePersistentParams stored: the remembered directory under
     * "file", plus each persistent, enabled parameter of Boolean or String type whose key exists.
     * For example, a Boolean parameter "filenav.add" stored as true becomes restoredValues
     * "filenav.add" -> TRUE. Parameters of other types are skipped.
     */
    protected void restorePersistentParams(IFileChooserParameter params[], Map<String, Object> restoredValues) {
        if(restoredValues == null) return;
        IPreferenceStoreLocator locator = PreferenceStoreLocatorFactory.getLocator();
        if(locator == null) {
            return;
        }
        IPreferenceStore userPrefs = locator.getUserPreferenceStore();
        if(userPrefs == null) {
            return;
        }
        // special handling for file param
        String fileStr = userPrefs.getString("FileChooserParams.file");
        if(fileStr != null) {
            File defaultDir = new File(fileStr);
            // A remembered path that no longer exists is dropped, so promptForFile falls back to
            // "."; a path to a file is reduced to its directory.
            if(defaultDir.exists()) {
                if(! defaultDir.isDirectory()) {
                    defaultDir = defaultDir.getParentFile();
                }
                restoredValues.put("file", defaultDir);
            }
        }
        // The "file" entry is still restored when there are no parameters.
        if(params == null) return;
        for(IFileChooserParameter param : params) {
            if(param == null) continue;
            if(!param.isPersistent()) continue;
            if(!param.isEnabled()) continue;
            // The contains check keeps unset keys out, so the chooser uses its own defaults
            // instead of the store's.
            if(userPrefs.contains("FileChooserParams."+param.getParamID())) {
                if(Boolean.class.equals(param.getParamType())) {
                    restoredValues.put(param.getParamID(),
                                       userPrefs.getBoolean("FileChooserParams."+param.getParamID()));
                } else if(String.class.equals(param.getParamType())) {
                    restoredValues.put(param.getParamID(),
                                       userPrefs.getString("FileChooserParams."+param.getParamID()));
                }
            }
        }
    }

    /**
     * Mirror of restorePersistentParams: writes the chosen directory and each persistent, enabled
     * Boolean or String value back under the same "FileChooserParams." keys.
     */
    protected void savePersistentParams(IFileChooserParameter params[], Map<String, Object> values) {
        IPreferenceStoreLocator locator = PreferenceStoreLocatorFactory.getLocator();
        if(locator == null) {
            return;
        }
        IPreferenceStore userPrefs = locator.getUserPreferenceStore();
        if(userPrefs == null) {
            return;
        }

        // special handling for file param
        if(values != null && values.containsKey("file")) {
            File file = (File) values.get("file");
            // A name that doesn't exist and has no parent, such as a bare "a.xml", is not stored.
            if(file != null && (file.exists() || file.getParentFile() != null)) {
                // Only the directory is remembered, e.g. "/cfg/a.xml" is stored as "/cfg", also
                // when a.xml is yet to be written.
                if(! file.isDirectory()) {
                    file = file.getParentFile();
                }
                userPrefs.setValue("FileChooserParams.file", file.getAbsolutePath());
            }
        }
        if(params == null || values == null) return;
        for(IFileChooserParameter param : params) {
            if(param == null) continue;
            if(!param.isPersistent()) continue;
            if(!param.isEnabled()) continue;
            if(!values.containsKey(param.getParamID())) continue;
            Object value = values.get(param.getParamID());
            // A null value leaves whatever was stored before.
            if(value == null) continue;
            if(Boolean.class.equals(param.getParamType())) {
                userPrefs.setValue("FileChooserParams."+param.getParamID(), 
                                   ((Boolean)values.get(param.getParamID())).booleanValue());
            } else if(String.class.equals(param.getParamType())) {
                userPrefs.setValue("FileChooserParams."+param.getParamID(), 
                                   (String)values.get(param.getParamID()));
            }
        }
    }

    
    /**
     * Runs on the Swing event dispatch thread. From any other thread it dispatches itself through
     * SafeSwingInvokeAndWait and returns.
     */
    protected void promptForFile() {
        if(selectedObject == null) {
            return;
        }

        if(! SwingUtilities.isEventDispatchThread()) {
            SafeSwingInvokeAndWait.dispatch(new Runnable() {
                  public void run() {
                      promptForFile();
                  }
              });
            return;
        }
        
        // Reset first, so a cancelled dialog leaves null and run stops.
        fileDialogOptions = null;
        IFileChooserParameter params[] = null;
        if(selectedObject instanceof IFileChooserParamProvider) {
            params = ((IFileChooserParamProvider)selectedObject).getConfigDumpParameters();
        }
        Map<String, Object> restoredValues = new HashMap<String, Object>();
        restorePersistentParams(params, restoredValues);
        
        String title;
        title = "Export " + selectedObject.getDisplayName() + " to file";
        String extNames[];
        String fileTypeExts[];
        extNames = selectedObject.getFileExtensionNames();
        fileTypeExts = selectedObject.getFileExtensions();
        // Labels pair each name with its extension and then strip the first character, which must
        // be the dot. For example "XML Config" with ".xml" gives the label "XML Config (*.xml)"
        // and the extension "xml". The two arrays must match in length, and at least one extension
        // is required because index 0 is read below.
        String fileTypeNames[] = new String[extNames.length];
        for(int i = 0; i < extNames.length; i++) {
            fileTypeNames[i] = extNames[i] + " (*" + fileTypeExts[i] + ")";
            // remove the leading .
            fileTypeExts[i] = fileTypeExts[i].substring(1);
        }
        String s = fileTypeExts[0];
        IFileChooser jfc = FileChooserFactory.createFileChooser(params, restoredValues, false);
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setDialogTitle(title);
        String fName = selectedObject.getDisplayName();
        // Start directory is the remembered one, or "." when none exists.
        File parentFile = (File) restoredValues.get("file");
        if(parentFile == null || !parentFile.exists()) {
            parentFile = new File(".");;
        }
        // The suggested name keeps only whitespace, ASCII letters, digits, underscore, dot, hyphen
        // and apostrophe; for example "Folder: A/B" becomes "Folder AB".
        if (fName != null) {
            jfc.setSelectedFile(new File(parentFile,
                                         fName.replaceAll("[^\\sa-zA-Z0-9_\\.\\-']", ""))); 
        }
        // see if there are multiple types
        if(fileTypeExts.length > 1) {
            //all in one
            jfc.addChoosableFileFilter(new ExtendedFileNameExtensionFilter("Accepted Files", fileTypeExts));
        }
        // One filter per type, added after the combined "Accepted Files" filter, which is offered
        // only when there is more than one type.
        for(int i=0; i < fileTypeNames.length; i++) {
            jfc.addChoosableFileFilter(new ExtendedFileNameExtensionFilter(fileTypeNames[i],
                                                                           new String[] {fileTypeExts[i]}));
        }
        // Moves the Swing root frame to the workbench shell's bounds so the dialog opens over it;
        // depends on run having set windowBounds.
        JOptionPane.getRootFrame().setBounds(windowBounds);
        if(jfc.showSaveDialog(JOptionPane.getRootFrame(), true) == JFileChooser.APPROVE_OPTION) {
            // Forcing "file" to the selected file makes savePersistentParams remember that file's
            // directory.
            fileDialogOptions = jfc;
            // make sure the selected file is set properly
            jfc.getParameterSettings().put("file", jfc.getSelectedFile());
            savePersistentParams(jfc.getParameterDescriptors(), jfc.getParameterSettings());
        }
    }

    /*
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {        
        // Without a recorded window, the active shell of the current Display is used, so run must
        // be called on the SWT UI thread.
        Shell shell = null;
        if(window != null) {
            shell = window.getShell();
        }
        else {
            //No window recorded: fall back to the Display's
            //currently active shell.
            shell = Display.getCurrent().getActiveShell();
        }
        //Get the bounds of the currently active shell
        org.eclipse.swt.graphics.Rectangle rect = shell.getBounds();
        // SWT bounds copied into an AWT rectangle for the Swing side.
        windowBounds = new Rectangle(rect.x, rect.y, rect.width, rect.height);
        shell.getBounds();
        
        // Returns with fileDialogOptions left null on cancel, which ends the action here.
        promptForFile();
        if(fileDialogOptions == null) {
            return;
        }
        File pathFile = fileDialogOptions.getSelectedFileWithExtension();
        if(pathFile == null) {
            return;
        }

        try {
            // Lowercased extension from the last dot, e.g. "Cfg.Backup.XML" gives ".xml". A name
            // with no dot, or whose only dot is its first character, gives null.
            String extension = pathFile.getName().toLowerCase();
            if(extension.indexOf('.') > 0) {
                extension = extension.substring(extension.lastIndexOf('.'));
            } else {
                extension = null;
            }
            // A false result becomes an IOException, so it reaches the same error dialog as other
            // failures.
            if(!dumpObject(pathFile, extension, selectedObject, fileDialogOptions.getParameterSettings())) {
                throw new IOException("The configuration was not written.");
            }

            Map<String, Object> params = fileDialogOptions.getParameterSettings();
            // When the chooser's "filenav.add" option is true, the navigator add command runs with
            // the file's absolute path; a missing service or command is skipped silently.
            if(params != null && Boolean.TRUE.equals(params.get("filenav.add"))) {
                ICommandService cmdServ =
                    PlatformUI.getWorkbench().getService(ICommandService.class);
                if(cmdServ != null) {
                    Command cmd = cmdServ.getCommand("com.tallarix.rice.navigator.addCommand");
                    if(cmd != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("com.tallarix.rice.navigator.addCommand.File",
                                pathFile.getAbsolutePath());
                        cmd.executeWithChecks(new ExecutionEvent(cmd, map, null, null));
                    }
                }
            }
        } catch(Exception e) {
            // Reports any failure, including one from the navigator command, on the shell captured
            // above.
            MessageDialog.openError(shell, "Error", 
                                    "Unable to Export " + selectedObject.getDisplayName() +
                                    " to file" +
                                    " to " + pathFile.getAbsolutePath() + ".\n" +
                                    e.getLocalizedMessage());
        }
    }
    
    
    /**
     * Returns true only when a file was written; XML failures are logged and reported as false
     * instead of thrown.
     */
    private boolean dumpObject(File file, String selectedExtension, IConfigDumpObject dumpObj, Map<String, Object> configOptions)
        throws IOException, ParserConfigurationException
    {
        // Objects with their own writer bypass the DOM path entirely, and their result is returned
        // as is.
        if(dumpObj instanceof IConfigDumpRoot2) {
            return ((IConfigDumpRoot2) dumpObj).dumpConfig(file, selectedExtension, configOptions);
        }
        
        FileOutputStream outStream = null;
        try {
            // dumpToElement receives the option map as the sole element of the collection, or an
            // empty collection when there are no options.
            Collection<Object> dumpData = new LinkedList<Object>();
            if(configOptions != null) {
                dumpData.add(configOptions);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            Element rootElement = dumpObj.dumpToElement(document, dumpData);
            // The output stream is opened only after a root element exists, so a null root leaves
            // no file behind.
            if(rootElement == null) {
                return false;
            }
            
            //Add the element data to the XML document
            document.appendChild(rootElement);

            //Serialize the XML Document to the output file using UTF-8 output format
            outStream = new FileOutputStream(file);
            // Output uses CRLF line ends, 2-space indent, UTF-8, an XML 1.1 declaration, and no
            // comments; the 300-column width is meant to avoid wrapping.
            OutputFormat format = new OutputFormat(document); //Serialize DOM
            format.setLineSeparator("\r\n");
            format.setIndenting(true);
            format.setIndent(2); //Indent elements by 2 spaces
            format.setLineWidth(300); //Set this to a value where we don't expect line wrapping.
            format.setEncoding("UTF-8");
            format.setMediaType("text/xml");
            format.setOmitComments(true);
            format.setOmitXMLDeclaration(false);
            format.setVersion("1.1");
            XMLSerializer serializer = new XML11Serializer(outStream, format);
            serializer.asDOMSerializer();
            serializer.serialize(document);
            // Nulling after close keeps the finally block from closing the stream twice; on an
            // exception it is still open and is closed there.
            outStream.close();
            outStream = null;
        } catch (Exception e) {
            cat.error("Exception saving configuration to file (" + file.getAbsolutePath() + ").", e);
            return false;
        } finally {
            if(outStream != null) {
                try {
                    outStream.close();
                } catch(Exception ecc) {
                    // ignore
                }
            }
        }
        return true;
    }
    
    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Resolves the selection to an exportable root and enables the action only when one is
        // found.
        Object element = null;
        // Cleared on every change so a selection that can't be exported disables the action.
        selectedObject = null;
        if(selection instanceof IStructuredSelection
           && !selection.isEmpty()) {
            // Only the first element of a multi-selection is considered.
            element = ((IStructuredSelection) selection).getFirstElement();
        }
        else if(part != null 
                && part instanceof IAdvancedTreeProvider) {
            // An empty selection in an advanced tree view falls back to that tree's custom folder
            // root.
            AdvancedProductTreeRoot advancedTreeRoot = ((IAdvancedTreeProvider) part).getAdvancedTreeRoot();
            if (advancedTreeRoot != null) {
                element = advancedTreeRoot.getCustomFolderRoot();
            }
        }
        // Adaptable elements go through their adapter only, even if they also implement
        // IConfigDumpRoot themselves; the adapter result must have XML dumping enabled.
        if(element instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) element;
            IConfigDumpRoot tmpSelectedObject = adaptable
                .getAdapter(IConfigDumpRoot.class);
            if(tmpSelectedObject != null && tmpSelectedObject.isXmlDumpEnabled()) {
                selectedObject = tmpSelectedObject;
            }
        }
        else if(element instanceof IConfigDumpRoot
                && ((IConfigDumpRoot) element).isXmlDumpEnabled()) {
            selectedObject = (IConfigDumpRoot) element;
        }
        
        if (action != null) {
            action.setEnabled(selectedObject != null);
        }
    }
    
    /*
     * @see IActionDelegate#dispose()
     */
    public void dispose() {
    // do nothing
    }
    
    /**
     * Records only the window; part stays as init left it.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        window = targetPart.getSite().getWorkbenchWindow();
    }
    
    /**
     * Records the view for the tree fallback in selectionChanged, and its window as the shell
     * source for run.
     */
    public void init(IViewPart view) {
        part = view;
        if(part != null) {
            window = view.getSite().getWorkbenchWindow();
        }
    }
}
