// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
// Only the type of the old (v1) add-on is named by the app; no instance is ever made.
package com.google.android.maps;

/**
 * A point of the old map add-on; the app only declares fields of this type.
 */
public class GeoPoint {
}
