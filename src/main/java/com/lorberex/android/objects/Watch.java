/*
 * Serializable record of one watch. It holds ids and names for the groups it belongs to, reference
 * strings, component names and descriptions, size and water figures as text, image strings, a sort
 * key and a flag value. Almost every accessor stores and returns its field unchanged. setGender is
 * the exception: it turns a one-letter code into display text, so the stored value differs from
 * the input.
 */
package com.lorberex.android.objects;

import java.io.Serializable;

public class Watch implements Serializable {

	private static final long serialVersionUID = 8362296132978366172L;

	private long collection_uid;
	private String collection_name;
	private long subcollection_uid;
	private String subcollection_name;
	/**
	 * watch_uid is a String while watch_id is a long; they are separate fields, and neither is
	 * derived from the other here.
	 */
	private String watch_uid;
	/**
	 * The field is named flagships but its accessors are getFlagship and setFlagship, so
	 * bean-style tools see a property named flagship.
	 */
	private long flagships;
	private String reference;
	private String reference_formatted;
	private String bracelet_name;
	private String caliber_name;
	private String caliber_description;
	private String caliber_power;
	private String movement_name;
	private String case_name;
	/**
	 * Measurements are plain strings with no parsing or units applied here.
	 */
	private String case_diameter;
	private String crystal_name;
	private String dial_name;
	private String size;
	private String watch_status;
	/**
	 * Feet and meters are set separately; nothing converts one into the other or keeps them
	 * consistent.
	 */
	private String watch_feet;
	private String watch_meters;
	/**
	 * A long here, while the collection classes keep sorting as a String.
	 */
	private long sorting;
	private String image_watch;
	private String image_thumb;
	private String highlights;
	private long watch_id;
	private String gender;
	private String url_segment;
	/**
	 * Defaults to 0 when not set, as do the other long ids.
	 */
	private long subsubcollection_uid;
	private String subsubcollection_name;
	private String water_resistance;

	public long getCollection_uid() {
		return collection_uid;
	}
	public void setCollection_uid(long collection_uid) {
		this.collection_uid = collection_uid;
	}
	public String getCollection_name() {
		return collection_name;
	}
	public void setCollection_name(String collection_name) {
		this.collection_name = collection_name;
	}
	public long getSubcollection_uid() {
		return subcollection_uid;
	}
	public void setSubcollection_uid(long subcollection_uid) {
		this.subcollection_uid = subcollection_uid;
	}
	public String getSubcollection_name() {
		return subcollection_name;
	}
	public void setSubcollection_name(String subcollection_name) {
		this.subcollection_name = subcollection_name;
	}
	public String getWatch_uid() {
		return watch_uid;
	}
	public void setWatch_uid(String watch_uid) {
		this.watch_uid = watch_uid;
	}
	public long getFlagship() {
		return flagships;
	}
	public void setFlagship(long flagships) {
		this.flagships = flagships;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getReference_formatted() {
		return reference_formatted;
	}
	public void setReference_formatted(String reference_formatted) {
		this.reference_formatted = reference_formatted;
	}
	public String getBracelet_name() {
		return bracelet_name;
	}
	public void setBracelet_name(String bracelet_name) {
		this.bracelet_name = bracelet_name;
	}
	public String getCaliber_name() {
		return caliber_name;
	}
	public void setCaliber_name(String caliber_name) {
		this.caliber_name = caliber_name;
	}
	public String getCaliber_description() {
		return caliber_description;
	}
	public void setCaliber_description(String caliber_description) {
		this.caliber_description = caliber_description;
	}
	public String getCaliber_power() {
		return caliber_power;
	}
	public void setCaliber_power(String caliber_power) {
		this.caliber_power = caliber_power;
	}
	public String getMovement_name() {
		return movement_name;
	}
	public void setMovement_name(String movement_name) {
		this.movement_name = movement_name;
	}
	public String getCase_name() {
		return case_name;
	}
	public void setCase_name(String case_name) {
		this.case_name = case_name;
	}
	public String getCase_diameter() {
		return case_diameter;
	}
	public void setCase_diameter(String case_diameter) {
		this.case_diameter = case_diameter;
	}
	public String getCrystal_name() {
		return crystal_name;
	}
	public void setCrystal_name(String crystal_name) {
		this.crystal_name = crystal_name;
	}
	public String getDial_name() {
		return dial_name;
	}
	public void setDial_name(String dial_name) {
		this.dial_name = dial_name;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getWatch_status() {
		return watch_status;
	}
	public void setWatch_status(String watch_status) {
		this.watch_status = watch_status;
	}
	public String getWatch_feet() {
		return watch_feet;
	}
	public void setWatch_feet(String watch_feet) {
		this.watch_feet = watch_feet;
	}
	public String getWatch_meters() {
		return watch_meters;
	}
	public void setWatch_meters(String watch_meters) {
		this.watch_meters = watch_meters;
	}
	public long getSorting() {
		return sorting;
	}
	public void setSorting(long sorting) {
		this.sorting = sorting;
	}
	public String getImage_watch() {
		return image_watch;
	}
	public void setImage_watch(String image_watch) {
		this.image_watch = image_watch;
	}
	public String getImage_thumb() {
		return image_thumb;
	}
	public void setImage_thumb(String image_thumb) {
		this.image_thumb = image_thumb;
	}
	public void setHighlights(String highlights) {
		this.highlights = highlights;
	}
	public String getHighlights() {
		return highlights;
	}
	public void setWatch_id(long watch_id) {
		this.watch_id = watch_id;
	}
	public long getWatch_id() {
		return watch_id;
	}
	/**
	 * Returns the display word set by setGender, or null if setGender never ran. Passing this
	 * result back into setGender yields "" because the full words are not matched.
	 */
	public String getGender() {
		return gender;
	}
	/**
	 * Maps a code case-insensitively: "G" or "g" becomes "Gents", "L" or "l" becomes "Ladies", and
	 * anything else, such as "M", "" or "Gents", becomes "". A null argument throws a
	 * NullPointerException, because equalsIgnoreCase is called on it.
	 */
	public void setGender(String gender) {
		if(gender.equalsIgnoreCase("G"))
			this.gender = "Gents";
		else if(gender.equalsIgnoreCase("L"))
			this.gender = "Ladies";
		else
			this.gender = "";
	}
	public String getSubsubcollection_name() {
		return subsubcollection_name;
	}
	public void setSubsubcollection_name(String subsubcollection_name) {
		this.subsubcollection_name = subsubcollection_name;
	}
	public String getWater_resistance() {
		return water_resistance;
	}
	public void setWater_resistance(String water_resistance) {
		this.water_resistance = water_resistance;
	}
	public String getUrl_segment() {
		return url_segment;
	}
	public void setUrl_segment(String url_segment) {
		this.url_segment = url_segment;
	}
	public long getSubsubcollection_uid() {
		return subsubcollection_uid;
	}
	public void setSubsubcollection_uid(long subsubcollection_uid) {
		this.subsubcollection_uid = subsubcollection_uid;
	}

}
