package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.common.oglml.system.ISystem;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.io.File;

/**
 * Device-level services of a dashboard, obtained through DBHelper.getSystem from the OSGi registry
 * once the bundle has started. Timeout values are in seconds.
 */
public interface IDashBoardSystem extends ISystem {
	/**
	 * Returns the current ethernet settings of the device.
	 * 
	 * @return the ethernet settings
	 */
	public EthernetSettings getEthernetSettings();
	
	/**
	 * getEthernetSettings returns a mutable object; the copy constructor of EthernetSettings gives
	 * a copy to change before passing it here.
	 */
	public void applyEthernetSettings(EthernetSettings newSettings);
	/**
	 * 
	 * Get the file system location from which service panels
	 * are stored and loaded.
	 * 
	 * @return root path of the service panels
	 */
	public File getServicePanelRoot();
	
	/**
	 * 
	 * Get the file system location from which custom panels are
	 * stored loaded.
	 * 
	 * @return root path of the custom panels
	 */
	public File getCustomPanelRoot();
	
	/**
	 * 
	 * Retrieves the upgrade path of the device
	 * @return the upgrade path
	 */
	public File getUpgradePath();
	
	/**
	 * Returns true if exitting the app is enabled.
	 * @return do the ability to exit exist
	 */
	public boolean isExitEnabled();
	
	/**
	 * Returns whether rebooting the device has been enabled
	 * @return boolean can we reboot the device
	 */
	public boolean isRebootEnabled();
	
	/**
	 * 
	 * Restarts the dash board device passing the message
	 * to the underlying OS for displaying to the user.
	 * 
	 * @param msg the shutdown message.
	 */
	public void rebootDevice(String msg);
	
	
	/**
	 * Get the port that the web server listens for requests on.
	 * @return port that the web server listens for requests on.
	 */
	public int getWebServerPort();
	
	/**
	 * 
	 * Refresh any of the DashBoardSystem properties so they are up to date
	 * with any changes that have happened to them before they were set on the
	 * system.
	 */
	public void refreshDashBoardSystemDevice();

	
	/**
	 * Returns the dash board's serial number.
	 * @return String serial number
	 */
	public String getSerialNumber();
	
	/**
	 * Returns the current version of firmware installed
	 * on the dash board.
	 * 
	 * @return String firmware version
	 */
	public String getFirmwareVersion();
	
	/**
	 * Returns the device id.
	 * @return the device id
	 */
	public String getDeviceId();
	
	/**
	 * Returns whether DHCP has been enabled for this 
	 * dash board device.
	 *  
	 * @return boolean if DHCP is enabled
	 */
	public boolean isDHCPEnabled();
	
	/**
	 * Return the IP address assigned to the dash board
	 * if it is connected.
	 *  
	 * @return IP address as a String or null.
	 */
	public String getIP();
	
	/*
	 * Sets the brightness of the LCD display
	 */
	public void setLcdBrightness(int brightness);
	
	/*
	 * Retrieves the current LCD brightness.
	 */
	public int getLcdBrightness();
	
	
	/*
	 * Sets the volume/sound level of the speaker.
	 */
	public void setSpeakerLevel(int value);
	
	/*
	 * Retrieves the volume/sound of the system speaker.
	 */
	public int getSpeakerLevel();
	
	/*
	 * Enables or disables the mute feature of the system speaker.
	 * @param state: mute state enabled/disabled (true/false)
	 */
	public void setSpeakerMute(boolean state);
	
	/*
	 * Checks and returns if the mute state is enabled/disabled.
	 * @return boolean mute state enabled/disabled (true/false)
	 */
	public boolean isSpeakerMute();
	
	/*
	 * Checks and returns if the speaker has been enabled.
	 * @return boolean speaker is enabled
	 */
	public boolean isSpeakerEnabled();
	
	/*
	 * Sets whether the panel application needs to prompt the user to reboot the system
	 * for a config change to take effect.
	 * @param prompt: whether the panel needs to prompt
	 */
	public void setNeedsRebootPrompt(boolean prompt);

	/*
	 * Checks whether the panel application has flagged that the system needs to prompt the user
	 * to reboot the system for a config change to take effect.
	 * @return boolean whether the panel needs to prompt
	 */
	public boolean needsRebootPrompt();
	
	/*
	 * Calls the device to bring up the touchscreen calibration
	 * dialog.
	 */
	public void runCalibration();

	/**
	 * Sets the user defined device name that
	 * can be used to uniquely identify this device
	 * on the network.
	 * 
	 * @param name user defined device name.
	 */
	public void setDeviceName(String name);
	
	/**
	 * Returns the user defined device name that
	 * can be used to uniquely identify this device.
	 * 
	 * @return user defined device name
	 */
	public String getDeviceName();
	
	/**
	 * Returns the device type name that can be 
	 * used to identifiy the device.
	 * 
	 * @return device type name or null if not set
	 */
	public String getDeviceType();
	
	/**
	 * Returns a hardware id code that can be
	 * used to identify the type of hardware.
	 * 
	 * @return hardware id code
	 */
	public String getDeviceHardwareId();

	
	/**
	 * Returns a ProductTreeManager which provides access to any available
	 * Product tree and mappings (including archive and custom tree objects) 
	 * that are accessible on this device.
	 * 
	 * @return the {@link ProductTreeManager} or null if not initialized yet.
	 */
	public ProductTreeManager getProductTreeManager();

	/**
     * Returns the {@link IWindowManager} for this system
     * @return the {@link IWindowManager} or null if not initialized.
     */
    public IWindowManager getWindowManager();
    
	/**
	 * Retrieves the TreeOject's root within the product tree by 
	 * tree name.
	 * 
	 * @param treeName name of the tree
	 * @return the root of the tree
	 */
	public TreeObject getTreeRootByName(String treeName);
	
	/**
	 * Returns the URL used to upload a new firmware image
	 * to the dash board.
	 * 
	 * @return String url
	 */
	public String getUpgradeURL();
	
	/**
	 * Returns which L&F is in use
	 */
	public int getLnf();
	
	/**
	 * Set the L&F page
	 * @param lnfIndx - which lnf page to switch to.
	 */
	public void setLnf(int lnfIndx);
	
	/**
	 * Initialize a timeout listener, sets the timeout, and removes any other timeout listeners
	 * @param timeout - Timeout value in seconds
	 */
	public void initTimeout(int timeout);
	
	/**
	 * Set the timeout value
	 * @param timeout - Timeout value in seconds
	 */
	public void setTimeout(int timeout);
	
	/**
	 * Register a timeout listener
	 * @param newTimeoutListener
	 */	
	public void setTimeoutListener(IDashBoardSystem.ISystemTimeOutListener newTimeoutListener);
	
	/**
	 * Listener for the IDashBoardSystem Timeout
	 */
	public interface ISystemTimeOutListener{
		
		/**
		 * Notify the listener that timeout has changed
		 * @param timeout - Timeout value in seconds
		 */
		public void timeoutChanged(int timeout);
	}
}
