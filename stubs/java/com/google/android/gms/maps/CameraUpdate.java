// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move made by CameraUpdateFactory: either to a point and zoom level, or (target null) a
 * scroll by a number of pixels.
 */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;
	final float xPixel;
	final float yPixel;

	CameraUpdate(LatLng target, float zoom, float xPixel, float yPixel) {
		this.target = target;
		this.zoom = zoom;
		this.xPixel = xPixel;
		this.yPixel = yPixel;
	}
}
