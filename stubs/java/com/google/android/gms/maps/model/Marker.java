// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap, as returned by addMarker and passed back to its click listener.
 */
public final class Marker {
}
