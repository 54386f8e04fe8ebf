package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.PeriodicQueueThread;
import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.system.EthernetSettings.PARAM_NAME;
import com.tallarix.rice.dashboardsuite.system.xmljaxb.beans.ActionType;
import com.tallarix.rice.dashboardsuite.system.xmljaxb.beans.ActionType.ACTION_ID;
import com.tallarix.rice.dashboardsuite.system.xmljaxb.beans.CommandType;
import com.tallarix.rice.dashboardsuite.system.xmljaxb.beans.ParamType;
import com.tallarix.rice.dashboardsuite.system.xmljaxb.beans.SystemType;
import com.tallarix.rice.dashboardsuite.tree.ITreeRootService;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.util.IniManager;
import com.tallarix.rice.dashboardsuite.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.function.Predicate;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a generic implementation of IDashBoardSystem which can be used for specific device types.
 *
 */
public abstract class AbstractDashBoardSystem implements IDashBoardSystem {
	
	private static final String SYS_FILE = "system_commands.xml";
	/**
	 * Default web server port.
	 */
	public final static int DEFAULT_PORT = 80;

	private static final String BLANK_STR = "";
	private static final String UNKNOWN_STR = "UNKNOWN";
	private static final String SPACE = " ";
	private static final String UNDERSCORE = "_";
	/**
	 * These are param ids looked up in the SET_DEVICE_NAME action; stateOn is looked up in the
	 * mute actions.
	 */
	private static final String PARAM_NAME_SPACE_ALLOWED = "spaceAllowed";
	private static final String PARAM_NAME_NEEDS_CURRENT = "needsCurrent";
	private static final String PARAM_ID_STATE_ON = "stateOn";

	private SystemType systemType;

	private ServiceReference<IWindowManager> ref;
	private IWindowManager wm;

	private static Logger log = LoggerFactory.getLogger(AbstractDashBoardSystem.class);
	/**
	 * Marks embedded parameter names in command strings, as in "~name~".
	 */
	private static final char COMMAND_PARAMETER_INDICATOR = '~';
	private static final String USER_HOME = "~user.home~";
	private static final String COMMAND_DELIMITER = " ";
	private boolean closed;
	
	/**
	 * Work submitted after close is dropped silently.
	 */
	protected void scheduleWork(Runnable work, int delay){
		if (closed) {
			return;
		}
		workQueue.invokeLater(work,delay);
	}
	
	private PeriodicQueueThread workQueue = new PeriodicQueueThread(new QueueThread("DashBoard System Utility Thread", 1, true));
	/**
	 * init runs from the constructor, so an override executes before a subclass's own fields are
	 * initialised. workQueue is a field initialiser and is already set when init runs.
	 */
	public AbstractDashBoardSystem(){
		init();
	}
	
	/**
	 * Stops scheduling work, closes the utility queue thread and releases the window manager service reference.
	 */
	public void close(){
		// closed is set before locking, so scheduleWork stops queuing even while close waits for
		// the monitor.
		closed = true;
		synchronized (this) {
			workQueue.close();
			if(ref!=null){
				// This releases the reference taken in getWindowManager. The cached wm itself is
				// not cleared.
				Activator.getBundleContext().ungetService(ref);
			}
		}
	}

	/** 
	 * Returns the manager of the nav-bar model.
	 *
	 * @return
	 */
	@Override
	public ProductTreeManager getProductTreeManager(){
		// The result is null when there is no bundle context or no ProductTreeManager is
		// registered. The service is looked up again on each call.
		if(Activator.getBundleContext()!=null){
		ServiceReference<ProductTreeManager> ref = Activator.getBundleContext().getServiceReference(ProductTreeManager.class);

		if(ref != null ){
			return Activator.getBundleContext().getService(ref);
		}

		}

		return null;
	}

	public boolean addDevice(ConnectionSettings settings){
		ProductTreeManager ptm = getProductTreeManager();
		if(ptm==null){return false;}
		// Success means a tree node was created for the settings.
		TreeObject productObj = ptm.addProduct(settings, true);
		if(productObj!=null) return true;

		return false;
	}

	public boolean removeDevice(String primaryIdentifier){
		ProductTreeManager ptm = getProductTreeManager();
		if(ptm==null || primaryIdentifier==null){ return false;}
		return ptm.removeProduct(primaryIdentifier);
	}

	public void setNavigationBarVisible(boolean visible){
		//nop by default
	}

	private String ip;

	/**
	 * The value is retrieved once from the ethernet settings and then cached.
	 * @see com.tallarix.rice.dashboardsuite.system.IDashBoardSystem#getIP()
	 */
	@Override
	public String getIP(){
		// The value is cached after the first lookup, so later changes, including those made by
		// applyEthernetSettings, are not seen here.
		if (ip==null) {
			ip = getEthernetSettings().getIp();
		}
		return ip;
	}

	/**
	 * Retrieve the Tree Root given its name.
	 */
	@Override
	public TreeObject getTreeRootByName(String name) {
		if (name==null || name.isEmpty()){ return null;}
		ServiceReference<ITreeRootService> ref= Activator.getBundleContext().getServiceReference(ITreeRootService.class);
		ITreeRootService trs = Activator.getBundleContext().getService(ref);
		TreeObject[] arr = trs.getCurrentRoots();
		for (int i = 0; i < arr.length; i++) {
			if (name.equals(arr[i].getDisplayName())) {
				return arr[i];
			}
		}
		return null;
	}

