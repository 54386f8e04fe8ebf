/*
 * Fetches an image from a URL on the activator's image loader thread and reports its progress
 * through the DelayedImageDescriptor states. The image is loading until data arrives, complete
 * once it is decoded, and canceled if the fetch fails. The fetch goes through a cacheable-info
 * factory, by default HttpInfoCache's. On success it stores a PreLoadedURLImageDescriptor and
 * notifies the listener on the display thread.
 */
package com.tallarix.rice.dashboardsuite.ui;

import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.common.connection.util.cache.ConnectionInfo;
import com.tallarix.common.connection.util.cache.HttpInfoCache;
import com.tallarix.common.connection.util.cache.ICacheableInfo;
import com.tallarix.common.connection.util.cache.ICacheableInfoFactory;
import com.tallarix.rice.dashboardsuite.Activator;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * A URL descriptor that handles resolving image URLs asynchronously in the
 * background.
 *
 */
public class DelayedURLImageDescriptor extends DelayedImageDescriptor {

	private URL url;

	public DelayedURLImageDescriptor(ImageDescriptor loadingImageDescriptor) {
		this(loadingImageDescriptor, HttpInfoCache.getDefault());
	}
	
	public DelayedURLImageDescriptor(ImageDescriptor loadingImageDescriptor, ICacheableInfoFactory cache) {
		this(null, loadingImageDescriptor, null, cache);
	}
	
	public DelayedURLImageDescriptor (URL urlToLoad, ImageDescriptor loadingImageDescriptor, IDelayedImageListener listen) {
		this(urlToLoad, loadingImageDescriptor, listen, HttpInfoCache.getDefault());
	}
	
	public DelayedURLImageDescriptor (URL urlToLoad, ImageDescriptor loadingImageDescriptor, IDelayedImageListener listen, ICacheableInfoFactory cacheParam) {
		super(loadingImageDescriptor, listen, urlToLoad == null ? null : urlToLoad.toExternalForm());
		// A null cache falls back to the default HttpInfoCache.
		final ICacheableInfoFactory cache = cacheParam != null ? cacheParam : HttpInfoCache.getDefault();
		
		this.url = urlToLoad;
		// With no URL there is nothing to fetch, so the loading image becomes the complete one and
		// isReady is true at once.
		if (this.url == null) {
			this.completeImageDescriptor = getLoadingImageDescriptor();
		} else {
			Activator activator = Activator.getDefault();
			// Without an activator no fetch is queued, and the descriptor stays in the loading
			// state.
			if (activator != null) {
				Runnable fetchRunnable = new Runnable() {
		
					@Override
					public void run() {
						try {
							// A cancel before the queued task starts skips the network entirely.
							if (isCanceled()) {
								return;
							}
							ImageData imageData = null;
							String urlString = url.toExternalForm();
							if (urlString != null && cache != null) {
								ICacheableInfo info = cache.getCacheableInfo(urlString);
								if (info != null) {
									// only entries from a cache other than the default one are marked sticky
									info.setSticky(HttpInfoCache.getDefault() != cache);
									
									// Opens the connection through the cache entry.
									// try-with-resources closes the stream after ImageData has
									// decoded it.
									ConnectionInfo connInfo = info.attemptConnection(true);
									if (connInfo != null) {
										try (InputStream in = connInfo.getInputStream()) {
											imageData = new ImageData(in);
										}
									}
								}
							} 
							// No data, or any exception, marks the descriptor canceled, so
							// getDescriptorToUse returns the close icon instead of the loading
							// one, and no listener is notified.
							if (imageData != null) {
								completeImageDescriptor = new PreLoadedURLImageDescriptor(url, imageData);
								notifyListener();
							} else {
								canceled = true;
							}
						} catch (Exception e) {
							canceled = true;
						}
					}
				};
				QueueThread qt = activator.getImageDescriptorLoader();
				// If the descriptor is built on the loader thread itself, nothing is queued and it
				// stays in the loading state.
				if (!qt.isInQueueThread()) {
					qt.invokeLater(fetchRunnable);
				}
			}
		}
	}
	
	public URL getURL() {
		return url;
	}
}
