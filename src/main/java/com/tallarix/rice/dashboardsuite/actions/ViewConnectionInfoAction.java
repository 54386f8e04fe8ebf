package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * View Connection Info action.
 * 
 * Used to view connection info in a selected tree node.
 * 
 */
public class ViewConnectionInfoAction extends
		AbstractObjectAction<IConnectableTreeObject> {

	/**
	 * Override this method to add additional settings to the table, like login information.
	 * 
	 * @param table The table to add the item to.
	 * @param connectable The connectable version of the object.
	 * @param cs The connection settings associated with connectable
	 */
	protected void addAdditionalProperties(Table table,
			IConnectableTreeObject connectable, ConnectionSettings cs) {
		// Do nothing by default
	}

	/**
	 * Adds a section header to the table
	 * 
	 * @param table The table to add the header to.
	 * @param text The text used in the header.
	 */
	protected void addSectionHeader(Table table, String text) {
		TableItem sectionHeader = new TableItem(table,SWT.NONE);
		sectionHeader.setText(text);
	}
	
	/**
	 * Adds a generic table row to the table
	 * 
	 * @param table The table to add the row to.
	 * @param key The text of the property column.
	 * @param value The text of the value column, shown as "null" when null.
	 */
	protected void addTableRow(Table table, String key, String value) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, key);
		item.setText(1, value != null ? value : "null");
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction#getAdapterClass()
	 */
	@Override
	protected Class<IConnectableTreeObject> getAdapterClass() {
		return IConnectableTreeObject.class;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction#actionEnabledFor(com.tallarix.rice.dashboardsuite.tree.ITreeObject)
	 */
	@Override
	protected boolean actionEnabledFor(IConnectableTreeObject selected) {
		if (selected != null) {
			if (selected.getConnectionSettings() != null)
				return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction#runAction(com.tallarix.rice.dashboardsuite.tree.ITreeObject)
	 */
	@Override
	protected boolean runAction(IConnectableTreeObject selected) {
		return true;
	}

	
	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.actions.AbstractObjectAction#run(java.util.Collection)
	 */
	@Override
	protected void run(Collection<IConnectableTreeObject> selection) {
		// One dialog is shared by all selected objects, each getting its own tab. The shell is
		// created lazily for the first object with settings, so no dialog opens when none has any.
		Shell dialogShell = null;
		TabFolder tabs = null;
		Clipboard clipboard = null;
			
			for(IConnectableTreeObject obj : selection) {
				
				ConnectionSettings settings = obj.getConnectionSettings();
				
				if(settings != null) {

					// The tab title comes from the node-name setting, replaced by the display name
					// for TreeObject instances.
					String name = settings.getSetting("node-name");
					if(obj instanceof TreeObject)
						name = ((TreeObject)obj).getDisplayName();
					
					if(dialogShell == null) {
						dialogShell = new Shell(getWindow().getShell(), SWT.DIALOG_TRIM);
						// The single clipboard lives as long as the dialog and is disposed when
						// the shell is disposed.
						final Clipboard fcb = clipboard = new Clipboard(Display.getCurrent());
						dialogShell.addDisposeListener(new DisposeListener() {
							public void widgetDisposed(DisposeEvent e) {
								fcb.dispose();
							}
						});
						final Shell shell = dialogShell;
						// Escape closes the dialog. Clearing detail and doit stops the traversal
						// from being handled any further.
						dialogShell.addListener(SWT.Traverse, new Listener() {
							public void handleEvent(Event event) {
								switch (event.detail) {
								case SWT.TRAVERSE_ESCAPE:
									shell.close();
									event.detail = SWT.TRAVERSE_NONE;
									event.doit = false;
									break;
								}
							}
						});

						dialogShell.setText("Connection Information");
						dialogShell.setLayout(new GridLayout(1,false));
						tabs = new TabFolder(dialogShell, SWT.NONE);
						tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
					}
					
					TabItem tab = new TabItem(tabs, SWT.NONE);
                    tab.setText(name);
                    final Table table = new Table(tabs, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
                    final Clipboard fcb = clipboard;
                    table.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent e) {
                            // Ctrl+C copies the selected rows
                            if ((e.stateMask == SWT.CTRL) && (e.keyCode == 'c')) {
                                StringBuffer sb = new StringBuffer();
                                TableItem[] items = table.getSelection();
                                if(items != null && items.length > 1) {
                                    for(int i=0;i<items.length;i++) {
                                        sb.append(items[i].getText(0));
                                        sb.append("=");
                                        sb.append(items[i].getText(1));
                                        sb.append(System.getProperty("line.separator"));
                                    }
                                }
                                else if(items != null && items.length == 1) {
                                    sb.append(items[0].getText(1));
                                }
                                fcb.setContents(new Object[] {sb.toString()}, new Transfer[] {TextTransfer.getInstance()});
                            }
                        }
                    });
                    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
                    table.setLinesVisible(true);
                    table.setHeaderVisible(true);
                    tab.setControl (table);

                    // Two columns: column 0 holds the key and column 1 the value. Section headers
                    // set only column 0.
                    String[] titles = {"Property", "Value"};
                    for (int i=0; i<titles.length; i++) {
                            TableColumn column = new TableColumn (table, SWT.NONE);
                            column.setText (titles [i]);
                    }
                    
                    addSectionHeader(table, "Connection Settings");
                    
					for( String settingKey : settings.getAllSettingNames()) {
                        addTableRow(table, settingKey, settings.getSetting(settingKey));
					}
					
					// For table rows, col 0 is key, col1 is value.
					IIdentifiableObject ident = null;
					if (obj instanceof IAdaptable)
						ident = ((IAdaptable)obj).getAdapter(IIdentifiableObject.class);
					
					// If node-id from identifier does not match one from connection settings, include it.
					if(ident != null) {
						String nodeID = ident.getPrimaryIdentifier();
						// The node-id row is added only when the identifier differs from the
						// connection setting, or that setting is missing.
						if(nodeID != null && !nodeID.equals(settings.getSetting("node-id"))) {
							addSectionHeader(table, "Separate Node Info");
                            addTableRow(table, "node-id", nodeID);
						}
					}
					
					// Subclass rows are added before the columns are packed, so they count toward
					// column widths.
					addAdditionalProperties(table,obj,settings);
					
					for (int i=0; i<titles.length; i++) {
					        table.getColumn (i).pack ();
					}
				}
		
			}

			if(dialogShell != null) {
				// Sizes the dialog to fit its tabs.
				dialogShell.pack();
				
				// Center the dialog over the parent window
				Point parentLocation = getWindow().getShell().getLocation();
				Point parentSize = getWindow().getShell().getSize();
				
				// Centers over the parent. For example, a parent at x=100 and 1000 wide with a
				// 400-wide dialog gives x = 100 + (1000 - 400)/2 = 400.
				dialogShell.setLocation(parentLocation.x + (parentSize.x - dialogShell.getSize().x)/2,
										parentLocation.y + (parentSize.y - dialogShell.getSize().y)/2);
				
				// Shown non-modally, so run returns without waiting for the dialog to close.
				dialogShell.open();
			}
	}
}
