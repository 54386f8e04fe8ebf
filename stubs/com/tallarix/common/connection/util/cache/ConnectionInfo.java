/*
 * Stand-in for the maker's connection library: the content fetched from a URL, and whether it
 * changed since the fetch before.
 */
package com.tallarix.common.connection.util.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ConnectionInfo {

	private final byte[] content;
	private final boolean modified;

	ConnectionInfo(byte[] content, boolean modified) {
		this.content = content;
		this.modified = modified;
	}

	/**
	 * Returns a new stream over the fetched content.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	/**
	 * Tells whether the content differs from the entry's content fetched before (true for the
	 * first fetch).
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets how long (ms) the content may be used again without fetching it anew. Every fetch here
	 * is asked with reconnect, which fetches regardless, so the max age is not kept.
	 */
	public void setMaxAge(long maxAge) {
	}

	byte[] getContent() {
		return content;
	}
}
