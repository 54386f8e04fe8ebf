/*
 * Chooses a tree object factory for a set of connection settings and registers package
 * repositories named in those settings. Each configuration element of the CSTreeObjectFactories
 * extension point becomes one matcher; getTreeObjectFactory runs every matcher against the
 * settings and resolves several matches by "overrides" lists and then by "priority" before
 * creating the element's "class". checkAndRegisterRepo turns a "repo-url" setting into a
 * RepoLocationInformation, keeps it in the shared repoURLs set and forwards it to the temp repo
 * service when one is set. repoURLs is guarded by synchronizing on itself, and the service is held
 * in an atomic reference so it can be set or unset from other threads.
 */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;
import com.tallarix.rice.dashboardsuite.tree.ITreeObjectListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.p2.repocontribs.ITempRepoContributor;
import com.tallarix.rice.p2.repocontribs.ITempRepoService;
import com.tallarix.rice.p2.repocontribs.RepoLocationInformation;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceRegistration;

/**
 * Registry for factories to create ICSTreeObject adapters.
 * <p>
 * Note: This is not intended to be implemented by developers.
 * <p>
 *
 */
@SuppressWarnings("rawtypes")
public class CSTreeObjectFactoriesRegistry implements ITempRepoContributor {

	/**
	 * Comparison modes chosen by an attribute's "compare" value; a missing or unknown value means
	 * COMPARE_EQUAL.
	 */
	private static final int COMPARE_EQUAL = 0;
	private static final int COMPARE_GREATER = 1;
	private static final int COMPARE_LESS = 2;
	private static final int COMPARE_REGEX = 3;
	private static final int COMPARE_CSV = 4;
	
	/**
	 * Created when the class initializes, so the service registration and the registry listener in
	 * the constructor happen once for the shared instance.
	 */
	private static CSTreeObjectFactoriesRegistry defaultRegistry = new CSTreeObjectFactoriesRegistry();

	public static CSTreeObjectFactoriesRegistry getDefault() {
	    return defaultRegistry;
	}

	private ServiceRegistration serviceReg = null;
	
	private Set<RepoLocationInformation> repoURLs = new LinkedHashSet<RepoLocationInformation>();
	private AtomicReference<ITempRepoService> repoServiceRef = new AtomicReference<ITempRepoService>();
	
	private Collection<ConnectionSettingObjectMatcher> factories = new LinkedList<ConnectionSettingObjectMatcher>();
	/**
	 * Registers this object as an ITempRepoContributor before loading the matchers, and rebuilds
	 * the whole matcher list on any extension registry change, not only changes to this extension
	 * point.
	 */
	private CSTreeObjectFactoriesRegistry() {
		serviceReg  = Activator.registerService(ITempRepoContributor.class.getCanonicalName(), this, null);
		reloadExtensions();
	    IExtensionRegistry extReg = Platform.getExtensionRegistry();
	    extReg.addRegistryChangeListener(new IRegistryChangeListener() {
	         public void registryChanged(IRegistryChangeEvent event) {
	        	 reloadExtensions();
	         }
	    });
	}
	
	/**
	 * Clean up the registry.
	 */
	public void close() {
		// Only the service registration is undone here; the registry change listener stays
		// attached.
		if (serviceReg  != null) {
			serviceReg.unregister();
		}
	}
	
	/**
	 * Synchronized with getTreeObjectFactory, so a lookup never sees the list while it is cleared
	 * and refilled. Matchers keep registry order, which decides ties later.
	 */
	private synchronized void reloadExtensions() {
	    factories.clear();
	    IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.tallarix.rice.dashboardsuite.CSTreeObjectFactories");
	    IExtension[] extensions = ep.getExtensions();
	    
	    for (int extCounter = 0; extCounter < extensions.length; extCounter++) {
	    	IConfigurationElement[] elems = extensions[extCounter].getConfigurationElements();
	    	for (int elemCounter = 0; elemCounter < elems.length; elemCounter++) {
	    		factories.add(new ConnectionSettingObjectMatcher(elems[elemCounter]));
	    	}
	    }
    }
	
