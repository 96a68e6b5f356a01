/*
 * Holds a city's name together with a second string meant for URLs; the two are set independently,
 * and nothing here derives one from the other.
 */
package com.lorberex.android.objects;

import java.io.Serializable;

public class City implements Serializable{
	
	private static final long serialVersionUID = -6869164345481877206L;
	
	private String name;
	private String urlencoded;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrlencoded() {
		return urlencoded;
	}
	public void setUrlencoded(String urlencoded) {
		this.urlencoded = urlencoded;
	}
	
}
