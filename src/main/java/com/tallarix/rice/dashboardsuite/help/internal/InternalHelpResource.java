/*
 * Builds help links whose href is the resolved URL of a file inside an OSGi bundle, by default
 * this plugin's own, with an optional params string appended. The static factories wrap the
 * throwing constructors, log any failure and return null instead.
 */
package com.tallarix.rice.dashboardsuite.help.internal;

import com.tallarix.rice.dashboardsuite.Activator;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.help.IHelpResource;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalHelpResource implements IHelpResource {

	private static Logger logger = LoggerFactory
			.getLogger(InternalHelpResource.class);

	private String label;
	private String href;

	public static InternalHelpResource createResource(String label,
			String localPath, String params) {
		try {
			return new InternalHelpResource(label, localPath, params);
		} catch (Exception e) {
			if (localPath != null) {
				logger.error(
						"Unable to load help resource " + localPath,
						e);
			} else {
				logger.error("Unable to load help resource (no local path provided)", e);
			}
		}
		return null;
	}
	
	public static InternalHelpResource createResource(Bundle bundle, String label,
			String localPath, String params) {
		try {
			return new InternalHelpResource(bundle, label, localPath, params);
		} catch (Exception e) {
			if (localPath != null) {
				logger.error(
						"Unable to load help resource " + localPath,
						e);
			} else {
				logger.error("Unable to load help resource (no local path provided)", e);
			}
		}
		return null;
	}

	public InternalHelpResource(Bundle bundle, String label,
			String localPath, String params) throws IOException {
		this.label = label;
		// With a null bundle, href stays null and only the label is set.
		if (bundle != null)
		{
			// Resolves the bundle-internal URL to a plain file or jar URL that can be opened
			// outside the bundle.
			URL url = FileLocator.resolve(bundle.getResource(localPath));
			this.href = url.toExternalForm();
			
			if (params != null) {
				// params is concatenated with no separator, so any leading '?' or '#' must be part
				// of it.
				this.href += params;
			}
		}
	}
	
	public InternalHelpResource(String label,
			String localPath, String params) throws IOException {
		this(Activator.getDefault().getBundle(), label, localPath, params);
	}

	public String getHref() {
		return href;
	}

	public String getLabel() {
		return label;
	}

}