	/**
	 * Get the tree object factory for the node connection settings.  The priority
	 * parameter can be applied to multiple matching attributes.  However, the
	 * overrides attribute will take precedence.  So the more specific factories
	 * should specify which factories they override.
	 * @param setting the connections settings.
	 * @return the tree object factory or null if none is found.
	 */
	public synchronized ICSTreeObjectFactory getTreeObjectFactory(ConnectionSettings setting) throws CoreException {
		// Worked example: element A (id "a", priority 5) and element B (id "b", priority 1,
		// overrides "a") both match. If A comes first, B replaces it through its overrides list;
		// if B comes first, A is dropped because B's list names "a". B wins either way despite the
		// lower priority. Without overrides, equal or higher priority replaces, so ties go to the
		// later matcher.
		IConfigurationElement retElem = null;
		String[] retElemOverrides = null;

		for (Iterator<ConnectionSettingObjectMatcher> it = factories.iterator(); it.hasNext();) { 
			IConfigurationElement tmpElem = it.next().checkFor(setting);
			if (tmpElem != null && retElem != null) {
				boolean overrides = false;
				String[] tmpElemOverrides = new String[0];
				String tmpElemOverrideStr = tmpElem.getAttribute("overrides");
				if (tmpElemOverrideStr != null && !tmpElemOverrideStr.isEmpty()) {
					tmpElemOverrides = tmpElemOverrideStr.split("\\s*,\\s*");
					for (String id : tmpElemOverrides) {
						if (id.equals(retElem.getAttribute("id"))) {
							overrides = true;
							// the current element overrides the one we found drop in the (new) overrides list and new ret element
							retElemOverrides = tmpElemOverrides;
							retElem = tmpElem;
							break;
						}
					}
				}
				// if the element we found overrides the new one's id then don't add it
				if (!overrides && retElemOverrides != null) {
					for (String id : retElemOverrides) {
						if (id.equals(tmpElem.getAttribute("id"))) {
							tmpElem = null; // don't set the return element b/c it's overridden by a previous one
							break;
						}
					}
				}
			}
			if (tmpElem != null) {
				if (retElem != null) {
	    			// "priority" must parse as an integer on any element that meets an earlier
	    			// match, or Integer.parseInt throws.
	    			int retPriority = Integer.parseInt(retElem.getAttribute("priority"));
	    			int tmpPriority = Integer.parseInt(tmpElem.getAttribute("priority"));
	    			
	    			if (tmpPriority >= retPriority) {
	    				// set up to record the new overrides list and set the return element
	    				String tmpElemOverrideStr = tmpElem.getAttribute("overrides");
	    				if (tmpElemOverrideStr != null && !tmpElemOverrideStr.isEmpty()) {
		    				retElemOverrides = tmpElemOverrideStr.split("\\s*,\\s*");
	    				} else {
	    					retElemOverrides = null;
	    				}
	    				retElem = tmpElem;
	    			}
				} else {
    				// set up to record the new overrides list and set the return element
    				String tmpElemOverrideStr = tmpElem.getAttribute("overrides");
    				if (tmpElemOverrideStr != null && !tmpElemOverrideStr.isEmpty()) {
	    				retElemOverrides = tmpElemOverrideStr.split("\\s*,\\s*");
    				} else {
    					retElemOverrides = null;
    				}
    				retElem = tmpElem;
    			}
			}
		}
		if (retElem != null) {
			// Instantiates the winning element's "class" attribute on each call; a CoreException
			// from that passes to the caller.
			return (ICSTreeObjectFactory) retElem.createExecutableExtension("class");
		} else {
			return null;
		}
    }

	/**
	 * Wraps one configuration element and decides whether it applies to given connection settings.
	 */
	private class ConnectionSettingObjectMatcher {

		private IConfigurationElement elem;

		public ConnectionSettingObjectMatcher(IConfigurationElement elem) {
	        this.elem = elem;
        }
		
