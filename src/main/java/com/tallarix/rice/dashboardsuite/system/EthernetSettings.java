/*
 * Holds one network adapter's addressing configuration: the adapter id, a DHCP flag, and the IP,
 * subnet, gateway and two DNS values as strings. It also offers a copy constructor and a readable
 * string form. The nested PARAM_NAME enum gives each setting a string id and a reverse lookup from
 * that id back to its constant.
 */
package com.tallarix.rice.dashboardsuite.system;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EthernetSettings 
{
	/**
	 * String passed to the system for applying dynamic settings ({@value #SET_ETHERNET_DHCP_ON})
	 */
	public static final String SET_ETHERNET_DHCP_ON = "dhcp";
	/**
	 * String passed to the system for applying static settings ({@value #SET_ETHERNET_DHCP_OFF})
	 */
	public static final String SET_ETHERNET_DHCP_OFF = "static";

	public static enum PARAM_NAME implements IIdentifiable {
		ADAPTER_ID ("adapterID" ),
		DHCP ( "dhcp" ),
		IP ( "ip" ),
		SUBNET ( "subnet" ),
		GATEWAY ( "gateway" ),
		DNS1 ( "dns1" ),
		DNS2 ( "dns2" );

		/**
		 * The map is built once in the static block after all constants exist, and is wrapped
		 * unmodifiable so the lookup table cannot change.
		 */
		private static Map<String,PARAM_NAME> ENUM_MAP;

		private String id;

		static {

			Map<String,PARAM_NAME> map = new HashMap<String,PARAM_NAME>();

			for ( PARAM_NAME instance : PARAM_NAME.values() ) {
				map.put( instance.getId(), instance );
			}

			ENUM_MAP = Collections.unmodifiableMap( map );
		}

		private PARAM_NAME( String id ) {
			this.id = id;
		}

		@Override
		public String getId() { return id; }

		@Override
		public String toString() { return id; }

		/**
		 * The lookup is exact and case-sensitive, so an unknown id such as "DHCP", or null,
		 * returns null rather than throwing.
		 */
		public static PARAM_NAME getParamNameForId( String id ) { return ENUM_MAP.get( id ); }
	}

	/**
	 * The adapter id has no setter, so it stays fixed for the object's life.
	 */
	private String adapterID;
	private boolean dhcp;
	private String ip, subnet, gateway, dns1, dns2;
	
	/**
	 * With this constructor dhcp starts false and every address field is null.
	 */
	public EthernetSettings(String adapterID)
	{
		this.adapterID = adapterID;
	}

	public EthernetSettings(String adapterID, boolean dhcp, String ip, String subnet, String gateway, String dns1, String dns2) 
	{
		this(adapterID);
		this.dhcp = dhcp;
		this.ip = ip;
		this.subnet = subnet;
		this.gateway = gateway;
		this.dns1 = dns1;
		this.dns2 = dns2;
	}
	
	/**
	 * Copy constructor for creating an identical copy of the given EthernetSettings object.
	 * @param copy EthernetSettings to create a copy of.
	 */
	public EthernetSettings(EthernetSettings copy)
	{
		// The string fields are shared with the source, which is enough because strings are
		// immutable; later setter calls on either object do not affect the other.
		this(copy.getAdapterID(), copy.isDhcp(), copy.getIp(), copy.getSubnet(), copy.getGateway(), copy.getDns1(), copy.getDns2());
	}


	public String getAdapterID() {
		return adapterID;
	}
	
	public boolean isDhcp() {
		return dhcp;
	}
	public void setDhcp(boolean dhcp) {
		this.dhcp = dhcp;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getSubnet() {
		return subnet;
	}
	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public String getDns1() {
		return dns1;
	}
	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}
	public String getDns2() {
		return dns2;
	}
	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}
	
	

	@Override
	public String toString()
	{
		return String.format("String adapterID: %s,\t dhcp: %s,\t IP address: %s,\t subnet: %s,\t gateway: %s,\t dns1: %s,\t dns2: %s",
				adapterID, dhcp, ip, subnet, gateway, dns1, getDns2());
	}

}
