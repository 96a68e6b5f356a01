package com.lorberex.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the enabled location providers (GPS, network) for one fix and hands it to a LocationResult.
 * The result is called back once per request, later and on the main thread: with the first fix
 * that arrives, or with null when none comes within LOCATION_TIMEOUT. Every call of getLocation
 * starts its own request, so the same instance can be used again.
 */
public class GpsManager {

	/**
	 * How long a request waits for a fix before it reports null, in milliseconds.
	 */
	private static final long LOCATION_TIMEOUT = 20000;

	/**
	 * Callback of a location request; the location is null when no fix came in time.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/**
	 * Starts a request on every enabled provider. Returns false, and calls nothing back, when
	 * neither GPS nor network location is enabled.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = new ArrayList<String>();
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		if (providers.isEmpty()) {
			return false;
		}

		new SingleFixRequest(locationManager, result).start(providers);
		return true;
	}

	/**
	 * One request: listens on the given providers until the first fix or the timeout, whichever
	 * comes first, then stops listening and answers. Fixes and the timeout are both delivered
	 * through the main looper, so the answer never comes before getLocation has returned.
	 */
	private static class SingleFixRequest implements LocationListener, Runnable {

		private final LocationManager locationManager;
		private final LocationResult result;
		private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
		private boolean answered = false;

		SingleFixRequest(LocationManager locationManager, LocationResult result) {
			this.locationManager = locationManager;
			this.result = result;
		}

		void start(List<String> providers) {
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			}
			timeoutHandler.postDelayed(this, LOCATION_TIMEOUT);
		}

		// The timeout ran out before any fix
		@Override
		public void run() {
			answer(null);
		}

		@Override
		public void onLocationChanged(Location location) {
			answer(location);
		}

		/**
		 * A fix already queued from the other provider may still arrive after removeUpdates, so
		 * only the first answer is passed on.
		 */
		private void answer(Location location) {
			if (answered) {
				return;
			}
			answered = true;
			locationManager.removeUpdates(this);
			timeoutHandler.removeCallbacks(this);
			result.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