		public IConfigurationElement checkFor(ConnectionSettings setting) {

			// An element needs exactly one "attributes" child; none or several means it never
			// matches.
			IConfigurationElement[] attributesSingle = elem.getChildren("attributes");
			if (attributesSingle == null || attributesSingle.length != 1) {
				return null;
			}
			IConfigurationElement[] attributes = attributesSingle[0].getChildren("attribute");
			if (attributes == null) {
				if (Integer.parseInt(elem.getAttribute("priority")) == 0) {
					return elem;
				} else {
					return null;
				}
			}
			
			// Every attribute must pass; the first failing one returns null. A setting that is
			// absent fails only when the attribute has required="true", otherwise that attribute
			// is skipped. With zero attribute children the loop does not run and the element
			// matches any settings.
			for (int counter = 0; counter < attributes.length; counter++) {
				String attribName = attributes[counter].getAttribute("name");
				String attribValue = attributes[counter].getAttribute("value");
				boolean isRequired = "true".equals(attributes[counter].getAttribute("required"));
				int compareType = COMPARE_EQUAL;
				String compareStr = attributes[counter].getAttribute("compare");
				
				if ("greater".equals(compareStr)) {
					compareType = COMPARE_GREATER;
				} else if ("less".equals(compareStr)) {
					compareType = COMPARE_LESS;
				} else if ("regex".equals(compareStr)) {
					compareType = COMPARE_REGEX;
				} else if ("csv".equals(compareStr)) {
					compareType = COMPARE_CSV;
				}
				
				String settingValue = setting.getSetting(attribName);
				if (settingValue != null) {
					switch (compareType) {
						case COMPARE_EQUAL:
							if (!attribValue.equals(settingValue)) {
								return null;
							}
							break;
						case COMPARE_GREATER:
							// Plain string comparison: fails when the attribute value sorts before
							// the setting, so value "5" passes "4" and fails "6". Being
							// lexicographic, value "9" also passes "10".
							if (attribValue.compareTo(settingValue) < 0) {
								return null;
							}
							break;
						case COMPARE_LESS:
							// Fails when the attribute value sorts after the setting, so value
							// "2.0" passes "2.1" and fails "1.9".
							if (attribValue.compareTo(settingValue) > 0) {
								return null;
							}
							break;
						case COMPARE_CSV: {
							// Splits on literal commas without trimming, so "a, b" yields " b" and
							// a setting of "b" does not match it.
							String[] strs = attribValue.split("\\Q,\\E");
							boolean found = false;
							for (String str: strs) {
								if (str.equals(settingValue)) {
									found = true;
									break;
								}
							}
							if (!found) {
								return null;
							}
							break;
						}
						case COMPARE_REGEX:
							// String.matches needs the whole setting to match, so pattern "v1.*"
							// accepts "v1.2" but not "xv1".
							if (!settingValue.matches(attribValue)) {
								return null;
							}
							break;
					}
				} else if (isRequired) {
					return null;
				}
			}
			return elem;
        }
	}
	
    protected String getRepoEquipmentType(ConnectionSettings setting) {
		// "repo-equipmentType" wins over "equipmentType"; null when neither is set.
		String retName = setting.getSetting("repo-equipmentType");
		if (retName != null) {
			return retName;
		} else {
			retName = setting.getSetting("equipmentType");
			if (retName != null) {
				return retName;
			}
		}
		return null;
	}
	
    protected String getRepoVersion(ConnectionSettings setting) {
		String retName = setting.getSetting("repo-version");
		if (retName != null) {
			return retName;
		}
		return null;
	}

	
	protected String getDisplayName(ConnectionSettings setting) {
		// Falls back to the empty string rather than null when "node-name" is absent.
		String retName = setting.getSetting("node-name");
		if (retName != null) {
			return retName;
		}
		return "";
	}

