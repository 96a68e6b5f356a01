// Stand-in for the Google Maps library, which can't be had here: no registry serves it.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * The stand-in's factories need no set-up, so there is nothing to do here.
	 */
	public static void initialize(Context context) {
	}
}