	@Override
	public EthernetSettings getEthernetSettings() {
		CommandParser parser = new CommandParser();
		runCommandForAction(ACTION_ID.GET_ETHERNET, null, parser);
		log.info("Result for command: {} \n\t {}", ACTION_ID.GET_ETHERNET, parser.getResults());

		ArrayList<EthernetSettings> ethernetSettings = new ArrayList<>();
		for (Map<String,String> setting: parser.getResults()) {
			// When the parser reports no DHCP indicator, the DHCP param id itself serves as the
			// value meaning enabled. The comparison ignores case.
			String dhcpIndicator = parser.getIndicators().getOrDefault(EthernetSettings.PARAM_NAME.DHCP.getId(), EthernetSettings.PARAM_NAME.DHCP.getId());
			boolean dhcp = (setting.get(EthernetSettings.PARAM_NAME.DHCP.getId())).equalsIgnoreCase(dhcpIndicator);
			EthernetSettings currentSettings = new EthernetSettings(setting.get(EthernetSettings.PARAM_NAME.ADAPTER_ID.getId()));
			currentSettings.setDhcp(dhcp);
			currentSettings.setIp(setting.get(EthernetSettings.PARAM_NAME.IP.getId()));
			currentSettings.setSubnet(setting.get(EthernetSettings.PARAM_NAME.SUBNET.getId()));
			currentSettings.setGateway(setting.get(EthernetSettings.PARAM_NAME.GATEWAY.getId()));
			currentSettings.setDns1(setting.get(EthernetSettings.PARAM_NAME.DNS1.getId()));
			currentSettings.setDns2(setting.get(EthernetSettings.PARAM_NAME.DNS2.getId()));

			ethernetSettings.add(currentSettings);
		}
		// A single adapter is returned even when incomplete. With several, the first that has
		// adapter id, IP, gateway and subnet wins, otherwise the first one. None at all falls back
		// to the host's own interfaces.
		if (ethernetSettings.size()==1) {
			return ethernetSettings.get(0);
		}
		for(EthernetSettings settings: ethernetSettings) {
			if (settings.getAdapterID()!=null && settings.getIp()!=null && settings.getGateway()!=null && settings.getSubnet()!=null) {
				log.debug("The current ethernet settings: "+settings.toString());
				return settings;
			}
		}
		return (ethernetSettings.isEmpty())? getFallbackEthernetSettings() : ethernetSettings.get(0);
	}


