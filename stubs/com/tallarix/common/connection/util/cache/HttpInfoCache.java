/*
 * Stand-in for the maker's connection library: a cache of URL entries that fetch their content
 * over HTTP (or any URL protocol of the JDK) and tell whether it changed.
 */
package com.tallarix.common.connection.util.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HttpInfoCache implements ICacheableInfoFactory {

	/**
	 * Connect and read timeout in ms.
	 */
	private static final int TIMEOUT = 5000;

	private static final HttpInfoCache defaultCache = new HttpInfoCache(true);

	private final boolean useCaches;
	private final Map<String, HttpInfo> infos = new HashMap<String, HttpInfo>();

	/**
	 * Returns the shared cache.
	 */
	public static HttpInfoCache getDefault() {
		return defaultCache;
	}

	/**
	 * @param useCaches whether the fetches may be answered from the JDK's URL caches
	 */
	public HttpInfoCache(boolean useCaches) {
		this.useCaches = useCaches;
	}

	public synchronized ICacheableInfo getCacheableInfo(String infoURL) throws MalformedURLException {
		HttpInfo info = infos.get(infoURL);
		if (info == null) {
			info = new HttpInfo(new URL(infoURL));
			infos.put(infoURL, info);
		}
		return info;
	}

	private synchronized void release(HttpInfo info) {
		String key = info.url.toExternalForm();
		if (infos.get(key) == info) {
			infos.remove(key);
		}
	}

	private class HttpInfo implements ICacheableInfo {
		private final URL url;
		private volatile boolean sticky = false;
		private ConnectionInfo last;

		HttpInfo(URL url) {
			this.url = url;
		}

		public void setSticky(boolean sticky) {
			this.sticky = sticky;
		}

		public synchronized ConnectionInfo attemptConnection(boolean reconnect) throws IOException {
			try {
				URLConnection conn = url.openConnection();
				conn.setUseCaches(useCaches);
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				byte[] bytes;
				InputStream in = conn.getInputStream();
				try {
					bytes = in.readAllBytes();
				} finally {
					in.close();
				}
				boolean modified = last == null || !Arrays.equals(last.getContent(), bytes);
				last = new ConnectionInfo(bytes, modified);
				return last;
			} finally {
				if (!sticky) {
					last = null;
					release(this);
				}
			}
		}
	}
}
