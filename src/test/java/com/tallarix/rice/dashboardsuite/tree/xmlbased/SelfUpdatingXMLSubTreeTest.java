/*
 * Builds TreeParent sub-trees from XML index documents served by a local HttpServer, through
 * SelfUpdatingXMLTreeHelper subclasses whose acceptor hands each element back to the helper. The
 * first test checks the initial build and a refresh after the index changes. The second holds the
 * refresh thread inside the acceptor to show that a second refresh waits rather than overlapping
 * it. The third checks that addOrGetChild of a plain XMLTreeHelper makes a new child instead of
 * returning a registered object whose parent is elsewhere.
 */
package com.tallarix.rice.dashboardsuite.tree.xmlbased;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A sub-tree built from an XML index served on this machine and rebuilt when it is refreshed,
 * one refresh at a time.
 */
public class SelfUpdatingXMLSubTreeTest {

	/**
	 * A minimal tree parent whose display name is its constructor argument; names() reads these to
	 * compare trees.
	 */
	static class Node extends TreeParent {
		String name;
		Node(String name) { this.name = name; }
		public String getDisplayName() { return name; }
	}

	/** The tree objects a bundle's factories would make: a node named by "node-name". */
	static class TestHelper extends SelfUpdatingXMLTreeHelper {
		TestHelper(TreeParent parent, IAcceptsXMLChildren acceptor, ISelfUpdateListener listener) {
			super(parent, acceptor, listener, SINGLE_UPDATE);
		}
		public boolean isClosed() {
			return false; // the platform does not run in this test
		}
		protected TreeObject createTreeObjectFromSettings(ConnectionSettings settings) {
			// A child element's entries reach this method as settings, so child("A") yields a Node
			// named A.
			return new Node(settings.getSetting("node-name"));
		}
	}

	/**
	 * The body served at /index.xml; it is volatile because the server's handler thread reads it
	 * while the test thread replaces it.
	 */
	volatile String index;

	static List<String> names(TreeParent parent) {
		List<String> names = new ArrayList<String>();
		for (TreeObject child : parent.getChildren()) names.add(child.getDisplayName());
		return names;
	}

	/**
	 * A child element with a single node-name entry; the name is inserted unescaped.
	 */
	static String child(String name) {
		return "<child><entry key=\"node-name\">" + name + "</entry></child>";
	}

	@Test
	public void subTreeBuiltAndRefreshed() throws Exception {
		Display.getDefault(); // the UI thread, where tree events are posted
		new Activator();
		// Port 0 takes any free port, which is read back from getAddress to build the index URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/index.xml", exchange -> {
			byte[] body = index.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final Semaphore updates = new Semaphore(0);
		// A one-element array lets the anonymous acceptor reach the helper, which is only assigned
		// after the acceptor exists.
		final TestHelper[] helper = new TestHelper[1];
		Node root = new Node("root");
		helper[0] = new TestHelper(root, new IAcceptsXMLChildren() {
			public boolean initFromXML(Element element) {
				// Passing this acceptor lets the helper call back into it for the element's
				// children.
				helper[0].initChildElements(this, element);
				return true;
			}
			public TreeObject addOrGetChild(Element childElement) {
				try {
					return helper[0].addOrGetChild(null, new Properties(), childElement, true);
				} catch (CoreException e) {
					// The CoreException is wrapped because addOrGetChild of the interface declares
					// none.
					throw new RuntimeException(e);
				}
			}
		}, new ISelfUpdateListener() {
			// Only successful updates release a permit, so a failed fetch makes tryAcquire time
			// out after ten seconds.
			public void updateComplete(boolean success) { if (success) updates.release(); }
			public void updateException(Exception e) {}
		});
		try {
			index = "<index><children>" + child("A") + child("B") + "</children></index>";
			helper[0].setIndexURL("http://127.0.0.1:" + server.getAddress().getPort() + "/index.xml");
			// setIndexURL starts the first update away from the test thread; the semaphore waits
			// until it completes.
			assertTrue(updates.tryAcquire(10, TimeUnit.SECONDS));
			assertEquals("[A, B]", names(root).toString());

			index = "<index><children>" + child("A") + child("C") + "</children></index>";
			while (!helper[0].isRefreshThread()) Thread.sleep(10); // the single update has ended
			// The names are compared as soon as refresh(true) returns, expecting A kept and B
			// replaced by C.
			helper[0].refresh(true);
			assertEquals("[A, C]", names(root).toString());
		} finally {
			helper[0].stopRefreshThread();
			server.stop(0);
		}
	}

