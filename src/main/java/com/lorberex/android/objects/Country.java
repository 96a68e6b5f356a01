package com.lorberex.android.objects;

import java.io.Serializable;

/**
 * Serializable country of the store locator: the server id used to ask for its cities, its ISO
 * code and its display name.
 */
public class Country implements Serializable {

	private static final long serialVersionUID = 2838712407531127452L;

	private String cry_id;
	private String iso;
	private String name;

	public String getCry_id() {
		return cry_id;
	}
	public void setCry_id(String cry_id) {
		this.cry_id = cry_id;
	}
	public void setIso(String iso) {
		this.iso = iso;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
