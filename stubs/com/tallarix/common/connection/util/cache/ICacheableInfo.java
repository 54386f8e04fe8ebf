/*
 * Stand-in for the maker's connection library: the cache entry of one URL, which fetches its
 * content.
 */
package com.tallarix.common.connection.util.cache;

import java.io.IOException;

public interface ICacheableInfo {

	/**
	 * A sticky entry stays in its cache with its last content, so the next fetch can tell whether
	 * the content changed; an entry that is not sticky leaves the cache after each fetch.
	 */
	public void setSticky(boolean sticky);

	/**
	 * Fetches the content of the URL.
	 * 
	 * @param reconnect true to fetch even when the last content is younger than its max age (the
	 *        callers always pass true; the stand-in always fetches)
	 * @return the fetched content
	 * @throws IOException when the URL cannot be read.
	 */
	public ConnectionInfo attemptConnection(boolean reconnect) throws IOException;
}
