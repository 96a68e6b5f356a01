// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
package com.google.android.gms.maps.model;

/**
 * Where a marker goes and what it looks like, given to GoogleMap.addMarker.
 */
public final class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
