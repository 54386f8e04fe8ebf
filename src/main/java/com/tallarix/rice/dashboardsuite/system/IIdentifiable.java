package com.tallarix.rice.dashboardsuite.system;

/**
 * Implemented by EthernetSettings.PARAM_NAME, whose ids key its lookup map, so two constants must
 * not share an id.
 */
public interface IIdentifiable {
		
		/**
		 * Returns the unique String identifier for this object.
		 * @return the unique String identifier for this object
		 */
		public String getId();

}
