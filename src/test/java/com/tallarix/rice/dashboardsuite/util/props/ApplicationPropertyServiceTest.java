package com.tallarix.rice.dashboardsuite.util.props;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * J29: the application property service mirrors properties into the system properties and tells
 * a listener only the changes of the names it asks for.
 */
public class ApplicationPropertyServiceTest {

	@Test
	public void namedListenerToldOfItsChangesOnly() {
		final List<String> told = new ArrayList<String>();
		IApplicationPropertyService service = new ApplicationPropertyService();
		service.addPropertyChangeListener(new IApplicationPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				told.add(evt.getPropertyName() + "=" + evt.getNewValue());
			}
			public String[] getPropertyNames() {
				return new String[] { "test.prop.a" };
			}
		});
		service.setProperty("test.prop.a", "1");
		service.setProperty("test.prop.b", "2");
		service.setProperty("test.prop.a", "1");
		service.setProperty("test.prop.a", null);
		assertEquals("[test.prop.a=1, test.prop.a=null]", told.toString());
		assertEquals("2", System.getProperty("test.prop.b"));
		assertEquals("", System.getProperty("test.prop.a"));
	}
}
