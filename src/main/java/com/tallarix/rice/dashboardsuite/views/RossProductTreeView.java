package com.tallarix.rice.dashboardsuite.views;

import com.tallarix.common.connection.rice.SlpPreferenceStoreHandler;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.actions.GroupSimilarDevicesAction;
import com.tallarix.rice.dashboardsuite.actions.ShowNewWizardDropdown;
import com.tallarix.rice.dashboardsuite.actions.ToggleAutoConnectAction;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This is just a specific implementation of the basic tree view that
 * uses a ProductTreeManager to get its contents.
 * 
 */
public class RossProductTreeView extends AbstractTreeView {

	public static final String HELP_CONTEXT_ID = "com.tallarix.rice.dashboardsuite.context_basictreeview";//$NON-NLS-1$

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.tallarix.rice.dashboardsuite.views.RossProductTreeView";//$NON-NLS-1$

	private ProductTreeManager productTreeManager; 

	private GroupSimilarDevicesAction groupSimilarAction; 
	
	private ToggleAutoConnectAction toggleAutoConnectOn;
	
	private ActionFactory.IWorkbenchAction newWizardsAction;
	
	private Image titleImage;
	
	public RossProductTreeView () {
		super(true);
	}
	
	/**
	 * Three paths. With no saved auto-detect setting, it defaults to off and the tree is built
	 * directly. With a setting but no default, a prompt is shown over the tree. Otherwise the tree
	 * is built directly.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		//If no auto detect preference has been saved yet
		if(!SlpPreferenceStoreHandler.getInstance().hasAutoDetect()) {
			//Set the default auto detect action
			SlpPreferenceStoreHandler.getInstance().initAutoDetection(false);
		} 
		//If the user has not set any default preference, prompt for it first
		else if(!SlpPreferenceStoreHandler.getInstance().hasDefaultAutoDetect()) {
			// StackLayout shows one child at a time. The tree is built in treeLayer underneath the
			// prompt, so it is ready when Save swaps it to the top.
			final StackLayout stackLayout = new StackLayout();
			parent.setLayout(stackLayout);
			//Where the tree will go
			final Composite treeLayer = new Composite(parent, SWT.NONE);
			//Grid Layout group that will hold the dialog box
			final Group promptLayer = new Group(parent, SWT.NONE);
			GridLayout promptLayout = new GridLayout();
			promptLayout.numColumns = 1;
			promptLayer.setLayout(promptLayout);
			promptLayer.setText("Update Auto connect");
			
			//Below here are just regular SWT options.
			final Label promptLabel = new Label(promptLayer, SWT.NO_BACKGROUND);
			promptLabel.setText("Please set your default preference to Auto detect\ndevices.");
			promptLabel.setLayoutData(new GridData(SWT.LEFT,
				    SWT.FILL, false, false, 1, 1));
			GridData dataLayout = new GridData(SWT.LEFT,
					SWT.FILL, true, false, 1, 1);
			final Button enableButton = new Button(promptLayer,SWT.RADIO);
			enableButton.setText("Enabled");
			enableButton.setLayoutData(dataLayout);
			final Button disableButton = new Button(promptLayer,SWT.RADIO);
			disableButton.setText("Disabled");
			disableButton.setLayoutData(dataLayout);
			final Button saveButton = new Button(promptLayer,SWT.PUSH);
			saveButton.setText("Save");
			GridData saveGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			saveGridData.grabExcessVerticalSpace = true;
			saveGridData.verticalAlignment=SWT.BOTTOM;
			saveButton.setLayoutData(saveGridData);
			saveButton.pack();
			//When the 'save' button is selected
			saveButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					//Check if either of the radio buttons have been selected before continuing
					if(!enableButton.getSelection()&&!disableButton.getSelection()) {
						MessageDialog.openInformation(
								parent.getShell(),
								"Info",
								"You must select enabled or disable");
				        return;
				     } else {
				    	 //Get if 'Enabled' has been selected
				    	 boolean autoDetect = enableButton.getSelection();
						//Persist a new default preference for future inits. 
						SlpPreferenceStoreHandler.getInstance().initAutoDetection((autoDetect));
					}
					//Replace the view with the previously created tree layer
					stackLayout.topControl = treeLayer;
					// Relayout after the swap, then drop the prompt. Its controls are not needed
					// again in this view.
					parent.layout(true);
					promptLayer.dispose();	
				}
			});
			// The prompt is on top first. The tree stays hidden until a choice is saved.
			stackLayout.topControl = promptLayer;
			super.createPartControl(treeLayer);
			return;
		}
		super.createPartControl(parent);
	}

	@Override
	protected void createToolbar() {
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();

		// The group markers are named insertion points that other contributions can target. Their
		// order fixes where those items appear relative to the built-in actions.
		tbm.add(new GroupMarker("additions"));
		tbm.add(new Separator());

		tbm.add(new GroupMarker("beforeDeviceManager"));
		tbm.add(new Separator());		
		
		toggleAutoConnectOn = new ToggleAutoConnectAction("Automatically connect to devices");
		tbm.add(toggleAutoConnectOn);
		
		tbm.add(new GroupMarker("autoConnection"));
		
		newWizardsAction = new ShowNewWizardDropdown(getSite().getWorkbenchWindow());
		newWizardsAction.setImageDescriptor(Activator.getImageDescriptor("/icons/add-device.gif"));
		newWizardsAction.setText("Add New Connection");
		newWizardsAction.setToolTipText("Add New Connection");
		tbm.add(newWizardsAction);

		tbm.add(new GroupMarker("deviceManager"));
		tbm.add(new Separator());		
		
		groupSimilarAction= new GroupSimilarDevicesAction("Group similar devices", productTreeManager);
		tbm.add(groupSimilarAction);
	}
	
	public void dispose() {
		// The null checks cover a view disposed before createToolbar ran.
		super.dispose();
				
		if (newWizardsAction!= null)
			newWizardsAction.dispose();
		if (toggleAutoConnectOn!= null)
			toggleAutoConnectOn.dispose();
		if (groupSimilarAction!= null)
			groupSimilarAction.dispose();
		if (newWizardsAction!= null)
			newWizardsAction.dispose();
		if (titleImage != null)
			titleImage.dispose();
	}

	@Override
	protected TreeParent getTreeRoot() {
		// Lazy lookup under the view's lock, so concurrent callers fetch the manager only once.
		synchronized (this) {
			if (productTreeManager == null) {
				productTreeManager = Activator.getDefault().getProductTreeManager();
			}
		}

		return productTreeManager.getProductTreeRoot();
	}
	
	@Override
	protected String getHelpContextID () {
		return HELP_CONTEXT_ID;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#getTitleImage()
	 */
	public Image getTitleImage () {
		// Made on first use and disposed with the view; the descriptor closes the resource stream.
		if (titleImage == null) {
			titleImage = ImageDescriptor.createFromFile(RossProductTreeView.class,
					"/icons/settings-16-light.png").createImage(getSite().getShell().getDisplay());//$NON-NLS-1$
		}
		return titleImage;
	}
	
}
