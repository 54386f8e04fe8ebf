/*
 * Shows the details of one license in a titled Swing panel: a bordered details text in the centre,
 * an optional bold message strip above it, and a title taken from the license response. The
 * constructor builds the parts, then `setResponse` fills the title and the strip. When the install
 * button is shown, clicking it runs `doUpdateKey`. After a key is installed, that method reloads
 * and revalidates the license data, then refreshes the title and the details text.
 * `detailsMessage` is replaced after each install, so the next install starts from the latest
 * descriptor and response.
 */
package com.tallarix.rice.dashboardsuite.views;

import com.tallarix.keys.core.RKConsts;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.LicenseData;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.ui.KeyInstallPanel;
import com.tallarix.keys.core.ui.RKLicenseDetailsMessage;
import com.tallarix.keys.core.ui.RKLicenseDetailsText;
import com.tallarix.keys.core.ui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompactLicenseDetailsPanel  extends TitledPanel
{	
	/**
	 * Used only by `doUpdateKey` to log a failed key update.
	 */
	private static Logger cat = LoggerFactory.getLogger(CompactLicenseDetailsPanel.class);
	
	private static final long serialVersionUID = 9005183479568499841L;

	private JTextArea longMessage;
	
	private JPanel   longMessagePanel; 

	private RKLicenseDetailsMessage  detailsMessage;
	
	private  RKLicenseDetailsText detailsText;
	
	private JButton installButton; 
	
	private JPanel centerPanel; 
	
	/**
	 * Result of the most recent install dialog, written by `doUpdateKey`.
	 */
	private boolean install = false;

	private LicenseUtils utils;

	private boolean showInstall;
	
	public CompactLicenseDetailsPanel ( LicenseUtils utils, RKLicenseDetailsMessage message, boolean showInstall )
	{
		
		this.showInstall = showInstall;
		
		detailsMessage = message;
		
		this.utils = utils;
		
		getContentPanel().setLayout(new BorderLayout());
		
		
		// The centre panel is the same content panel, so the details text (CENTER) and the long
		// message strip (NORTH) share one BorderLayout.
		centerPanel = getContentPanel();
		
		// Must run before `setResponse` below, because `setLongMessage` uses `longMessage` and
		// `longMessagePanel`.
		createLongMessage();
		
		detailsText = new RKLicenseDetailsText();
		
		// Add a border
		
		detailsText.setBorder( BorderFactory.createLineBorder( Color.BLACK ));
		
		// The button is created even when it is not shown, so the add/remove listener methods
		// always have a button to work on.
		installButton = new JButton(RKConsts.messagesBundle.getString ("dialog.button.updatelicense"));
		
		
		if ( showInstall )
		{
			addButton(installButton);
			
			addInstallButtonActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
                                {
					doUpdateKey ();
				}
			}
					);
		}
		centerPanel.add(detailsText, BorderLayout.CENTER);
		
		detailsText.setDetailsMessage( message );
		
		// Sets the title and long message from the initial response; a null response leaves both
		// unset.
		setResponse ( message.getResponse () );
		
	}
	
	/**
	 * Sets the long message text
	 * @param text or null for no long message
	 */
	public void setLongMessage ( String text )
	{
		
		longMessage.setText ( text );
		
		// Whitespace-only text counts as empty and removes the strip, so it takes no space. Adding
		// it again while it is already present does not duplicate it, because Swing removes a
		// child from its old position before adding it.
		if ( text != null && text.trim ().length () > 0 )
		{
			centerPanel.add(longMessagePanel, BorderLayout.NORTH);
		}
		else centerPanel.remove( longMessagePanel);
		
	}
	
	/**
	 * Adds a listener to be notified when the install button is selected
	 * @param action to perform
	 */
	public void addInstallButtonActionListener ( ActionListener action )
	{
		
		installButton.addActionListener(action);
		
	}

	/**
	 * Removes a listener from the install button
	 * @param action
	 */
	public void removeInstallButtonActionListener ( ActionListener action )
	{
	
		installButton.removeActionListener(action);
		
	}
	/**
	 * Creates the long message 
	 */
	private void createLongMessage ()
	{
		
		longMessage =  new JTextArea ();
		
		// Borderless, transparent and read-only, so the area looks like a label but still wraps at
		// word boundaries.
		longMessage.setBorder  (null);
		
		longMessage.setOpaque ( false );
		
		longMessage.setEditable (false);
		
		longMessage.setLineWrap (true);
		
		longMessage.setWrapStyleWord (true);
		
		longMessage.setForeground ( getForeground () );
		
	
		// Bold, one point larger than the panel font; for example, a 12-point font gives 13.
		Font startFont = new Font ( getFont ().getName () , Font.BOLD, getFont ().getSize () + 1);
		
		longMessage.setFont ( startFont );

		longMessagePanel = new JPanel (new BorderLayout());
		
		longMessagePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		longMessagePanel.add(longMessage, BorderLayout.CENTER);

		
	}

	
	/**
	 * Sets response text including title info and long message
	 * @param response
	 */
	protected void setResponse ( RKResponse response )
	{
		
		if ( response != null )
		{

			// Maps the response type to a title type: 1 gives 1, 2 gives 3, 4 gives 2. Any other
			// type, such as 3, leaves 0.
			int titleType = 0;
			switch (response.getResponseType ())
			{
			
				case 1:
					titleType = 1; 
					break;
				case 2:
					titleType = 3; 
					break;
				case 4:
					titleType = 2; 
					break;
			
			}
			
			this.setTitleInfo(response.getCombinedMessage(), titleType); 
			
			setLongMessage(response.getLongMessage ());
		
		}
		
	}
	
	
	/**
	 * Do Update key
	 */
	public void doUpdateKey ()
	{
		try
		{
			KeyInstallPanel kip = new KeyInstallPanel (utils, detailsMessage.getLicenseDescriptor().getFullFeatureID ());
		
			// A true result is treated as a completed install; a false one leaves the panel
			// unchanged.
			install = kip.performActionInDialog(this);
		
			if ( install )
			{
				
				// Get new response 
				
				// Initialize to old 
				
				RKResponse 		response = detailsMessage.getResponse();

				LicenseData data = utils.getLicenseDataManager().getLicenseData(detailsMessage.getLicenseDescriptor());
				
				if ( data != null )
				{
					response= utils.getLicenseDataManager().validate(data, true);
					
					setResponse ( response );
				}
				
				// Rebuilt after every install, with data that may be null, so that later calls use
				// the new response.
				detailsMessage = new RKLicenseDetailsMessage(detailsMessage.getLicenseDescriptor(), 
											data, 
											response);
			
				detailsText.setDetailsMessage(detailsMessage);
			}
		
		}
		catch ( Exception e )
		{

			// Any failure in the dialog, the lookup or the validation ends here, and the user sees
			// it as message type 4 with the exception's localized text.
			cat.error("Unable to update license details after new key was installed", e);

			showMessage ( 4, 
			              RKConsts.getMessage("dialog.errorpanel.noloadkey.title"),
			              RKConsts.getFormattedMessage("dialog.errorpanel.noloadkey.text", new Object[]{e.getLocalizedMessage()}));

		}           
	}
}
