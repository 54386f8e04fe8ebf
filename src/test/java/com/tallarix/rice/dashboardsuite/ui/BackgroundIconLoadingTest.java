/*
 * Serves a 3 by 2 PNG encoded with SWT from a local HttpServer and loads it through a
 * DelayedURLImageDescriptor that starts from the missing-image descriptor. The test pumps the
 * default Display until the ready callback fires or ten seconds pass. It then checks that the
 * callback received the same descriptor and that getDescriptorToUse now yields the fetched image.
 */
package com.tallarix.rice.dashboardsuite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;
import com.tallarix.rice.dashboardsuite.Activator;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * An icon fetched from a URL in the background; the listener is told on the UI thread.
 */
public class BackgroundIconLoadingTest {

	@Test
	public void iconLoadedInBackground() throws Exception {
		new Activator();
		ImageLoader loader = new ImageLoader();
		// A direct palette of three channel masks; the pixel data stays zeroed because only the
		// width is asserted.
		loader.data = new ImageData[] { new ImageData(3, 2, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		loader.save(png, SWT.IMAGE_PNG);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		Display display = Display.getDefault();
		try {
			ImageDescriptor loading = ImageDescriptor.getMissingImageDescriptor();
			final DelayedImageDescriptor[] ready = new DelayedImageDescriptor[1];
			DelayedURLImageDescriptor desc = new DelayedURLImageDescriptor(
					new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png"), loading, d -> ready[0] = d);
			long end = System.currentTimeMillis() + 10000;
			// The callback is delivered on the UI thread, so this thread must dispatch events;
			// sleeping 10 ms when idle avoids a busy spin.
			while (ready[0] == null && System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) Thread.sleep(10);
			}
			assertSame(desc, ready[0]);
			// A width of 3 shows that the fetched image, not the loading descriptor, is the one
			// now used.
			assertEquals(3, desc.getDescriptorToUse().getImageData(100).width);
		} finally {
			server.stop(0);
		}
	}
}
