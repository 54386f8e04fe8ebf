/*
 * An Eclipse view base that shows its real content only while a license check succeeds.
 * createPartControl registers the view in a static list, builds toolbars and calls checkLicense.
 * checkLicense reads or fills a static response cache keyed by the combined company, product and
 * feature id, and fireLicenseChange then passes the cached response to every registered view with
 * the same ids. updateDisplay runs on the SWT thread and either builds the subclass's licensed
 * controls once, with a warning button above them for response type 2, or fills the view with an
 * embedded Swing frame offering Install and Refresh buttons.
 */
package com.tallarix.rice.dashboardsuite.views;

import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.keys.core.RKConsts;
import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.LicenseData;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.ui.ErrorPanel;
import com.tallarix.keys.core.ui.KeyInstallPanel;
import com.tallarix.keys.core.ui.LongMessagePane;
import com.tallarix.keys.core.ui.RKLicenseDetailsMessage;
import com.tallarix.keys.core.ui.RKLicenseDetailsText;
import com.tallarix.keys.core.util.RKUtils;
import com.tallarix.rice.dashboardsuite.Activator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLicensedView extends ViewPart {

	/**
	 * Returned by the default getHelpContextID.
	 */
	public final static String LICENSE_HELP_CONTEXT_ID = "com.tallarix.rice.dashboardsuite.context_licensedviews";
	
	private static Logger cat = LoggerFactory.getLogger(AbstractLicensedView.class);
	
	/**
	 * Shared by every view and keyed by RKUtils.combineFullFeatureID. It is also the lock that
	 * checkLicense and checkout hold while reading or filling it.
	 */
	private static Map<Long, RKResponse> cachedLicenseData = new HashMap<Long, RKResponse>();
	
	/**
	 * Holds views from createPartControl until dispose, so fireLicenseChange can reach them.
	 */
	private static Collection<AbstractLicensedView> licensedViews = new LinkedList<AbstractLicensedView>();
	
	/**
	 * Embedded Swing frame shown while no positive response is held; set back to null when the
	 * licensed controls are built.
	 */
	private SWTSwingFriendlyFrame frame = null;
	private Composite parent;
	/**
	 * Either parent itself or the inner composite below the warning button; this is what
	 * createLicensedPartControl receives.
	 */
	private Composite parentOfLicensedControl;
	private Button warningButton;
	
	/**
	 * Notifies all licensed views matching the given company, product and feature
	 * that the license response has changed.
	 * @param companyID
	 * @param prodID
	 * @param featureID
	 * @param resp
	 */
	public static void fireLicenseChange(int companyID, int prodID, int featureID, RKResponse resp) {
		// Only views whose three ids all equal the given ones are told; licenseUpdated checks the
		// ids again and drops a null response.
		for (Iterator<AbstractLicensedView> it = licensedViews.iterator(); it.hasNext(); ) {
			AbstractLicensedView view = it.next();
			if (view != null) {
				// determine if product or feature matches
				if (view.getCompanyID() == companyID &&
						view.getProductID() == prodID &&
						view.getFeatureID() == featureID) {
					// found a match, updated view
					view.licenseUpdated(companyID, prodID, featureID, resp);
				}
			}
		}
	}
	
	/**
	 * True once the licensed controls exist, so later positive responses only adjust the warning
	 * button; a negative response resets it so the next positive one rebuilds.
	 */
	private boolean initialized = false;
	
    /**
     * The context help ID for the view.
     */
    protected String getHelpContextID() {
        // Subclasses may override; returning null skips help registration in createPartControl.
        return AbstractLicensedView.LICENSE_HELP_CONTEXT_ID;
    }
    
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite _parent) {
		this.parent = _parent;
		
		String contextID = getHelpContextID();
        if(contextID != null) {
            getSite().getWorkbenchWindow().getWorkbench().getHelpSystem().setHelp(parent, contextID);
        }
		
        // Registered before checkLicense, because the broadcast at the end of checkLicense is what
        // reaches this view and builds its content.
        licensedViews.add(this);
        createToolbarAndMenus();
		checkLicense();
	}

	/**
	 * Create the toolbar and menu structure here.
	 */
	protected abstract void createToolbarAndMenus();
	
	public void dispose() {
		// The subclass releases its own controls first; the inner composite is disposed only when
		// it differs from parent, because parent belongs to the workbench.
		disposeLicensedPartControl();
		if (parentOfLicensedControl != parent && parentOfLicensedControl != null && !parentOfLicensedControl.isDisposed())
			parentOfLicensedControl.dispose();
		
		if (warningButton != null && !warningButton.isDisposed())
			warningButton.dispose();
		
		super.dispose();
		licensedViews.remove(this);
	}
	
	/**
	 * Called to update the display when the license has
	 * changed.
	 * @param resp
	 */
	private synchronized void updateDisplay(final RKResponse resp) {
		// A null current display means the caller is not on a UI thread, so the call is re-posted
		// to the parent's display and this pass returns; the rest always runs on the SWT thread.
		if (Display.getCurrent() == null) {
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					updateDisplay(resp);
				}
			});
			return;
		}
		
		if (resp != null && resp.booleanValue()) {

			// With a positive response, type 1 removes an existing warning button and lays out
			// again, while type 2 only refreshes the button text.
			if (warningButton != null && !warningButton.isDisposed() && resp.getResponseType() == 1) {
				warningButton.dispose();
				parent.layout(true);
			} else if (resp.getResponseType() == 2) {
				if (warningButton != null && !warningButton.isDisposed())
					warningButton.setText(resp.getCombinedMessage());
			}
			
			// the licensed controls only need to be created once
			if (initialized)
				return;
			
			// Drops any Swing frame left from an earlier negative response before the licensed
			// controls are built.
			if (frame != null)
				frame.dispose();
			
			frame = null;

			// By default the licensed controls go straight into parent; the type 2 branch below
			// redirects them.
			parentOfLicensedControl = parent;
			
			// setup the grid layout for the added controls
			if (resp.getResponseType() == 2) {
				// create the warning button
				GridLayout layout = new GridLayout();
				// One column with no margins or spacing, so the button sits flush on top of the
				// content.
				layout.makeColumnsEqualWidth = true;
				layout.numColumns = 1;
				layout.marginWidth = 0;
				layout.marginHeight = 0;
				layout.horizontalSpacing = 0;
				layout.verticalSpacing = 0;
				parent.setLayout(layout);
						
				GridData gridData = new GridData();
				gridData.verticalAlignment = GridData.FILL;
				gridData.horizontalAlignment = GridData.FILL;
				gridData.grabExcessVerticalSpace = false;
				// The button takes the full width but only its own height; the composite below
				// grabs the remaining vertical space.
				gridData.grabExcessHorizontalSpace = true;
				
				warningButton = new Button(parent, SWT.FLAT | SWT.PUSH);
				warningButton.setText(resp.getCombinedMessage());
				warningButton.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
					}

					public void widgetSelected(SelectionEvent e) {
						// Uses the response captured when the button was built. showLicenseDialog
						// moves itself onto the Swing thread.
						showLicenseDialog(resp);
					}
				});
				warningButton.setLayoutData(gridData);
			
				gridData = new GridData();
				gridData.verticalAlignment = GridData.FILL;
				gridData.horizontalAlignment = GridData.FILL;
				gridData.grabExcessVerticalSpace = true;
				gridData.grabExcessHorizontalSpace = true;
	
				Composite comp = new Composite(parent, SWT.FILL);
				comp.setLayoutData(gridData);
				parentOfLicensedControl = comp;
			}

			createLicensedPartControl(parentOfLicensedControl);
			parent.layout(true);

			// Set only after createLicensedPartControl returns, so an exception there leaves the
			// view able to retry.
			initialized = true;
			
		} else {
			initialized = false;
			
			disposeLicensedPartControl();
			// The inner composite is disposed only when it is distinct from parent.
			if (parentOfLicensedControl != null && parentOfLicensedControl != parent)
				parentOfLicensedControl.dispose();
			
			if (warningButton != null && !warningButton.isDisposed())
				warningButton.dispose();
			
			// The frame is built only once; later negative responses keep the existing frame and
			// the content built by doEDTInit from the first one.
			if (frame == null) {
				parent.setLayout(new FillLayout());
				// The Runnable calls doEDTInit, which by its own description runs in the EDT and
				// fills the frame.
				frame = SWTSwingFriendlyFrame.createWithSWTCallback(parent, new Runnable() {
					public void run() {
						doEDTInit(resp);
					}
				});
				parent.layout(true);
			}
		}
	}
	
	/**
	 * Called inside the EDT to initialize the view
	 * when no license data exists.
	 * @param resp
	 */
	private void doEDTInit(RKResponse resp) {
		// gather license information
		final RKLicenseDetailsMessage message = getLicenseDetailsMessage(resp);
		message.setCompact(true);
		
		JPanel pan = new JPanel(new BorderLayout());
		
		RKLicenseDetailsText text = new RKLicenseDetailsText(message);
		text.setBorder(BorderFactory.createEmptyBorder());	// remove default border
		pan.add(text, BorderLayout.CENTER);
		
		// One row and two equal columns for Install and Refresh.
		JPanel buttonPan = new JPanel(new java.awt.GridLayout(1, 2, 0, 0));
		pan.add(buttonPan, BorderLayout.SOUTH);
		
		JButton install = new JButton("Install");
		install.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The install panel receives the feature's full id; when its dialog returns
					// true the license is checked again, which can switch the view to its licensed
					// controls.
					KeyInstallPanel kip = new KeyInstallPanel(Activator.getDefault().getLicenseUtils(), message.getLicenseDescriptor().getFullFeatureID());
					if (kip.performActionInDialog(frame.getContentPane())) {
						checkLicense();
					}
				} catch (Exception ex) {
					// Any exception, including one from building the panel, is reported in a
					// dialog with its localized message.
					LongMessagePane.showMessageDialog(frame.getContentPane(), RKConsts.getMessage("dialog.errorpanel.noloadkey.title"), 
							RKConsts.getFormattedMessage("dialog.errorpanel.noloadkey.text", new Object[] {ex.getLocalizedMessage()}), 4);	
				}
			}
		});
		buttonPan.add(install);
		
		JButton okButton = new JButton("Refresh");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checks the license again without installing a key.
				checkLicense();
			}
		});
		buttonPan.add(okButton);
		
		// Clears the content pane before adding the new panel.
		frame.getContentPane().removeAll();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(pan, BorderLayout.CENTER);
		
		// Hiding and showing the root pane again makes Swing lay out and repaint the new content.
		frame.getRootPane().setVisible(false);
		frame.getRootPane().setVisible(true);
	}
	
	/**
	 * @param resp
	 */
	protected RKLicenseDetailsMessage getLicenseDetailsMessage(RKResponse resp) {
		// The descriptor is never null, while the license data may be null when the lookup failed.
		LicenseUtils utils = Activator.getDefault().getLicenseUtils();
		return new RKLicenseDetailsMessage(getDescriptor(utils, getCompanyID(), getProductID(), getFeatureID()), 
				getLicenseData(utils, getCompanyID(), getProductID(), getFeatureID()), resp);
	}
	
	/**
	 * @param resp
	 */
	protected ErrorPanel getLicenseErrorPanel(RKResponse resp) {
		LicenseUtils utils = Activator.getDefault().getLicenseUtils();
		// Overrides doUpdateKey so that updating a key also checks the license again and refreshes
		// every matching view.
		ErrorPanel errorPan = new ErrorPanel(utils, getLicenseDetailsMessage(resp), true) {
			private static final long serialVersionUID = 1L;

			public void doUpdateKey() {
				super.doUpdateKey();
				
				checkLicense();
			}
		};
		
		return errorPan;
	}
	
	/**
	 * @param utils
	 * @param companyID
	 * @param prodID
	 * @param featureID
	 */
	public LicenseData getLicenseData(LicenseUtils utils, int companyID, int prodID, int featureID) {
		try {
			// Any exception is turned into a null result.
			return utils.getLicenseDataManager().getLicenseData(companyID, prodID, featureID);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * @param utils
	 * @param companyID
	 * @param prodID
	 * @param featureID
	 */
	public LicenseDescriptor getDescriptor(LicenseUtils utils, int companyID, int prodID, int featureID) {
		LicenseDescriptor descriptor = null;
		// get the license descriptor
		try {
			// If the lookup throws, the descriptor carries the exception message; if it returns
			// null, a bare descriptor is built. Either way, the method never returns null.
			descriptor = utils.getLicenseDescriptorManager().getDescriptor(companyID, prodID, featureID);
		} catch (Exception e) {
			descriptor = new LicenseDescriptor(companyID, prodID, featureID, e.getLocalizedMessage());
		}
		
		if (descriptor == null) {
			descriptor = new LicenseDescriptor(companyID, prodID, featureID);
		}
		
		return descriptor;
	}
	
	protected RKResponse getLicenseResponse() {
		// Null until a check has run for these ids.
		return cachedLicenseData.get(RKUtils.combineFullFeatureID(getCompanyID(), getProductID(), getFeatureID()));
	}
	
	/**
	 * For example: no cached entry or a negative one leads to checkout(false), and its result is
	 * cached even when negative; a positive type 2 entry is validated and replaced only by a
	 * positive result; any other positive entry is kept as it is.
	 */
	private void checkLicense() {
		// synchronize to ensure only one updater thread runs at a time
		synchronized (cachedLicenseData) {
			// see if we already have one!
			RKResponse resp = getLicenseResponse();
			
			if (resp != null && resp.booleanValue()) {
				// handle the warning case
				if (resp.getResponseType() == 2) {
					// A negative validation leaves the earlier positive entry in the cache.
					RKResponse newResp = checkout(true);
					
					if (newResp.booleanValue())
						cachedLicenseData.put(RKUtils.combineFullFeatureID(getCompanyID(), getProductID(), getFeatureID()), newResp);
				}
			} else {
				// null or 'no' response
				cachedLicenseData.put(RKUtils.combineFullFeatureID(getCompanyID(), getProductID(), getFeatureID()), checkout(false));
			}
		}
		
		// The broadcast happens outside the lock and reads the cache again, so every matching view
		// receives the current entry.
		fireLicenseChange(getCompanyID(), getProductID(), getFeatureID(), getLicenseResponse());
	}
	
	/**
	 * validateOnly decides between validating and checking out, which counts a use. The lock is
	 * re-entrant, so calling this from checkLicense does not block.
	 */
	private RKResponse checkout(boolean validateOnly) {
		synchronized (cachedLicenseData) {
			RKResponse resp = null;
			// get product key
			LicenseUtils utils = Activator.getDefault().getLicenseUtils();

			try {

				// Null data falls through to the default no-license response.
				LicenseData data = utils.getLicenseDataManager().getLicenseData(getCompanyID(), getProductID(), getFeatureID());
				
				if (data != null) {
					if (validateOnly) {
						resp = utils.getLicenseDataManager().validate(data, false);
					} else  {
						// first getting the current count
						int checkoutCount = data.getUsedCount();
						
						// The used count is recorded before the checkout and compared after it;
						// for example, 3 before and still 3 after a positive checkout raises
						// RKException(6), which is logged below and turned into the default
						// no-license response.
						resp = utils.getLicenseDataManager().checkout(data, false);
						
						// verify that the checkout count was incremented properly
						if (resp.booleanValue() && checkoutCount >= data.getUsedCount())
							throw new RKException(6);
					}
					
					// May return a negative response from the manager unchanged.
					return resp;
				}
			} catch (RKException e) {
				// Only RKException is caught here; other exceptions propagate to the caller.
				cat.error("Unable to checkout license due to an exception", e);
			}
			
			// this is the flag to let the view know to show the 'license not found' screen
			return RKResponse.getDefaultNoLicense();
		}
	}
	
	/**
	 * @param companyID
	 * @param prodID
	 * @param featureID
	 * @param resp
	 */
	public void licenseUpdated(int companyID, int prodID, int featureID, RKResponse resp) {
		if (companyID == getCompanyID() && prodID == getProductID() && featureID == getFeatureID() && resp != null) {
			updateDisplay(resp);
		}
	}
	
	public void showLicenseDialog(final RKResponse resp) {
		// The error panel is Swing, so calls from other threads are re-posted with invokeLater and
		// the current pass returns.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showLicenseDialog(resp);
				}
			});
			
			return;
		}
		
		ErrorPanel errorPan = getLicenseErrorPanel(resp);
		errorPan.performActionInDialog();
	}
	
	public abstract int getCompanyID();
	
	public abstract int getProductID();
	
	public abstract int getFeatureID();

	/**
	 * Receives either parent or the composite under the warning button; it runs once for each
	 * period in which initialized is true.
	 */
	public abstract void createLicensedPartControl(Composite toAddTo);
	
	/**
	 * Also called on a negative response and from dispose, including when
	 * createLicensedPartControl has never run.
	 */
	public abstract void disposeLicensedPartControl();
}
