/*
 * Makes sure a license descriptor for company 1, product 2, feature 1 is installed.
 * checkDescriptors passes those constants to checkAndInstall, which asks the descriptor manager
 * for the stored descriptor. When none loads, or its version is below 1.0, checkAndInstall reads a
 * descriptor resource from the bundle and installs it in its place. Any exception on that path is
 * logged and swallowed, so the caller never sees a failure.
 */
package com.tallarix.rice.dashboardsuite.advanced;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.util.RKUtils;
import com.tallarix.keys.rice.IDescriptorChecker;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.fileaccess.stores.FileStoreLocatorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.filesystem.IFileStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFeatureDescriptorChecker implements IDescriptorChecker {

    /**
     * Company, product and feature ids of the one descriptor that checkDescriptors checks and
     * installs.
     */
    public final static int COMPANY_ID = 1;
    public final static int PRODUCT_ID = 2;
    public final static int PRODUCT_FEATURE_ID = 1;
    
    private static Logger cat = LoggerFactory.getLogger(UserFeatureDescriptorChecker.class);
    
    /*
     * (non-Javadoc)
     * @see com.tallarix.keys.rice.IDescriptorChecker#checkDescriptors(com.tallarix.keys.core.controller.LicenseUtils)
     */
    public void checkDescriptors(LicenseUtils utils) {
        try {
            checkAndInstall(utils, COMPANY_ID, PRODUCT_ID, PRODUCT_FEATURE_ID);
        } catch (Exception e) {
            cat.error("Unable to check and install descriptors.", e);
        }
    }
    
    public IFileStore getStateLocation() {
        return FileStoreLocatorFactory.getLocator().getUserPluginStateLocation(Activator.getDefault());
    }
    
    /**
     * Load errors are logged and treated like a missing descriptor, while failures reading the
     * resource or installing it propagate to checkDescriptors.
     */
    private void checkAndInstall(LicenseUtils utils, int company, int product, int feature) throws RKException, IOException {
        LicenseDescriptor desc = null;
        try {
            desc = utils.getLicenseDescriptorManager().getDescriptor(company, product, feature);
        } catch (RKException e) {
            // if we have a failure to load then we can install our own descriptor
            cat.error(new StringBuilder("Unable to load descriptor for ").append(company).append(product).append(feature).append(" ").toString(), e);
        }
        
        // A descriptor below version 1.0 is replaced just as a missing one is; the resource looked
        // up is /resources/ plus RKUtils.padString of the three ids plus .descriptor.
        if (desc == null || desc.getDescriptorVersion() < 1.0) {
            URL url = Activator.getDefault().getBundle().getResource(
                    new StringBuilder("/resources/").append(RKUtils.padString(company, product, feature)).append(".descriptor").toString());
            // With no such resource in the bundle nothing is installed, and the old or missing
            // descriptor stays as it was.
            if (url != null) {
                InputStream is = url.openStream();
                desc = new LicenseDescriptor(is);
                is.close();
                utils.getLicenseDescriptorManager().installDescriptor(desc);
            }
        }
    }
}
