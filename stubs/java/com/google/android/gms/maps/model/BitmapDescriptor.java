// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
package com.google.android.gms.maps.model;

/**
 * The image a marker is drawn with: a drawable resource of the app.
 */
public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
