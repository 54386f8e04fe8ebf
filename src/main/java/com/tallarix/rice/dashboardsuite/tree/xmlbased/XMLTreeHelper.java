package com.tallarix.rice.dashboardsuite.tree.xmlbased;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.IUpdateableConnectable;
import com.tallarix.common.connection.util.cache.HttpInfoCache;
import com.tallarix.common.connection.util.cache.ICacheableInfo;
import com.tallarix.common.connection.util.cache.ICacheableInfoFactory;
import com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.CSTreeObjectElementFactory;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.ITreeObjectListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLTreeHelper {
	
	/**
	 * Converts the given value to a URL using the given parent context, 
	 * if a URL string can be built from them, otherwise returns null.
	 * @param parentContext Settings of the parent of the URL specified by urlValue.
	 * @param urlValue String representing a URL path relative to 
	 * the given context, or an absolute URL.
	 * @return Constructed URL if possible, otherwise null.
	 * @throws MalformedURLException Thrown if a URL cannot be constructed 
	 * from the resulting string.
	 */
	public static URL toURL(ConnectionSettings parentContext, 
			String urlValue) throws MalformedURLException {
		String urlStr = 
				ConnectionSettings.toURLStr(parentContext, urlValue);
		// When no URL string can be built, null is returned instead of an exception.
		if(urlStr != null)return new URL(urlStr);
		return null;
	}
	
	/** Private factory responsible for creating child elements from xml 
	 * file definition. */
	private CSTreeObjectElementFactory factory = 
		new CSTreeObjectElementFactory();
	
	/** The tree object whose descendant hierarchy we will be 
	 * maintaining. */
	private TreeParent parent = null;
	
	/** List of child objects managed by us that are created from 
	 * xml initialization. */
	private LinkedList<TreeObject> myNodes = new LinkedList<TreeObject>();
	
	/** Self explanatory flag indicating that 
	 * we are closed.*/
	private boolean closed = false;
	
	private ICacheableInfoFactory infoFactory;
	
	/**
	 * Wrapper that, when hideOriginal is set, hides the wrapped object for as long as at least one
	 * tracker is registered in its "HIDE_TRACKERS" client property. All trackers of the same
	 * object share that set, so the object is shown again only when the last of them soft-closes.
	 */
	public class HideTrackingIdentifiableTreeObject extends IdentifiableTreeObjectWrapper {
		private boolean hideOriginal = false;
		public HideTrackingIdentifiableTreeObject(IIdentifiableObject wrappedObj, boolean hideOriginal) {
			super(wrappedObj, null, false);
			this.hideOriginal = hideOriginal;
			initSettings();
		}
		public HideTrackingIdentifiableTreeObject(String nonRenamablePortion,
				String renamablePortion, String primaryIdentifier,
				boolean isCreateEnabled, ConnectionSettings settings, boolean hideOriginal) {
			super(nonRenamablePortion, renamablePortion, primaryIdentifier, isCreateEnabled,
					settings);
			this.hideOriginal = hideOriginal;
			initSettings();
		}
		/**
		 * Runs from both constructors and from setWrappedObject, so whichever object is wrapped
		 * becomes hidden. Registration uses a set, so repeated calls for the same wrapped object
		 * register this tracker only once.
		 */
		private void initSettings() {
			if(hideOriginal) {
				TreeObject treeObj = getWrappedObject();
				if(treeObj != null) {
					Object clientProp = treeObj.getClientProperty("HIDE_TRACKERS");
					if(!(clientProp instanceof Set<?>)) {
						clientProp = new HashSet<HideTrackingIdentifiableTreeObject>();
						treeObj.putClientProperty("HIDE_TRACKERS", clientProp);
					}
					((HashSet<Object>)clientProp).add(this);
					treeObj.setHidden(true);
				}
			}
		}
		@Override
		public synchronized void setWrappedObject(TreeObject newOb) {
			TreeObject oldOb = getWrappedObject();
			super.setWrappedObject(newOb);
			// The object wrapped before loses this tracker, as in softClose.
			if(hideOriginal && oldOb != null && oldOb != getWrappedObject()
					&& oldOb.getClientProperty("HIDE_TRACKERS") instanceof Set<?>) {
				Set<?> trackers = (Set<?>)oldOb.getClientProperty("HIDE_TRACKERS");
				trackers.remove(this);
				if(trackers.isEmpty()) oldOb.setHidden(false);
			}
			initSettings();
		}
		@Override
		public void softClose() {
			// Only removing the last registered tracker un-hides the object. Any trackers still in
			// the set keep it hidden.
			if(hideOriginal) {
				TreeObject treeObj = getWrappedObject();
				if(treeObj != null) {
					Object clientProp = treeObj.getClientProperty("HIDE_TRACKERS");
					if(clientProp instanceof Set<?>) {
						((HashSet<?>)clientProp).remove(this);
						if(((HashSet<?>)clientProp).isEmpty()) {
							treeObj.setHidden(false);
						}
					}
				}
			}
			super.softClose();
		}
		/* (non-Javadoc)
		 * @see com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper#isHidden()
		 */
		@Override
		public boolean isHidden() {
			// The tracker itself always reports visible, even while it hides the original.
			return false;
		}
		/* (non-Javadoc)
		 * @see com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper#isDestroyOriginalEnabled()
		 */
		@Override
		public boolean isDestroyOriginalEnabled() {
			return false; //don't let hiders destroy
		}
		/**
		 * The copy is rebuilt from identifiers and settings, and its constructor runs initSettings
		 * again with the same hideOriginal flag.
		 */
		@Override public TreeObjectWrapper copy() {
				return new HideTrackingIdentifiableTreeObject(getNonRenamablePortion(), 
								getRenamablePortion(), getPrimaryIdentifier(), 
								isCreateEnabled(), getConnectionSettings(), hideOriginal);
			}
	}
	
	public XMLTreeHelper(TreeParent parent) {
		this(parent, new HttpInfoCache(false));
	}
	
	/**
	 * Constructor intializing this helper.
	 * @param parent The tree object whose descendant hierarchy we will be 
	 * maintaining.
	 */
	public XMLTreeHelper(TreeParent parent, ICacheableInfoFactory infoFactory) {
		this.infoFactory = infoFactory;
		this.parent = parent;
		// Only the parent's close is acted on. Updates and replacements of the parent are ignored.
		parent.addTreeObjectListener(new ITreeObjectListener() {
			public void treeObjectUpdated(TreeObject obj) {
			}
			public void treeObjectClosed(TreeObject obj) {
				if(obj == getParent()) {
					parentClosed();
				}
			}
			public void replaceTreeObject(TreeObject oldObj, TreeObject newObj) {
			}
		});
	}
	
	/* Accessors: */
	
	/**
	 * Getter for the tree object whose descendant hierarchy we are 
	 * maintaining.
	 * @return The tree object whose descendant hierarchy we would be 
	 * maintaining if we were open. Non-null for an open object.
	 */
	protected TreeParent getParent() {
		return parent;
	}
	
	/**
	 * Method used to react to the closing of our parent--by closing 
	 * ourselves.
	 */
	protected void parentClosed() {
		/* Close ourselves if not already: */
		closed = true;
		/* close the factory: */
		factory.closeFactory();
		/* close all our children: */
		closeAll();
	}
	
	/**
	 * Parses the content of the given stream as an xml document and returns 
	 * its root element.  External entities are resolved to empty content.
	 * @param input Stream containing the xml document to be examined.
	 * @return The root element of the parsed document.
	 * @throws ParserConfigurationException Thrown if a document builder 
	 * cannot be created.
	 * @throws SAXException Thrown if a serious xml error is encountered.
	 * @throws IOException Thrown if there is an error reading the content of the 
	 * specified stream.
	 */
	public Element createXMLDocument(InputStream input)
			throws ParserConfigurationException, 
				SAXException, IOException {
		checkThread();
		DocumentBuilderFactory factory = 
			DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Every external entity resolves to empty content, so DTDs or entity files referenced by
		// the document are never fetched and contribute no declarations.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
	    Document document = builder.parse(input);
	    return document.getDocumentElement();
	}
	
	/**
	 * Retrieves automatic settings from the given element's properties 
	 * that are placed in the "entry" children of the given element.
	 * @param el Element containing xml nodes representing automatic settings 
	 * to be placed into the returned properties object.
	 * @return Properties object containing non-null properties specified in 
	 * the given element.  If there is a problem such as the given 
	 * element is null, etc. an empty properties object is returned.
	 */
	public Properties getPropsFromElement(Element el) {
		Properties props = new Properties();
		if(isClosed()) return props;
		try {
			// A null element throws inside the try and yields the empty props. Tag matching
			// ignores case. A later entry with the same key replaces an earlier one.
			NodeList childEntries = el.getChildNodes();
			//check the direct children for "entry" nodes:
			for(int j=0;j<childEntries.getLength();j++) {
				Node entryNode = childEntries.item(j);
				if((entryNode instanceof Element) &&
						("entry".compareToIgnoreCase(((Element)entryNode).getTagName())==0)) {
					String key = ((Element)entryNode).getAttribute("key");
					String value = ((Element)entryNode).getTextContent();
					if(key != null && value != null) 
						props.put(key, value);
				}
			}
		} catch(Exception ex) {
			//ignore this exception
		}
		return props;
	}
	
	/**
	 * Indicates whether this helper is closed.
	 * @return True if this helper was closed or the platform is not 
	 * running, false otherwise.
	 */
	public boolean isClosed() {
		// A platform that is not running counts as closed, so refresh and property work stop
		// during shutdown.
		if(!Platform.isRunning() || closed) return true;
		return false;
	}
	
	/**
	 * Method which initializes the child elements of a tree object 
	 * that is associated with an xml file.
	 * @param acceptorNode Acceptor where children will be added to as specified 
	 * by the file represented by the given element.
	 * @param element Element indicating the file and the "children"
	 * associated with the specified file to be created as additional 
	 * children of the given parent.
	 * @return True is returned if changes to the children are pending, false otherwise.
	 */
	public boolean initChildElements(IAcceptsXMLChildren acceptorNode, Element element ) {
		// Off the refresh thread nothing is changed and false is returned, so myNodes stays as it
		// was.
		if(!isRefreshThread()) return false;
		if(isClosed()) return false;
		if(acceptorNode == null) return false;
		LinkedList<TreeObject> newNodes = new LinkedList<TreeObject>();
		boolean changesPending = false;
		//check for "child" nodes, and store them in the node:
		NodeList childEntries = element.getChildNodes();
		// Counts only accepted children and restarts at 0 on each call. For example, the third
		// accepted child gets "nodeOrder" 2.
		int nodeOrder = 0;
		for(int j=0;j<childEntries.getLength();j++) {
			// Checked on every pass, so a parent closing mid-refresh aborts with false. In that
			// case myNodes is left unchanged, even for children already added to the parent.
			if(isClosed()) return false;
			Node entryNode = childEntries.item(j);
			if((entryNode instanceof Element) && (((Element)entryNode).getTagName()!=null)) {
				if("children".compareToIgnoreCase(((Element)entryNode).getTagName())==0) {
					// A "children" element takes over this level. Its contents are processed by
					// the recursive call, and this loop ends there, so elements after it are not
					// read. The myNodes swap happens inside that call.
					return initChildElements(acceptorNode, (Element)entryNode);
				} if(("child".compareToIgnoreCase(((Element)entryNode).getTagName())==0)
							&& !"true".equals(((Element)entryNode).getAttribute("skip"))) {
					TreeObject retObject = acceptorNode.addOrGetChild((Element)entryNode);
					if(retObject != null) {
						retObject.putClientProperty("nodeOrder",Integer.valueOf(nodeOrder++));
						newNodes.add(retObject);
						// Nodes already tracked already carry childListener, so it is attached
						// only to new ones. This avoids a duplicate listener on a child that
						// reappears.
						if(!myNodes.contains(retObject)) retObject.addTreeObjectListener(childListener);
						/* Now check if the new child either can also be a tree acceptor, 
						 * or if it adapts to one and see if we need to initialize 
						 * it as well. */
						IAcceptsXMLChildren childAcceptor = (IAcceptsXMLChildren)retObject.getAdapter(IAcceptsXMLChildren.class);
						// The adapter is tried first. The object's own interface is used only when
						// no adapter is returned.
						if(childAcceptor == null && retObject instanceof IAcceptsXMLChildren) {
							childAcceptor = (IAcceptsXMLChildren)retObject;
						}
						if(childAcceptor != null) {
							childAcceptor.initFromXML((Element)entryNode);
						}
						/* add the created child, after its own children were initialized: */
						if(parent.addChild(retObject, false)) changesPending = true;
					}
				}
			}
		}
		
		// Only nodes from the previous refresh that are missing from this one stay in oldNodes and
		// get closed. Nodes listed again are kept. LinkedList.remove drops only the first equal
		// entry.
		Collection<TreeObject> oldNodes = myNodes;
		myNodes = newNodes;
		
		if(oldNodes == null) return changesPending;
		/* Now close and force out the old nodes that are no longer available 
		 * in the new node list: */
		for(TreeObject to : newNodes) {
			/* remove known nodes from old node list: */
			oldNodes.remove(to);
		}
		if(!oldNodes.isEmpty()) {
			/* Nodes left in the old nodes list will need to be closed, 
			 * and removed from the parent if still within it: */
			changesPending = true;
			//close nodes in the old nodes list:
			closeMissingNodes(oldNodes);
		}
		return changesPending;
	}
	
	/**
	 * Method used to close old nodes about to be replaced soon, and attempt 
	 * to ensure that the nodes are closed elsewhere, and removed.
	 * @param removedObjects Objects to be closed, and removed if possible.
	 */
	protected void closeMissingNodes(Collection<TreeObject> removedObjects) {
		for(TreeObject obj : removedObjects) {
			if(obj == null) continue;
			// The listener is detached before closing, so the close below does not call back into
			// childListener for an object that is no longer tracked.
			obj.removeTreeObjectListener(childListener);
			//close the wrapper but not what it wraps OR
			//attempt to close an object if it is removable
			if(obj instanceof TreeObjectWrapper) {
				((TreeObjectWrapper)obj).softClose();
			} else {
				IRemovableTreeObject remObj = (IRemovableTreeObject)obj.getAdapter(IRemovableTreeObject.class);
				if(remObj == null && (obj instanceof IRemovableTreeObject)) {
						remObj = (IRemovableTreeObject)obj;
				}
				if(remObj != null) {
					remObj.close();
				} else { //not removable, so just remove it from the parent:
					parent.removeChild(obj, false);
				}
			}
		}
	}
	
	/**
	 * Returns a 
	 * {@link com.tallarix.common.connection.util.cache.ICacheableInfo ICacheableInfo}
	 * for the specified URL string from the info factory of this helper.
	 * @return Found {@link com.tallarix.common.connection.util.cache.ICacheableInfo ICacheableInfo} 
	 * for the specified URL string or null if there is no such factory / info.
	 * @throws MalformedURLException Thrown if the specified url string is not 
	 * a well formatted url.
	 */
	protected ICacheableInfo createCacheableInfo(String infoURL) throws MalformedURLException {
		// Without an info factory, this returns null instead of throwing.
		if(infoFactory == null) return null;
		return infoFactory.getCacheableInfo(infoURL);
	}
	
	/* Helper methods: */
	
	/**
	 * Property listener appended to child objects created from xml definition 
	 * by us.
	 */
	private ITreeObjectListener childListener = new ITreeObjectListener() {
		public void treeObjectUpdated(TreeObject obj) {
		}
		// A closed child is dropped from tracking, so a later refresh or closeAll does not try to
		// close it again.
		public void treeObjectClosed(TreeObject obj) {
			if(obj == null) return;
			obj.removeTreeObjectListener(this);
			if(myNodes != null) 
				myNodes.remove(obj);
		}
		public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) {
			if(newObject != null) {
				// Only a tracked object is swapped, and it keeps its position in the list.
				int oldIndex = myNodes.indexOf(oldObject);
				if(oldIndex >= 0) {
					myNodes.set(oldIndex, newObject); //replace in our list
					oldObject.removeTreeObjectListener(this);
					newObject.addTreeObjectListener(this);
				}
			} else { //remove it if its new value is null
				// A null replacement is treated like the old object closing.
				treeObjectClosed(oldObject);
			}
		}
	};
	
	/**
	 * Method used to ensure that this method is accessed from the right thread.
	 * The base version of this method performs no checks and returns.  
	 * If this helper depends on a display instance, then override this 
	 * method to perform a check, throwing an exception if it is not 
	 * called on the right thread.
	 */
	protected void checkThread() {
		/* Optionally override, and check the display if necessary. */
	}
	
	/**
	 * This method is called to check if this current thread can be used 
	 * to refresh from any input stream.  The base version of this 
	 * method always returns true.  Override this method to perform a check 
	 * based on the current thread.
	 * @return True is returned if this thread can be used to refresh 
	 * from any input stream, false if this method must be accessed from 
	 * another thread.
	 */
	public boolean isRefreshThread() {
		/* Optionally override, and check the current thread. */
		return true;
	}
	
	/**
	 * Method responsible for finding or creating a child of this objects 
	 * as specified by the given connection settings.  Note: the given settings 
	 * block will be updated with the returned object, if it is not a wrapper.
	 * @param automaticProperties Automatic settings name->value pairs 
	 * obtained from automatic settings fields, or an element's auto settings 
	 * values.
	 * @param element Optional element representing the xml node that specifies 
	 * this child if applicable, or null if there is no such specific node.
	 * @param searchIdentifiable True to search the identifiable registry for 
	 * the node-id field of this call, false to always use the specified parent.
	 * @return Found or created child if possible.
	 * @throws CoreException Thrown if there was a child element definition 
	 * that was malformed, i.e. had a specific problem.
	 */
	public TreeObject addOrGetChild(ConnectionSettings parentElementSettings, 
				Properties automaticProperties, Element element, 
				boolean searchIdentifiable)
				 	throws CoreException {
		return addOrGetChild(null, parentElementSettings,
				automaticProperties, element, searchIdentifiable);
	}
	
	/**
	 * Method responsible for finding or creating a child of this objects 
	 * as specified by the given connection settings.  Note: the given settings 
	 * block will be updated with the returned object, if it is not a wrapper.
	 * @param parentNodeID Node ID of the parent of the child that will be 
	 * added via this method.  If searchIdentifiable is true, then this node 
	 * will be check for an object before creating the child instead of 
	 * the specified parent.
	 * @param automaticProperties Automatic settings name->value pairs 
	 * obtained from automatic settings fields, or an element's auto settings 
	 * values.
	 * @param element Optional element representing the xml node that specifies 
	 * this child if applicable, or null if there is no such specific node.
	 * @param searchIdentifiable True to search the identifiable registry for 
	 * the node-id field of this call, false to always use the specified parent.
	 * @return Found or created child if possible.
	 * @throws CoreException Thrown if there was a child element definition 
	 * that was malformed, i.e. had a specific problem.
	 */
	public TreeObject addOrGetChild(String parentNodeID, 
				ConnectionSettings parentElementSettings, Properties automaticProperties, 
				Element element, boolean searchIdentifiable)
				 	throws CoreException {
		checkThread();
		ConnectionSettings settings = new ConnectionSettings();
		if(parentElementSettings != null) {
			//preserve the base url in case it is needed below:
			String baseURL = parentElementSettings.getSetting("base-url");
			if(baseURL != null)
				settings.setTemporarySetting("base-url", baseURL);
		}
		settings.addTemporarySettings(automaticProperties);
		settings.addPersistentSettings(getPropsFromElement(element));
		// An explicit "node-id" wins. Otherwise the ID is derived as parent node ID + ":" +
		// child-id. For example, "deck" with child-id "3" gives "deck:3". An explicit parentNodeID
		// argument takes priority over the parent settings' node-id.
		String nodeID = settings.getSetting("node-id");
		if(nodeID == null) { 
			if(parentNodeID == null && parentElementSettings != null) 
				parentNodeID = parentElementSettings.getSetting("node-id");
			//subnode:
			String childID = settings.getSetting("child-id");
			if((parentNodeID != null) && (childID != null)) {
				nodeID = parentNodeID + ":" + settings.getSetting("child-id");
			}
		}
		// Stored persistently so the created or updated object carries the derived ID.
		if(nodeID != null) settings.setPersistentSetting("node-id", nodeID);

		/* Check if we should hide the existing object using a wrapper: */
		boolean hideOriginal = "true".equals(settings.getSetting("hide-original"));
			
		/* Preserve the fact that we are getting a child request: */
		if(parentElementSettings != null) {
			settings.setPersistentSetting("is-child", "true");
		}
		
		if(nodeID != null && searchIdentifiable) {
			Object identObj = 
				IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(nodeID);
			
			if(hideOriginal && identObj instanceof TreeObject) {
				((TreeObject)identObj).isHidden();
			}
			
			//loop through nodes looking for any *Wrapper*'s that wrap this, and use it if found:
			if(myNodes != null) {
				// A wrapper we already track with the same primary identifier is returned before
				// the registry object is considered. Repeated refreshes therefore reuse one
				// wrapper instead of creating a new one each time.
				for(TreeObject obj : myNodes) {
					if(!(obj instanceof IdentifiableTreeObjectWrapper)) continue;
					//check if there is a possible match:
					if(!nodeID.equals(((IdentifiableTreeObjectWrapper)obj).getPrimaryIdentifier())) continue;
					return obj; //returning our wrapper
				}
			}
			
			// There are three cases here. If the object still lives in another tree, a
			// hide-tracking wrapper of it is returned. If its recorded parent is outside our tree
			// and its root no longer contains it, it is detached and closed and a new child is
			// created. If it is ours or unparented, it is updated in place when possible.
			if(identObj instanceof TreeObject) {
				/* check if the object is not part of our hierarchy:
				 * Note: If the object was previously in a different tree hierarchy, 
				 * then it obviously can't be used in our tree so we must remove it.*/
				if((((TreeObject)identObj).getParent()!=parent) && 
						(((TreeObject)identObj).getParent()!=null)) {
					//The object indicates that it wasn't in our hierarchy, so check if it
					//really isn't anymore (due to tree refreshes, etc.):
					if((((TreeObject)identObj).getRoot() != null) && 
						((TreeObject)identObj).getRoot().containsRecursive((TreeObject)identObj)) {
						//The object is still within its root, so return a hide tracking 
						//wrapper of it:
						return new HideTrackingIdentifiableTreeObject((IIdentifiableObject)identObj, hideOriginal);
					} else {
						TreeObject obj = (TreeObject)identObj;
						// Walks up to the root, closing each removable level and removing it from
						// its parent. For example, with A over B over X: X is closed and removed
						// from B, then B is closed and removed from A, then A is closed.
						while(obj != null) {
							TreeObject oldObj = obj;
							obj = obj.getParent();
							if(oldObj instanceof IRemovableTreeObject) ((IRemovableTreeObject)oldObj).close();
							if(obj != null) ((TreeParent)obj).removeChild(oldObj);
						}
						return createTreeObjectFromSettings(settings);
					}
				}
				//update it if possible:
				if(!(identObj instanceof IAdaptable)) return (TreeObject)identObj;
				IUpdateableConnectable update = 
					(IUpdateableConnectable)((IAdaptable)identObj).getAdapter(IUpdateableConnectable.class);
				// Without an updater, the existing object is returned as is, even if the requested
				// settings differ.
				if(update == null) return (TreeObject)identObj;
				//give it a chance to update if settings are compatible:
				if(update.updateConnectionSettings(settings)) return (TreeObject)identObj;
				//otherwise create it as a brand new one:
				if(((TreeObject)identObj).getParent()==getParent()) {
					//the parents are the same, so create the non-wrapped version:
					settings.setTemporarySetting("no-wrap", "true");
					TreeObject ret = createTreeObjectFromSettings(settings);
					// "no-wrap" applies only to this one creation, so it is removed from the
					// settings right afterwards.
					settings.removeTemporarySetting("no-wrap");
					return ret;
				}
			}
		}
		//create it now:
		return createTreeObjectFromSettings(settings);
	}
	
	/**
	 * Protected version of the get or add method, used to create a child now 
	 * that is to be added to this hierarchy now that we have determined that this 
	 * tree helper is open.
	 * @param settings Settings block used to create the child if possible.
	 * @return Created and initialized child object ready to be added 
	 * to this object.  Note: all children of the returned tree object are 
	 * expected to be included, so they should also be added before this 
	 * child is added to this tree hierarchy.
	 */
	protected TreeObject createTreeObjectFromSettings(ConnectionSettings settings) {
		TreeObject obj = null;
		if(factory != null) {
			obj = factory.createTreeElement(settings);
			if(obj != null) {
				// An object that already belongs to a different parent is wrapped instead of
				// moved, so its own tree stays intact.
				if(obj.getParent()!=null && (obj.getParent()!=parent)) {
					//it already has a different parent, so create a wrapper for it:
					obj = new TreeObjectWrapper(obj);
				}
				// Connects unless "auto-connect" is exactly "false". Already connected objects are
				// not reconnected.
				if(obj instanceof IDisconnectableObject) //connect after creation unless disabled
					if(!"false".equals(settings.getSetting("auto-connect")))
						if(!((IDisconnectableObject)obj).isConnected())
							((IDisconnectableObject)obj).connect();
			}
		}
		return obj;
	}
	
	/**
	 * Method used to close all of the current children of this 
	 * file's associated xml nodes.
	 */
	public void closeAll() {
		/* close all of our children that is a dynamic tree object: */
		LinkedList<TreeObject> newNodes = new LinkedList<TreeObject>();
		// An empty list is installed before closing, so tracking is already empty while the old
		// nodes close.
		Collection<TreeObject> oldNodes = myNodes;
		myNodes = newNodes;
		closeMissingNodes(oldNodes);
	}

}
