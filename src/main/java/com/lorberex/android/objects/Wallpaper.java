package com.lorberex.android.objects;

/**
 * A bundled wallpaper: the name of its drawable and the reference of the watch it shows.
 */
public class Wallpaper {

	private String name;
	private String watchReference;

	/**
	 * The second argument is a description that nothing reads, so it is not kept.
	 */
	public Wallpaper(String name, String description, String watchReference) {
		this.name = name;
		this.watchReference = watchReference;
	}

	public String getName() {
		return name;
	}

	public String getWatchReference() {
		return watchReference;
	}

}