	/**
	 * Checks for and registers repositories associated with connection settings.
	 * @param setting the connection settings, if repo-url is in the setting, then it will
	 * be used for the repository.
	 */
	public void checkAndRegisterRepo(final ConnectionSettings setting, final TreeObject treeObj) {
		if (setting != null) {
			String repoURL = setting.getSetting("repo-url");
			if (repoURL != null) {
				// A URL without ":/" is treated as relative and resolved against "base-url"; if
				// that is missing or the join is malformed, the relative string is used unchanged.
				if (!repoURL.contains(":/")) {
					String baseURL = setting.getSetting("base-url");
					if (baseURL != null) {
						try {
							repoURL = ConnectionSettings.toURLStr(baseURL, repoURL);
						} catch (MalformedURLException e) {
							
						}
					}
				}
				String tmpRepoURL = repoURL.toLowerCase();
				if ((tmpRepoURL.endsWith(".zip") || tmpRepoURL.endsWith(".jar")) && !tmpRepoURL.startsWith("jar:/")) {
					repoURL = "jar:" + repoURL + "!/";
				}
				URI url;
				try {
					url = new URI(repoURL);

					final RepoLocationInformation info = new RepoLocationInformation(getDisplayName(setting), getRepoEquipmentType(setting), getRepoVersion(setting), url);
					
					if (treeObj != null) {
						// Keeps registration in step with the tree object. STATUS_GRAY or a
						// disconnected object removes the entry; a present adapter otherwise adds
						// it; removal wins over adding.
						treeObj.addTreeObjectListener(new ITreeObjectListener() {
							
							@Override
							public void treeObjectUpdated(TreeObject obj) {
								if (!PlatformUI.isWorkbenchRunning()) return;
								if (obj != treeObj) return;
								boolean add = false;
								boolean removeIfExisting = false;
								
								// Both adapters are checked and either may ask for removal; an
								// object with neither adapter leaves registration unchanged.
								IStatusProvider provider = (IStatusProvider)obj.getAdapter(IStatusProvider.class);

								if (provider != null && provider.getStatus() == IStatusProvider.STATUS_GRAY) {
									removeIfExisting = true;
								} else if (provider != null) {
									add = true;
								}
								
								IDisconnectableObject dis = (IDisconnectableObject) obj.getAdapter(IDisconnectableObject.class);
								if (dis != null && !dis.isConnected()) {
									removeIfExisting = true;
								} else if (dis != null) {
									add = true;
								}
								
								if (removeIfExisting) {
									// Locking repoURLs around both the set change and the service
									// call keeps them in step with the replay in
									// setTempRepoService.
									synchronized (repoURLs) {
										repoURLs.remove(info);
										ITempRepoService service = repoServiceRef.get();
										if (service != null) {
											if (!repoURLs.contains(info)) service.removeRepository(info);
										}
									}
								} else if (add) {
									synchronized (repoURLs) {
										// Only a newly added entry is forwarded, so an entry
										// already in the set is not sent to the service again.
										if (repoURLs.add(info)) {
											ITempRepoService service = repoServiceRef.get();
											if (service != null) {
												service.addRepository(info);
											}
										}
									}
								}
							}
							
							@Override
							public void treeObjectClosed(TreeObject obj) {
								synchronized (repoURLs) {
									repoURLs.remove(info);
									ITempRepoService service = repoServiceRef.get();
									if (service != null) {
										if (!repoURLs.contains(info)) service.removeRepository(info);
									}
								}
                            }

							@Override
                            public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) {
                            }
							
						});
					}
					// The initial registration happens whether or not a tree object was given; the
					// listener only governs later updates.
					boolean addRepo = false;
					synchronized (repoURLs) {
						addRepo = repoURLs.add(info);
					}
					if (addRepo) {
						ITempRepoService service = repoServiceRef.get();
						if (service != null) {
							service.addRepository(info);
						}
					}
				} catch (URISyntaxException e1) {
					// ignore the url
				}
			}
		}
	}
	
	@Override
	public Collection<RepoLocationInformation> getAllRepos() {
		// Returns a read-only view over the live set, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(repoURLs);
	}

	@Override
	public void setTempRepoService(ITempRepoService service) {
		// Swaps in the new service; if it differs from the old one and is not null, every entry
		// collected so far is replayed to it, including entries registered before any service
		// existed.
		ITempRepoService oldService = repoServiceRef.getAndSet(service); 
    	if (oldService == service || service == null) return;
    	synchronized (repoURLs) {
	    	for (RepoLocationInformation repoInfo : repoURLs) {
	    		service.addRepository(repoInfo);
	    	}
    	}
	}

	@Override
	public void unsetTempRepoService(ITempRepoService service) {
		// Clears the reference only if it still holds this service, so unsetting an older service
		// cannot drop a newer one.
		repoServiceRef.compareAndSet(service, null);
	}
}
