/*
 * Serializable record with its own long id, a second long id, a name, a sorting string and two
 * image strings. It behaves like SubCollection: plain setters and getters, with toString returning
 * the name.
 */
package com.lorberex.android.objects;

import java.io.Serializable;

public class SubSubCollection implements Serializable {

	private static final long serialVersionUID = 6693878880745240118L;

	/**
	 * Both ids are 0 until set, so an unset id cannot be told apart from an id of 0.
	 */
	private long sub_sub_collection_uid;
	private long sub_collection_uid;
	private String name;
	/**
	 * Held as a string, so a text comparison puts "10" before "9".
	 */
	private String sorting;
	private String imageWatch;
	private String imageThumb;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSorting() {
		return sorting;
	}
	public void setSorting(String sorting) {
		this.sorting = sorting;
	}

	/**
	 * The displayed label comes from this method, so a list of these shows names. It yields null
	 * if setName was never called.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getImageWatch() {
		return imageWatch;
	}
	public void setImageWatch(String imageWatch) {
		this.imageWatch = imageWatch;
	}

	public String getImageThumb() {
		return imageThumb;
	}
	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}

	public long getSub_sub_collection_uid() {
		return sub_sub_collection_uid;
	}
	public void setSub_sub_collection_uid(long sub_sub_collection_uid) {
		this.sub_sub_collection_uid = sub_sub_collection_uid;
	}

	public long getSub_collection_uid() {
		return sub_collection_uid;
	}
	public void setSub_collection_uid(long sub_collection_uid) {
		this.sub_collection_uid = sub_collection_uid;
	}
}
