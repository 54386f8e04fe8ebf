package com.tallarix.rice.dashboardsuite.smpatch;

import com.tallarix.rice.dashboardsuite.Activator;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.Version;
import org.osgi.framework.hooks.weaving.WeavingHook;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
* A class used to apply patches to SoftMetal when necessary.
* Currently, the only such patch replaces the bytecode of ProgramBase
* with a pre-built patched version.
*/
@SuppressWarnings("restriction")
public class SMWeavePatch implements WeavingHook 
{
	/**
	 * Registration of this hook, or null while it is not registered, so register and unregister
	 * may each be called more than once.
	 */
	ServiceRegistration<WeavingHook> reg = null;
	
	/**
	 * Keys off the SoftMetal version (1.2.x below 1.2.3) for whether to apply the patch or not.
	 * Setting the system property "sms.skippatch" to "true" disables the patch.
	 * @return true if the patch should be applied
	 */
	public static boolean isPatchNecessary()
	{
		// The property is checked before the bundle, so it disables the patch even when a matching
		// SoftMetal bundle is installed.
		if("true".equals(System.getProperty("sms.skippatch")))
		{
			return false;
		}
		Bundle smsBundle = Platform.getBundle("com.tallarix.softmetal");
		if(smsBundle != null)
		{
			Version version = smsBundle.getVersion();
			// Only 1.2.0 through 1.2.2 match; 1.2.3, 1.3.0 and 2.x do not, and a missing bundle
			// never does.
			if(version.getMajor() == 1 && version.getMinor() == 2 && version.getMicro() < 3)
			{
				return true;
			}
		}
		return false;
	}

	public void register()
	{
		if(reg != null)
			return;
		
		reg = Activator.getBundleContext().registerService(WeavingHook.class, this, null);
	}
	
	public void unregister()
	{
		if(reg != null)
			reg.unregister();
		reg = null;
	}

	/**
	* Replaces the bytes of ProgramBase with the patched bytecode bundled as a resource,
	* then unregisters this hook.
	* 
	* @see org.osgi.framework.hooks.weaving.WeavingHook#weave(org.osgi.framework.hooks.weaving.WovenClass)
	*/
    public void weave(WovenClass wovenClass)
    {
        if (wovenClass.getClassName().startsWith("com.tallarix.softmetal.client.ProgramBase")) {
        	Platform.getLog(Platform.getBundle("com.tallarix.softmetal")).log(new Status( Status.WARNING, "com.tallarix.softmetal", "Attempting to patch ProgramBase"));
            InputStream is = SMWeavePatch.class.getResourceAsStream("ProgramBase.bpatch");
            byte[] bytes = new byte[0];
            byte[] tmpBytes = new byte[1024];
            int read_length = 0;
            try {
                int tmpRead = is.read(tmpBytes);
                while (tmpRead > 0) {
                    // The array is regrown to exactly the bytes read so far; reads of 1024 and
                    // then 300 bytes give arrays of 1024 and then 1324.
                    if (read_length + tmpRead >= bytes.length) {
                        byte[] newBytes = new byte[read_length + tmpRead];
                        System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
                        bytes = newBytes;
                    }
                    System.arraycopy(tmpBytes, 0, bytes, read_length, tmpRead);
                    read_length += tmpRead;
                    tmpRead = is.read(tmpBytes);
                }
                wovenClass.setBytes(bytes);
                Platform.getLog(Platform.getBundle("com.tallarix.softmetal")).log(new Status( Status.WARNING, "com.tallarix.softmetal", "Patch applied. Using patched ProgramBase."));
                // The hook is removed after the first successful patch; on an IOException it stays
                // registered and the class keeps its own bytes.
                unregister();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
