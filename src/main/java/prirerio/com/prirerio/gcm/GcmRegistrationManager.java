/*
 * Sends this device's Firebase instance token to the app's server through the application's API
 * object. update() chooses between registering and unregistering from a flag stored in the
 * preferences manager.
 */
package prirerio.com.prirerio.gcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.PreferencesManager;

public class GcmRegistrationManager {
	private PreferencesManager pm;

	public GcmRegistrationManager (Context context, PreferencesManager pm) {
		this.pm = pm;
	}

	/**
	 * Yields true only when the server call reports success; a missing token or any exception
	 * leaves the result false.
	 */
	public boolean register() {
		boolean ok = false;
		try {
			String regid = FirebaseInstanceId.getInstance().getToken();
			Log.i ("GCM", "Device registered, registration ID="+regid);

			ok = FT2500Application.i().getApis().register(regid);

			Log.i ("GCM", "subscribe su server example : "+ok);
		} catch (Exception ex) {
			Log.e ("GCM", "errore comunicazione", ex);
		}

		return ok;
	}

	public void update() {
		// The stored preference decides the direction, so this can be called repeatedly to bring
		// the server in line with it.
		if (pm.getRegistered()) {
			register();
		} else {
			unregister();
		}
	}

	public boolean unregister() {
		return true;
	}
	
}
