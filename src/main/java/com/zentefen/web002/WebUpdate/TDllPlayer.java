/*
 * Wraps a native player library reached through JNI. The constructor loads the library, rejects
 * versions below MINIMAL_REQUIRED_DLL_VERSION by throwing PlayerErrorException, and then
 * initializes the native side with the build number. OpenStream makes a relative address absolute
 * against the applet code base before handing it to native code. finalize uninitializes the native
 * side when the object is collected.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class TDllPlayer {
	static final int MAX_VOLUME				= 300;
	static boolean 	sm_bDllLoaded        	= false;
	static int REQUIRED_DLL_NUMBER = 10000;
	static int MINIMAL_REQUIRED_DLL_VERSION = 10000;

	static final int MAX_GOBACK_MILLISECS = 15000;

	private WebUpdate m_applet = null;

	native  boolean ntvOpenURL(String strURL, boolean bGoBack);
	/**
	 * Returns false without a native call when the address is null or cannot be made absolute.
	 */
	public boolean OpenStream(String strMainFileURL, boolean bGoBack){
		boolean rc = false;

		if (strMainFileURL != null) {
			String strLocation = null;
			/** make sure we have a valid URL - make it absolute */
			if(strMainFileURL.indexOf(':') >= 0){
				// Any colon marks the address as absolute, so a scheme such as http: or file: is
				// used unchanged.
				strLocation = strMainFileURL;
			} else {
				// Without an applet, a relative address stays null and nothing is opened.
				if(TWebUtil.getApplet() != null){
					try {
						strLocation = new URL(TWebUtil.getApplet().getCodeBase(), strMainFileURL).toString();
					}
					catch(MalformedURLException e) {
						e.printStackTrace();
						strLocation = null;
					}
				}
			}

			if(strLocation != null) {
				if (strLocation.toLowerCase().startsWith("file:")) {
					// file: URLs are passed through TWebUtil.unescape before reaching native code;
					// the prefix test ignores case.
					strLocation = TWebUtil.unescape(strLocation);
				}
				rc = ntvOpenURL(strLocation, bGoBack);	
			}
		}

		return rc;
	}
	native  boolean ntvBringToFront();
	native  int ntvGetDLLVersion();
	native  boolean ntvTInitialize(String strBuild, int compatibilityLevel, boolean allowHTTPS);
	native  boolean ntvTUninitialize();

	public TDllPlayer(WebUpdate applet, int compatibilityLevel) throws PlayerErrorException {
		m_applet = applet;
		// Load DLL if it has not been already loaded
		loadDll(applet);
		// The version check has to follow loading, since the version comes from the native library
		// itself.
		int dllVersion = this.ntvGetDLLVersion();
		if (dllVersion < MINIMAL_REQUIRED_DLL_VERSION) {
			String msg = "Incompatible Zentefen viewer extension version" + ": " +
									   dllVersion + ". " +
									   "You need version" + " " + MINIMAL_REQUIRED_DLL_VERSION + " " + 
									   "or higher.";
			throw new PlayerErrorException(msg);
		}
		// HTTPS is always passed as not allowed.
		this.ntvTInitialize(Long.toString(TWebUtil.getBuildNumber()), compatibilityLevel, false);	
	}

	public static String getLibName() {
		// With the current number this gives "TPlayer310000".
		return ("TPlayer3" + REQUIRED_DLL_NUMBER);
	}

	public void DebugOut(int level, String message) {
		TDebugOut.println(level, message);
	}

	/**
	 * Loads the native player library once.
	 *
	 * @param applet
	 * @throws PlayerErrorException
	 */
	static void loadDll(WebUpdate applet ) throws PlayerErrorException
	{
		// The static flag makes later constructions skip loading. It is set only after loadLibrary
		// succeeds, so a failed load is tried again next time.
		if(sm_bDllLoaded)
			return;
		
		String libName = getLibName();
		try{
			// When a security manager is installed, checkLink can raise SecurityException before
			// any load is attempted.
			if (System.getSecurityManager() != null) System.getSecurityManager().checkLink(libName);
			System.loadLibrary(libName);
			sm_bDllLoaded = true;
		} catch(SecurityException se) {
			String msg = "Zentefen viewer does not have permissions to load extension library:" + libName;
			// Both load failures become PlayerErrorException, the same type the constructor throws
			// for a version that is too old.
			throw new PlayerErrorException(msg);
		} catch(UnsatisfiedLinkError e) {
			String msg = "Zentefen viewer extension library" + " '" + libName + "' " + 
							"cannot be found.";
			throw new PlayerErrorException(msg);
		}
	}

	protected void finalize() throws Throwable {
		// Terminate can also be called directly to uninitialize the native side earlier.
		Terminate();
		super.finalize();
	}

	protected boolean Terminate() {
		return ntvTUninitialize ();
	}

	// bring the player window to the front
	boolean BringToFront() {
		return ntvBringToFront();
	}


}
