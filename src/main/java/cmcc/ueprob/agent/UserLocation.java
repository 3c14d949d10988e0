/*
 * Returns the last known fix from the first enabled provider that has one, or null when none has a
 * fix or permission is missing.
 */
package cmcc.ueprob.agent;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location of any provider, or null.
 */
class UserLocation {
	private final LocationManager manager;

	UserLocation(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	Location GetLocation() {
		try {
			// Providers are tried in the order the manager lists them, so the result is the first
			// non-null fix, not the newest.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					return location;
			}
		} catch (SecurityException e) {
			// Without location permission the loop stops and the method returns null instead of
			// throwing.
			Utilities.Log_Exception("UserLocation: no permission", e);
		}
		return null;
	}
}
