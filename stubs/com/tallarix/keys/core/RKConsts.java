/*
 * Stand-in for the maker's licence library (com.tallarix.keys): its message texts. The stand-in
 * licence server always refuses, so these texts tell of refusals only.
 */
package com.tallarix.keys.core;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class RKConsts {

	/**
	 * The library's texts, by key. Keys "error.<code>" give the messages of RKException.
	 */
	public static final ResourceBundle messagesBundle = new ListResourceBundle() {
		protected Object[][] getContents() {
			return new Object[][] {
				{"dialog.button.updatelicense", "Update License"},
				{"dialog.errorpanel.noloadkey.title", "Unable to Load Key"},
				{"dialog.errorpanel.noloadkey.text", "The key could not be loaded: {0}"},
				{"license.none", "No license found"},
				{"license.none.long", "No license server holds a license for this feature."},
				{"error.1", "No license server accepts keys, so the key was not installed."},
				{"error.6", "The license checkout was not counted."},
			};
		}
	};

	public static String getMessage(String key) {
		return messagesBundle.getString(key);
	}

	public static String getFormattedMessage(String key, Object[] args) {
		return MessageFormat.format(getMessage(key), args);
	}
}
