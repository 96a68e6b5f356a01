// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * Centres the camera on latLng at the given zoom level (0 shows the whole world in 256 pixels,
	 * each level doubles that).
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, 0, 0);
	}

	/**
	 * Moves the camera by pixels, the way View.scrollBy does: a positive y moves it down, so the
	 * map content goes up on screen.
	 */
	public static CameraUpdate scrollBy(float xPixel, float yPixel) {
		return new CameraUpdate(null, 0, xPixel, yPixel);
	}
}
