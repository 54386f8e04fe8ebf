/*
 * Stand-in for the maker's connection library: gives the cache entry of a URL.
 */
package com.tallarix.common.connection.util.cache;

import java.net.MalformedURLException;

public interface ICacheableInfoFactory {

	/**
	 * Returns the entry of the URL, the same one while the factory keeps it.
	 * 
	 * @throws MalformedURLException when infoURL is not a URL.
	 */
	public ICacheableInfo getCacheableInfo(String infoURL) throws MalformedURLException;
}
