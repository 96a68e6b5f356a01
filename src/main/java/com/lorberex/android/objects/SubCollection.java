/*
 * Serializable record holding two long ids, a name, a sorting string and two image strings.
 * Accessors store and return the fields unchanged, and toString gives just the name.
 */
package com.lorberex.android.objects;

import java.io.Serializable;

public class SubCollection implements Serializable{

	private static final long serialVersionUID = -4218648844404492908L;
	
	private long collection_uid;
	private long sub_collection_uid;
	private String name;
	/**
	 * Kept as text; compared as strings, "10" orders before "9", unlike the long sorting used in
	 * Watch.
	 */
	private String sorting;
	private String imageWatch;
	private String imageThumb;
	
	public long getCollection_uid() {
		return collection_uid;
	}
	public void setCollection_uid(long collection_uid) {
		this.collection_uid = collection_uid;
	}
	public long getSub_collection_uid() {
		return sub_collection_uid;
	}
	public void setSub_collection_uid(long sub_collection_uid) {
		this.sub_collection_uid = sub_collection_uid;
	}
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
	 * Widgets that label items with toString, such as an ArrayAdapter, show this name. The method
	 * returns null when no name has been set.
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
	
	/**
	 * Set and read separately from imageWatch; nothing here derives one from the other.
	 */
	public String getImageThumb() {
		return imageThumb;
	}
	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}

}
