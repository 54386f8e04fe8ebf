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
	private final long time = System.currentTimeMillis();
	private volatile long maxAge;

	public ConnectionInfo(byte[] content, boolean modified, long maxAge) {
		this.content = content;
		this.modified = modified;
		this.maxAge = maxAge;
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
	 * Sets how long (ms) the content may be used again without fetching it anew.
	 */
	public void setMaxAge(long maxAge) {
		this.maxAge = maxAge;
	}

	/**
	 * Tells whether the content is younger than its max age.
	 */
	boolean isFresh() {
		return System.currentTimeMillis() - time < maxAge;
	}

	long getMaxAge() {
		return maxAge;
	}

	byte[] getContent() {
		return content;
	}
}
