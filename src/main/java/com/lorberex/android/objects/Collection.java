/*
 * Bean for one collection: uid, name, image and sorting. It is Serializable so it can travel as a
 * whole, and only uid and name have getters.
 */
package com.lorberex.android.objects;

import java.io.Serializable;

/**
 * Serializable top-level collection as read from the collections table.
 */
public class Collection implements Serializable {

	/**
	 * Set explicitly so the serialized form does not depend on the default ID the compiler would
	 * compute.
	 */
	private static final long serialVersionUID = 3051872264391736541L;

	private long uid;
	private String name;
	private String image;
	private String sorting;

	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setSorting(String sorting) {
		this.sorting = sorting;
	}

}