	@Test
	public void refreshOnTheCallersThreadWaitsForTheRunningRefresh() throws Exception {
		Display.getDefault();
		new Activator();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/index.xml", exchange -> {
			byte[] body = "<index/>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final Semaphore entered = new Semaphore(0);
		final Semaphore release = new Semaphore(0);
		// inside counts how many threads are in initFromXML at once, and most keeps its highest
		// value, so 1 means the two refreshes never overlapped.
		final AtomicInteger inside = new AtomicInteger();
		final AtomicInteger most = new AtomicInteger();
		final TestHelper helper = new TestHelper(new Node("root"), new IAcceptsXMLChildren() {
			public boolean initFromXML(Element element) {
				most.accumulateAndGet(inside.incrementAndGet(), Math::max);
				entered.release();
				try {
					// Each entry blocks until a permit is released or ten seconds pass, which
					// keeps a refresh inside the acceptor long enough for the other one to arrive.
					release.tryAcquire(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				inside.decrementAndGet();
				return true;
			}
			public TreeObject addOrGetChild(Element childElement) {
				return null;
			}
		}, null);
		Thread caller = new Thread(() -> helper.refresh(true));
		try {
			helper.setIndexURL("http://127.0.0.1:" + server.getAddress().getPort() + "/index.xml");
			assertTrue(entered.tryAcquire(10, TimeUnit.SECONDS)); // the refresh thread is in the acceptor
			caller.start();
			// Waits up to two seconds for a second entry; while the caller is held back none
			// comes, and the test goes on.
			entered.tryAcquire(2, TimeUnit.SECONDS);
			// Two permits free both the running refresh and the caller's refresh once it gets in.
			release.release(2);
			caller.join(10000);
			assertEquals(1, most.get());
		} finally {
			// Extra permits free any refresh still blocked after an assert failed, before the
			// thread is stopped.
			release.release(2);
			helper.stopRefreshThread();
			server.stop(0);
		}
	}

	/**
	 * A node the identifiable registry can hold, with its name as the primary identifier.
	 */
	static class IdentNode extends Node implements IIdentifiableObject {
		IdentNode(String name) { super(name); }
		public String getPrimaryIdentifier() { return name; }
		public String[] getSecondaryIdentifiers() { return null; }
		public Object getObject() { return null; }
		public void addIdentifiableObjectListener(IIdentifiableObjectListener listener) {}
		public void removeIdentifiableObjectListener(IIdentifiableObjectListener listener) {}
		public String getDescription() { return name; }
	}

	@Test
	public void staleRegisteredObjectIsReplacedByANewChild() throws Exception {
		IdentNode stale = new IdentNode("stale-node");
		IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().addIdentifiableObject(stale);
		stale.setParent(new Node("gone")); // its old tree no longer holds it
		XMLTreeHelper helper = new XMLTreeHelper(new Node("root"), null) {
			protected TreeObject createTreeObjectFromSettings(ConnectionSettings settings) {
				return new Node(settings.getSetting("node-id"));
			}
		};
		Properties props = new Properties();
		props.put("node-id", "stale-node");
		// The settings name stale-node, the identifier of the registered object; the test expects
		// a new Node, not the registered one, whose parent is outside this helper's root.
		TreeObject child = helper.addOrGetChild(null, props, null, true);
		assertNotNull(child);
		assertNotSame(stale, child);
	}
}