	/**
	 * Finds the param that has the specified order, or else the next higher order, whatever the
	 * order in which the params are listed.
	 *
	 * @param order
	 * @param params
	 * @see IDashBoardSystem#getEthernetSettings()
	 */
	private ParamType findParamWithOrder(int order, List<ParamType> params){
		for(int i=order; i<=params.size(); i++){
			for(ParamType param: params){
				if(param.getOrder().intValue() == i ){
					return param;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a list of embeded parameter names between {@link #COMMAND_PARAMETER_INDICATOR} Symbols
	 * in the command string.
	 *
	 * @param text
	 * @see IDashBoardSystem#getEthernetSettings()
	 */
	private List<String> getEmbededParameters(String text){
		List<String> names = new ArrayList<String>();
		// The match is non-greedy, so "x ~a~ ~b~" yields "a" and "b" rather than one name "a~ ~b".
		// Names are trimmed and duplicates are kept in order. Horizon 0 searches the whole text.
		String pattern = "\\"+COMMAND_PARAMETER_INDICATOR+"(.*?)\\"+COMMAND_PARAMETER_INDICATOR;
		Scanner scan = new Scanner(text.trim());
		String find = BLANK_STR;
		try{
			find = scan.findWithinHorizon(pattern, 0);
			while (find!=null){
				 MatchResult result = scan.match();
			     names.add(result.group(1).trim());
			     find = scan.findWithinHorizon(pattern, 0);
			 }
		}finally{
			scan.close();
		}
		return names;
	}

	private List<String> getParameterValuesFor(EthernetSettings settings, List<String> parameterNames) {
		List<String> parameterValues = new ArrayList<>();
		if(parameterNames!=null){
			for(int j=0; j<parameterNames.size(); j++){
				parameterValues.add(getParamValueFor(settings, parameterNames.get(j)));
			}
			return parameterValues;
		}
		return parameterValues;
	}

	private String getParamValueFor(EthernetSettings settings, String paramName) {
		PARAM_NAME par = PARAM_NAME.getParamNameForId(paramName);
		// An id that is not a known parameter name is passed through as its own literal value,
		// with a warning.
		if(par==null){
			log.warn("!!!!\nTrying to retrieve value from Ethernet settings for invalid parameter name: {} \n This may issue an invalid command!!!!", paramName);
			return paramName;
		}
		switch(par){
		case ADAPTER_ID:
			return settings.getAdapterID();
		case DHCP:
			// DHCP is sent as the word "dhcp" or "static".
			return (settings.isDhcp())?EthernetSettings.SET_ETHERNET_DHCP_ON:EthernetSettings.SET_ETHERNET_DHCP_OFF;
		case IP :
			return settings.getIp();
		case SUBNET :
			return settings.getSubnet();
		case GATEWAY :
			return settings.getGateway();
		case DNS1:
			return settings.getDns1();
		case DNS2:
			return settings.getDns2();
		default:
			return null;
		}
	}

	/**
	 * Values go embedded names first, in the order they appear in the command, then the action's
	 * params by their order attribute. runCommandForAction fills the markers with the leading
	 * values and appends the rest.
	 */
	private String[] getParameterValuesForApplyEthernetSettings(EthernetSettings settings, List<String> embededParams) {
		List<String> parameterValues = new ArrayList<>();

		//get all the embeded parameters, this allows the ease of re-ording the tag values if required
		parameterValues.addAll(getParameterValuesFor(settings, embededParams));

		//get all  the other parameters that in the required order:
		List<ParamType> params = getActionTypeForId(ACTION_ID.SET_ETHERNET).getParam();
		if(params!=null){
			for(int j=1; j<=params.size(); j++){
				ParamType param = findParamWithOrder(j, params);
				parameterValues.add(getParamValueFor(settings, param.getId()));
			}
		}
		Object [] objectList = parameterValues.toArray();
		return Arrays.copyOf(objectList, objectList.length, String[].class);
	}

	/**
	 * Applies <code>settings</code> to the device.
	 *
	 * @see com.tallarix.rice.dashboardsuite.system.IDashBoardSystem#applyEthernetSettings(com.tallarix.rice.dashboardsuite.system.EthernetSettings)
	 */
	@Override
	public void applyEthernetSettings(EthernetSettings settings) {
		if(getActionTypeForId(ACTION_ID.SET_ETHERNET)==null){ 
			log.warn("missing systemCommands.xml file or missing action item for \"setethernet\""); 
			return; 
		}
		//get the embeded parameters from the command string
		List<String> embededParams = getEmbededParameters(getActionTypeForId(ACTION_ID.SET_ETHERNET).getCmd().getValue());

		String result = runCommandForAction(ACTION_ID.SET_ETHERNET, getParameterValuesForApplyEthernetSettings(settings, embededParams), null);
		log.debug("Apply ethernet settings RESULT --> {} ", result);
	}

	/**
	 * Tries to retrive an action from the xml element based on the <code>id</code>.
	 * If found, it returns the action, otherwise it returns null.
	 *
	 * @param id
	 * @return
	 */
	private ActionType getActionTypeForId(IIdentifiable id) {
		if(!isSystemCommandsActive()){ return null;}
		// The first action with a matching id wins, and later duplicates are ignored. The result
		// is null when system commands are not loaded.
		Predicate<ActionType> actionEntryPredicate = p -> p.getId().equals(id.getId());
		List<ActionType> listOfActionEntries = systemType.getActions().getAction();
		if(!listOfActionEntries.stream().filter(actionEntryPredicate).findFirst().equals(Optional.empty()))
			return listOfActionEntries.stream().filter(actionEntryPredicate).findFirst().get();
		else
			return null;
	}

	@Override
	public File getServicePanelRoot() {
		// A parser is passed, so the path is the default response. The same holds for the custom
		// panel and upgrade paths, and getFileForPath creates the directory when missing.
		String path = runCommandForAction(ACTION_ID.SERVICE_PANEL_PATH, null, new CommandParser());
		if(!isNullOrBlank(path)){
			return getFileForPath(path);
		}
		return null;
	}

	@Override
	public File getCustomPanelRoot() {
		String path = runCommandForAction(ACTION_ID.CUSTOM_PANEL_PATH, null, new CommandParser());
		if(!isNullOrBlank(path)){
			return getFileForPath(path);
		}
		return null;
	}

	private static boolean isNullOrBlank(String s){ 
		return (s==null || s.trim().equals(BLANK_STR))?true:false;
	}

	@Override
	public File getUpgradePath() {
		//Retrieving an upload path
		String path = runCommandForAction(ACTION_ID.UPGRADE_PATH, null, new CommandParser());
		if(!isNullOrBlank(path)){
			return getFileForPath(path);
		}
		return null;
	}

	@Override
	public boolean isExitEnabled() {
		// A parser is passed, so the command output never reaches this comparison. The value
		// compared is the default response, and only exactly "true" enables exit.
		return Boolean.TRUE.toString().equals(runCommandForAction(ACTION_ID.EXIT_ENABLED, null, new CommandParser()));
	}

	@Override
	public boolean isRebootEnabled() {
		return false;
	}

	@Override
	public void rebootDevice(String primaryIdentifier) {
		// The identifier is only logged; the reboot command takes no parameters.
		log.info("REBOOT DEVICE -----> {}", primaryIdentifier);
		runCommandForAction(ACTION_ID.REBOOT);
	}

	/*
	 * Falls back to the default port when no port is reported.
	 */
	@Override
	public int getWebServerPort(){

		// A parser is passed, so the value here is the default response. Blank gives DEFAULT_PORT,
		// and anything else must parse as an integer.
		String port = runCommandForAction(ACTION_ID.HTTP_PORT, null, new CommandParser());
		if(!isNullOrBlank(port)){
			return Integer.parseInt(port);
		}
		return DEFAULT_PORT;
	}

	/**
	 * Two nulls count as a match, and exactly one null never does.
	 */
	public static boolean startsWithIgnoreCase(String text, String prefix) {
		if(text !=null && prefix !=null){
			if (prefix.length() > text.length() ) {
				return false;
			}
			return text.regionMatches(true, 0, prefix, 0, prefix.length());
		}else if(text ==null && prefix ==null){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public String getSerialNumber() {
		String value = runCommandForAction(ACTION_ID.GET_SERIAL_NUMBER);
		String serialString = "SerialNumber";
		// The prefix match ignores case and the rest is trimmed, so "serialnumber 1234" gives
		// "1234". A null value is returned as is.
		if (startsWithIgnoreCase(value, serialString)) {
			return value.substring(serialString.length(), value.length()).trim();
		}
		return value;
	}

	@Override
	public String getFirmwareVersion() {
		String value = runCommandForAction(ACTION_ID.GET_FIRMWARE_VERSION);
		// Blank output reads as UNKNOWN. "FIRMWARE VERSION 3.1" gives "3.1".
		if (isNullOrBlank(value)) {
			return UNKNOWN_STR;
		}
		String fwString = "Firmware Version";
		if (startsWithIgnoreCase(value, fwString)) {
			return value.substring(fwString.length(), value.length()).trim();
		}
		return value;
	}

	@Override
	public String getDeviceId() {
		return runCommandForAction(ACTION_ID.DEVICE_ID);
	}

	/**
	 * Same as isExitEnabled: the parser receives the output, so only a default response of exactly
	 * "true" reports DHCP as enabled.
	 */
	@Override
	public boolean isDHCPEnabled() {
		//this is to be changed to more meaningful action name as appropriate
		return Boolean.TRUE.toString().equals(runCommandForAction(ACTION_ID.DHCP_ENABLED, null, new CommandParser()));
	}

	/**
	 * Sets the LCD brightness.
	 */
	@Override
	public void setLcdBrightness(int brightness) {
		runCommandForAction(ACTION_ID.SET_LCD_BRIGHTNESS, new String[] { String.valueOf(brightness) }, null);
	}

	@Override
	public int getLcdBrightness() {
		String value = runCommandForAction(ACTION_ID.GET_LCD_BRIGHTNESS);
		try {
			// The value is not trimmed here. Anything Integer.parseInt rejects, including null,
			// yields 10.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			log.error("Value provided by device for LCD brightness is not a number! {}", value);
			return 10;
		}
	}

	@Override
	public void setSpeakerLevel(int audioLevel) {
		runCommandForAction(ACTION_ID.SET_SPEAKER_LEVEL, new String[] { String.valueOf(audioLevel) }, null);
	}

	@Override
	public int getSpeakerLevel() {
		String value = runCommandForAction(ACTION_ID.GET_SPEAKER_LEVEL);
		try {
			// Unlike the LCD brightness, the value is trimmed first. Null or non-numeric text
			// yields 10.
			if(value!=null){
				value = value.trim();
				return Integer.parseInt(value);
			}else{
				log.error("Speaker level is null!");
				return 10;
			}
		} catch (NumberFormatException e) {
			log.error("Value provided by device for audio level is not a number! {}", value);
			return 10;
		}
	}

	
	/**
	 * Indicates whether the speaker is enabled; it is only disabled when the device reports "false".
	 */
	@Override
	public boolean isSpeakerEnabled() {
		//Prepare the default behavior for the action that have the command added but nothing reported
		String response = runCommandForAction(ACTION_ID.GET_SPEAKER_ENABLED);
		boolean speakerEnabled = true;
		// Only the exact lowercase text "false" disables the speaker. Null, blank, "FALSE" or
		// anything else counts as enabled.
		if(Boolean.FALSE.toString().equals(response)){			//That last part is checking for the case when nothing is reported then speaker is on.
			speakerEnabled = false;
		}
		return speakerEnabled;
	}

	/**
	 * Tries to retrieve an action with the specified <code>actionId</code>. If one is found it returns the value of the
	 * last parameter with the specified <code>paramName</code>.
	 *
	 * @param actionId used to identify an action from the xml file.
	 * @param paramName the name of the param to look for in the action.
	 * @return the value of the parameter, or null if the action or parameter is not found.
	 */
	private String findParamValueById(ACTION_ID actionId, String paramName) {
		ActionType action = getActionTypeForId(actionId);
		if(action==null){return null;}
		List<ParamType> params = action.getParam();
		String found = null;
		if(params !=null && !params.isEmpty()){
			// The last matching param wins, unlike findParamValueIndicatorById, which takes the
			// first.
			for(ParamType param: params){
				if(param.getId().equals(paramName))
					found = param.getValue();
			}
		}
		return found;
	}

	/**
	 * Tries to retrieve an action with the specified <code>actionId</code>. If one is fround this method loops through its parameters until a 
	 * parameter with an Id matching <code>theId</code> is found then it returns the value of its "valueIndicator" attribute.
	 * @param actionId - used to identify an action from the xml file.
	 * @param theId - the Id of the parameter to look for
	 * @return the value indicator, null if the action is not found, BLANK_STR if no such parameter exists
	 */
	private String findParamValueIndicatorById(ACTION_ID actionId, String theId){
		// Null means the action is missing, and blank means it has no such param.
		// findStateOnIndicatorMatch falls back silently on null but warns on blank.
		ActionType action = getActionTypeForId(actionId);
		if(action==null){ return null;}
		List<ParamType> params = action.getParam();
		if(params !=null && !params.isEmpty()){
			for(ParamType param: params){
				if(param.getId().equals(theId)){
					return param.getValueIndicator();
				}
			}
		}
		return BLANK_STR;
	}

	@Override
	public void setDeviceName(String deviceName) {
		String spaceAllowed = findParamValueById(ACTION_ID.SET_DEVICE_NAME, PARAM_NAME_SPACE_ALLOWED);
		boolean needsCurrent = Boolean.TRUE.toString().equals(findParamValueById(ACTION_ID.SET_DEVICE_NAME, PARAM_NAME_NEEDS_CURRENT));
		// Spaces become underscores only when spaceAllowed is "false" after trimming. The match is
		// case-sensitive and only plain spaces are replaced, so "Studio A 1" becomes "Studio_A_1".
		if(!isNullOrBlank(deviceName) && !isNullOrBlank(spaceAllowed) && Boolean.FALSE.toString().equals(spaceAllowed.trim())){

			deviceName = deviceName.replaceAll(SPACE, UNDERSCORE); //replaces spaces with underscores if required by installation parameter
		}

		String[] parameters;
		// When needsCurrent is "true", the old name is sent first, read through a separate
		// get-name command before the set runs.
		if(needsCurrent){
			String oldDevicename = getDeviceName();
			parameters = new String[] { oldDevicename, deviceName };
		}else{
			parameters = new String[] { deviceName };
		}

		runCommandForAction(ACTION_ID.SET_DEVICE_NAME, parameters, null);
	}

	@Override
	public String getDeviceName() {
		return runCommandForAction(ACTION_ID.GET_DEVICE_NAME);
	}

	@Override
	public String getDeviceType() {
		String deviceType = runCommandForAction(ACTION_ID.GET_DEVICE_TYPE);
		if(!isNullOrBlank(deviceType)){
			return deviceType;
		}
		return null;
	}

	@Override
	public void setSpeakerMute(boolean mute) {
		//find the param with id "stateOn" and get its valueIndicator (this represents the device's value for "on", typically "true" or "on")
		String muteOnIndicator = findParamValueIndicatorById(ACTION_ID.SET_SPEAKER_MUTE, PARAM_ID_STATE_ON);
		ON_OFF_PEPRESENTATION onOff = findStateOnIndicatorMatch(muteOnIndicator);//finds the on off presentation
		log.debug("Setting speaker to mute status: {} ", mute);
		// With indicator "0" (ZERO_ONE), muting sends "0" and unmuting sends "1".
		runCommandForAction(ACTION_ID.SET_SPEAKER_MUTE, new String[] { (mute)? onOff.getOnStr(): onOff.getOffStr() }, null);
	}

	@Override
	public boolean isSpeakerMute() {
		//find the param with id "stateOn" and get its valueIndicator (for getSpeakerMute action => this reps the devices value for "on", typically "true" or "on"
		String muteOnIndicator = findParamValueIndicatorById(ACTION_ID.GET_SPEAKER_MUTE, PARAM_ID_STATE_ON);
		// The GET action's indicator falls back to the SET action's when absent.
		if(isNullOrBlank(muteOnIndicator)){
			muteOnIndicator = findParamValueIndicatorById(ACTION_ID.SET_SPEAKER_MUTE, PARAM_ID_STATE_ON);
		}
		String response = runCommandForAction(ACTION_ID.GET_SPEAKER_MUTE);
		String muteOnString = findStateOnIndicatorMatch(muteOnIndicator).getOnStr();
		// A blank or unrecognised response reads as not muted.
		return muteOnString.equalsIgnoreCase(response);
	}

	/**
	 * The supported on/off representations for commands that return a boolean, checked in this order.
	 */
	private static final List<ON_OFF_PEPRESENTATION> onOffList = new ArrayList<ON_OFF_PEPRESENTATION>(){
		{
			// All on strings are distinct, so this order matters only for the list printed in the
			// warning. Unmatched indicators fall back to ON_OFF.
			add(ON_OFF_PEPRESENTATION.ON_OFF);
			add(ON_OFF_PEPRESENTATION.TRUE_FALSE);
			add(ON_OFF_PEPRESENTATION.FALSE_TRUE);
			add(ON_OFF_PEPRESENTATION.ONE_ZERO);
			add(ON_OFF_PEPRESENTATION.ZERO_ONE);
		}
	};
	private enum ON_OFF_PEPRESENTATION {
		ON_OFF("on", "off"), 
		TRUE_FALSE("true", "false"),
		ONE_ZERO("1", "0"),
		FALSE_TRUE("false", "true"),
		ZERO_ONE("0", "1");

		private final String onStr;
		private final String offStr;

		ON_OFF_PEPRESENTATION(String on, String off) {
			onStr = on;
			offStr = off;
		}

		public String getOnStr() {
			return onStr;
		}

		public String getOffStr() {
			return offStr;
		}
	};

	private boolean needsRebootPrompt = false;
	@Override
	public void setNeedsRebootPrompt(boolean needs) {
		needsRebootPrompt = needs;

	}
	@Override
	public boolean needsRebootPrompt() {
		return needsRebootPrompt;
	}

	/**
	 * Goes through the list of ON_OFF_PRESENTATION-s and returns the first one whose ON string matches <code>indicatorStr</code>
	 * (ignoring case); returns ON_OFF if none matches.
	 */
	private ON_OFF_PEPRESENTATION findStateOnIndicatorMatch(String indicatorStr) {
		for(ON_OFF_PEPRESENTATION onOff: onOffList){
			if(onOff.getOnStr().equalsIgnoreCase(indicatorStr)){
				return onOff;
			}
		}
		if(indicatorStr!=null){
			StringBuffer listOfOnStrs = new StringBuffer();
			for(ON_OFF_PEPRESENTATION onOff: onOffList){
				listOfOnStrs.append("\"");
				listOfOnStrs.append(onOff.getOnStr());
				listOfOnStrs.append("\", ");
			}
			log.warn("For parameter with id:\""+PARAM_ID_STATE_ON+"\" value indicator \"{}\" is not supported. " +
					"\nThe supported value indicators are: {}"
				+"Please correct the entry in your system commands xml file", indicatorStr, listOfOnStrs.toString());
		}
		//This is a default value that is returned when the provided value is not supported.
		return ON_OFF_PEPRESENTATION.ON_OFF;
	}

	@Override
	public void runCalibration() {
		log.info("Running calibration");
		runCommandForAction(ACTION_ID.RUN_CALIBRATION);
	}

	@Override
	public IWindowManager getWindowManager() {
		if(wm != null ){
			return wm;
		}

		// The check is repeated under the lock so concurrent callers obtain the service once.
		// While no IWindowManager is registered this returns null and tries again on the next
		// call.
		synchronized(this){
			if(wm != null ){
				return wm;
			}

			if(Activator.getBundleContext()!=null){
				if(ref == null){
					ref = Activator.getBundleContext().getServiceReference(IWindowManager.class);
				}

				if(ref != null ){
					wm = Activator.getBundleContext().getService(ref);
				}
			}
		}
		return wm;
	}

	@Override
	public String getUpgradeURL() {
		return runCommandForAction(ACTION_ID.UPGRADE_URL, null, new CommandParser());
	}

	@Override
	public int getLnf() {
		IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
		// Returns 0 when no preference store exists or lnfmode was never set.
		if (preferences!=null && preferences.contains(Activator.PROP_LNF_MODE)) {
			return preferences.getInt(Activator.PROP_LNF_MODE);
		}
		return 0;
	}

	@Override
	public void setLnf(int index) {
		ScopedPreferenceStore preferenceStore = (ScopedPreferenceStore)Activator.getDefault().getPreferenceStore();
		if (preferenceStore!=null) {
			try {
				preferenceStore.setValue(Activator.PROP_LNF_MODE, index);
				// The reboot prompt is flagged only after a successful save.
				preferenceStore.save();
				setNeedsRebootPrompt(true);
			} catch (IOException e) {
				log.error("SetLNF: "+e.getMessage());
			}
		}
	}

	/**
	 * Initialize the configuration parameters for the system class. Load the sysCommands file.
	 */
	protected void init() {
		try {
			// The "sysfile" launch property replaces the default file name and is resolved against
			// the install home directory. If the file is absent or fails to unmarshal, systemType
			// stays null and every action returns blank.
			String sysFile = PropertyUtils.getLaunchProperty("sysfile");
			if (sysFile==null || sysFile.trim().length()==0) {
				sysFile = SYS_FILE;
			}
			File homeDir = getHomeDirectory();

			if(homeDir != null){
				File systemCommandFile = new File(homeDir, sysFile);
				if (systemCommandFile.exists()) {
					JAXBContext jaxbContext = JAXBContext.newInstance(SystemType.class);
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					systemType = (SystemType) jaxbUnmarshaller.unmarshal(systemCommandFile);
					log.debug("Unmarshalling content of {} complete ------->", SYS_FILE);
				}
			} 
		} catch (JAXBException e) {
			log.error("Exception cought while trying to unmarshall content of system settings file: {} ", SYS_FILE+e.getMessage());
		}
	}


	/**
	 * Attempt to locate the config directory
	 * @return
	 */
	private File getHomeDirectory(){
		File homeDir = null;
		try {
			// eclipse.home.location holds a URL string. Spaces are escaped to %20 so the URI
			// parses, and File(URI) then needs a file: URI.
			homeDir = new File(new URI(System.getProperty("eclipse.home.location").replace(" ", "%20")));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		if(homeDir != null && homeDir.exists()){
			return homeDir;
		}
		return null;
	}

	protected File getFileForRelativePath(String path) {
		File homeDir = getHomeDirectory();
		if(homeDir != null && path !=null){
			File file = new File(homeDir, path);
			if(file.exists()){
				return file;
			}
			if(file.mkdirs()){
				return file;
			}
		}
		return null;
	}

	/**
	 * Resolves a path that may contain the "%dashboard%" key word for the home directory
	 * or the user home placeholder. If the resulting path does not exist, its directories are created.
	 * 
	 * @param path
	 * @return the file, or null if it does not exist and could not be created
	 */
	protected File getFileForPath(String path) {

		if (path==null || path.isEmpty()) { return null;}
		String homeStr = BLANK_STR;
		File homeDir = getHomeDirectory();
		//Use the base if it has it
		if(homeDir != null){
			homeStr = homeDir.getAbsolutePath();
			// %dashboard% is replaced only when the home directory is found; otherwise it stays in
			// the path.
			path = path.replace("%dashboard%", homeStr);
		}

		path = path.replace(USER_HOME, System.getProperty("user.home"));
		File file = new File(path);
		if(file.exists()){
			return file;
		}
		// Missing directories are created. The result is null only when the path neither exists
		// nor can be created.
		if(file.mkdirs()){
			return file;
		}
		return null;
	}

	/**
	 * Go through the <code>command</code> string and replace each of the <code>parameterNames</code>
	 * with their respective <code>parametersValues</code>. It order to avoid a clash or parameter value with parameter names,
	 * the formating is done in respective order, applying first the value of the first parameter and so on.
	 * @param command
	 * @param parameterValues
	 * @param parameterNames
	 * @return
	 */
	private String formatCommandWithParameters(String command, String[] parameterValues, List<String> parameterNames) {
		// If there are fewer values than embedded names, the command comes back untouched with its
		// ~name~ markers still in it. Values pair with names by position, and replaceFirst swaps
		// only the first occurrence of each marker, so a name used twice needs two values.
		// quoteReplacement keeps $ and \ in a value literal, and a null value becomes the text
		// "null".
		if(parameterValues==null || parameterValues.length<parameterNames.size()) return command;
		int i = 0;
		for(String paramName: parameterNames){
			String tildaParamName = COMMAND_PARAMETER_INDICATOR + paramName + COMMAND_PARAMETER_INDICATOR;
			String value = parameterValues[i++];
			command = command.replaceFirst(tildaParamName, value == null ? "null" : Matcher.quoteReplacement(value));
		}
		return command;
	}

	protected boolean isSystemCommandsActive() { 
		if (systemType==null || systemType.getActions()==null) {return false;}
		return true;
	}

	/**
	 * Calls {@link #runCommandForAction(ACTION_ID, String[], CommandParser)} without parameters or parser.
	 * @param actionId
	 * @return
	 */
	private String runCommandForAction(ACTION_ID actionId){
		return runCommandForAction(actionId, null, null);
	}

	/**
	 * Hook for subclasses, blank by default. It is used when the action is absent from the XML,
	 * and for DEVICE_ID when its XML default is empty.
	 */
	protected String getDefaultResponse(ACTION_ID id) {
		return BLANK_STR;
	}

	/**
	 * Runs the external command configured for the action in the system commands file, filling in the
	 * embeded parameters and appending the remaining ones.
	 *
	 * @param actionId
	 * @return indicator for true "on" or generally the result of the command.
	 */
	private String runCommandForAction(ACTION_ID actionId, String [] parameters, CommandParser  parser){

		// With no system commands loaded this returns blank at once. It never consults
		// getDefaultResponse or the reboot flag in that case.
		if(!isSystemCommandsActive()){ return BLANK_STR;}
		//initialize return string
		String response = BLANK_STR;
		String defaultResponse = getDefaultResponse(actionId);
		ActionType action = getActionTypeForId(actionId);
		try {
			log.debug("runCommandForAction called for action id: {}", actionId);
			if (action == null) {
				log.warn("Trying to invoke an action with id: {} which does not exist in the system commands xml file. This may be because the xml is not valid", actionId);
			} else {
				// The default starts as getDefaultResponse. Once the action exists, its XML
				// default replaces it even when that is null, except for DEVICE_ID, which falls
				// back again when the XML default is empty.
				defaultResponse = action.getDefault();
				if (actionId == ACTION_ID.DEVICE_ID) {
					//a Device ID with no default in the xml falls back to getDefaultResponse
					if (defaultResponse==null || BLANK_STR.equals(defaultResponse)) {
						defaultResponse =  getDefaultResponse(actionId);
					}
	            }
	            CommandType cmdType = action.getCmd();
	            if (cmdType!=null) {
	            	String cmdStr = cmdType.getValue();
	            	log.debug("Command: {}", cmdStr);
	            	
	            	//Check for embeded parameters in the command String
	            	List<String> embededParams = getEmbededParameters(cmdStr);
	            	log.debug("embededParams: {}", embededParams);
	            	if(parser!=null){
	            		parser.setResponseType(action.getResponse());
	            	}
	            	// The first N values fill the N embedded names in order, and only the values
	            	// left over are appended as extra arguments. For example, values A, B, C for
	            	// "cmd ~a~ ~b~" run as "cmd A B" with C added as a fourth argument.
	            	if(embededParams.size()>0 && parameters != null){
	            		cmdStr = formatCommandWithParameters(cmdStr, parameters, embededParams);
	            		log.debug("Formatted command: {}", cmdStr);
	            		//eliminate all the parameters with names that were embeded in the command String
	            		parameters = Arrays.copyOfRange(parameters, embededParams.size(), (parameters).length);
	            	}

                	//Now check for the parameters that are not in the command String and add them too
	            	String [] cmdDetails = cmdStr.split(COMMAND_DELIMITER);
                	//Trim each part
	            	ArrayList<String> trimedDetails = new ArrayList<String>();
	            	// The command is split on single spaces after substitution, so a substituted
	            	// value containing a space becomes several arguments. Each piece is trimmed
	            	// before it is passed on.
	            	for(String param: cmdDetails){
                		trimedDetails.add(param.trim());
                	}
	                //Check to see if we have and additional parameter for the command
	                if (parameters!=null) {
	                	ArrayList<String> cmdParams = new ArrayList<String>(Arrays.asList(parameters));
	                	trimedDetails.addAll(cmdParams);
	                }
		            cmdDetails = trimedDetails.toArray(new String[trimedDetails.size()]);
		            log.info("Excecuting command: {}", Arrays.toString(cmdDetails));
		            //Trimming end

	                ProcessBuilder builder = new ProcessBuilder();
	                builder.command(cmdDetails);
	                Process process;
	                BufferedReader input;
					process = builder.start();
					// The command gets no input, so its stdin is closed at once.
					process.getOutputStream().close();
					input = new BufferedReader(new InputStreamReader(process.getInputStream()));
					// stderr is read on its own thread while stdout is read here, so a command that
					// fills the stderr pipe cannot stall; its lines are logged, never returned.
					BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
					Thread errorReader = new Thread(() -> {
						try {
							String errorLine = null;
							while ((errorLine = error.readLine()) != null) {
								log.error(errorLine);
							}
						} catch (IOException e) {
							log.error("Command Error: {}", e.getMessage());
						}
					}, "DashBoard System Command Errors");
					errorReader.start();
					response = processInput(input, cmdType.isItemPerLine(), parser);
					errorReader.join();
					input.close();
					error.close();
					process.waitFor();

				}
	         }
		} catch (Exception e) {
			// A failed start or read makes the response null, so the default below takes over when
			// there is one.
			log.error("Command Error: {}",e.getMessage() );
			response = null;
		} catch (Throwable t){
			//return what we can but more importantly clean up the stack
		}

		log.debug("COMMAND COMPLETE!");
		// Null or blank output is replaced by the default. If the default is also null, null is
		// returned.
		if(isNullOrBlank(response) && defaultResponse!=null){
			response = defaultResponse;
		}

		// The reboot flag is set whenever the action is marked requiresReboot, whether or not the
		// command succeeded. A null requiresReboot counts as false.
		processPotentialReboot(action);
		return response;
	}

	private void processPotentialReboot(ActionType action) {
		if(action == null){
			return;
		}else{
			if(Boolean.TRUE.equals(action.isRequiresReboot())){
				setNeedsRebootPrompt(true);
			}
		}
	}

	/**
	 * Items are numbered from 1. When a parser is given, every item goes to it and the returned
	 * string stays blank, so runCommandForAction then returns the default response instead.
	 * Without a parser the pieces are joined with no separator, so output "Firmware Version 2" in
	 * whitespace mode becomes "FirmwareVersion2".
	 */
	private String processInput(BufferedReader input, boolean itemPerLine, CommandParser parser) throws IOException{
		String response = BLANK_STR;
		String line = null;
		int itemIndex = 0;
		if(itemPerLine) {
			while ((line = input.readLine()) != null) {
				if(parser!=null){
					parser.addItem(line, ++itemIndex);
				}else{
					response += line;
				}
			}
		}else{
			while ((line = input.readLine()) != null) {
				// A line with leading whitespace yields an empty first token, and that token still
				// takes an index.
				String [] tokens = line.split("\\s+");
				for (String token: tokens) {
					itemIndex++;
					if(parser!=null){
						parser.addItem(token, itemIndex);
					}else{
						response += token;
						log.info("Token: {}  RESPONSE: {}", token, response);
					}
				}
			}
		}
		return response;
	}

	/**
	 * Returns the adapter ID as a last resort in case information could not be found.
	 * @return adapterName
	 * @throws SocketException 
	 */
	private String getFallBackAdapterId() throws SocketException{
		InetAddress theInetAddress = null;
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {

			e.printStackTrace();
		}
		// Takes the first non-loopback address on any interface, IPv4 or IPv6, and falls back to
		// the local host address. getFallBackIp repeats the same scan on its own.
		while(interfaces !=null && interfaces.hasMoreElements() && theInetAddress==null){
			NetworkInterface nic = interfaces.nextElement();
			Enumeration<InetAddress> addresses = nic.getInetAddresses();
			while(addresses !=null && addresses.hasMoreElements() && theInetAddress==null){
				InetAddress add = addresses.nextElement();
				if(!add.isLoopbackAddress()){
					theInetAddress = add;
				}
			}
		}
		if(theInetAddress ==null){
			try {
				theInetAddress = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}

		return NetworkInterface.getByInetAddress(theInetAddress).getDisplayName();
	}

	/**
	 * Returns a set of ethernet settings for cases when ethernet information could not be retrieved.
	 * @return an {@link EthernetSettings} object holding only the adapter id and the host IP
	 */
	private EthernetSettings getFallbackEthernetSettings(){
		// Only the adapter id and IP are filled; DHCP, subnet, gateway and DNS stay unset.
		EthernetSettings fallBackSettings;
		try {
			fallBackSettings = new EthernetSettings(getFallBackAdapterId()); //if this back-up action fails
		} catch (SocketException e) {
			log.warn("Cought SocketException while trying to get find the fall back InetAddress. Exception message: {}", e.getMessage());
			//use "Unknown" for the adapter id
			fallBackSettings = new EthernetSettings("Unknown");
		}

		fallBackSettings.setIp(getFallBackIp());
		return fallBackSettings;
	}


	/**
	 * Attempts to find and return the IP of the host.
	 * @return
	 */
	private String getFallBackIp(){
		String theIp = null;
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		while(interfaces !=null && interfaces.hasMoreElements() && theIp==null){
			NetworkInterface nic = interfaces.nextElement();
			Enumeration<InetAddress> addresses = nic.getInetAddresses();
			while(addresses !=null && addresses.hasMoreElements() && theIp==null){
				InetAddress add = addresses.nextElement();
				if(!add.isLoopbackAddress()){
					theIp = add.getHostAddress();
				}
			}
		}
		if(theIp ==null){
			try {
				theIp = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}

		return theIp;
	}
	

	/**
	 * A missing .ini file yields null here, false for the updates and an empty string for the
	 * searches.
	 */
	public LinkedHashMap<String, Object> getIniProperties() {
		try {
			return IniManager.getInstance().getIniFileContent();
		} catch (FileNotFoundException e) {
			log.info(".ini file does not exist");
			return null;
		}
	}
	

	public boolean updateIniKeyValuePair(String key, Object value) {
		try {
			return IniManager.getInstance().addUpdatePropertyAndValue(key, value);
		} catch (FileNotFoundException e) {
			log.info(".ini file does not exist");
			return false;
		}
	}
	

	public boolean updateIniKey(String oldKey, String newKey) {
		try {
			return IniManager.getInstance().updateExistingProperty(oldKey, newKey);
		} catch (FileNotFoundException e) {
			log.info(".ini file does not exist");
			return false;
		}
	}
	

	public String searchIniForKey(String key) {
		try {
			return IniManager.getInstance().readValueFromProperty(key);
		} catch (FileNotFoundException e) {
			log.info(".ini file does not exist");
			return "";
		}
	}
	

	public String searchIniForKeyStartingWith(String startOfKey) {
		try {
			return IniManager.getInstance().findPropertyStartingWith(startOfKey);
		} catch (FileNotFoundException e) {
			log.info(".ini file does not exist");
			return "";
		}
	}

}
