/*
 * Plain holder for one video's id, name, time, type, image, link and order. Values go in through
 * setters, and the class declares no getters to read them back.
 */
package com.lorberex.android.objects;

/**
 * A row of the omega_video table.
 */
public class OmegaVideo {

	private int id;
	private String name;
	private String time;
	private String type;
	private String image;
	private String link;
	private int order;

	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setOrder(int order) {
		this.order = order;
	}

}
