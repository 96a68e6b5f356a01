/*
 * Stores one list cell's title, description, icon and time as map entries keyed by the names of
 * the Keys constants, with typed getters and setters over those entries. Each setter goes through
 * put(Keys, Object), so only those names become keys, and cells sort by title.
 */
package com.lorberex.android.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class CellObject extends HashMap<String, Object> implements Map<String, Object>, Comparable<CellObject>{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant's name is the map key, and its class is the type its getter casts to; put does
	 * not check values against it.
	 */
	public static enum Keys {
		title(String.class),
		description(String.class),
		descriptionIcon(Bitmap.class),
		descriptionTime(String.class);
		
		private final Class<?> clazz;
		
		private Keys(final Class<?> clazz) {
			this.clazz = clazz;
		}
		
		public Class<?> getKeyClass() {
			return clazz;
		}		
	}
	
	public CellObject() {
		
	}
	
	public CellObject(final String title) {
		this(title, "");
	}
	
	public CellObject(final String title, final String description) {
		this(title, description,null);
	}
	
	/**
	 * The initial capacity matches the four keys. The shorter constructors pass an empty
	 * description and a null icon, which still stores the icon key with a null value.
	 */
	public CellObject(final String title, final String description, final Bitmap descriptionIcon) {
		super(Keys.values().length);
		setTitle(title);
		setDescription(description);
		setDescriptionIcon(descriptionIcon);
	}
	
	public CellObject(final String title, final String description, final Bitmap descriptionIcon, final String descriptionTime) {
		super(Keys.values().length);
		setTitle(title);
		setDescription(description);
		setDescriptionIcon(descriptionIcon);
		setDescriptionTime(descriptionTime);
	}
	
	public String getTitle() {
		return (String) get(Keys.title.name());
	}
	
	public void setTitle(final String title) {
		put(Keys.title.name(), title);
	}
	
	public String getDescription() {
		return (String) get(Keys.description.name());
	}
	
	public void setDescription(final String description) {
		put(Keys.description.name(), description);
	}
	
	public String getDescriptionTime() {
		return (String) get(Keys.descriptionTime.name());
	}
	
	public void setDescriptionTime(final String descriptionTime) {
		put(Keys.descriptionTime.name(), descriptionTime);
	}
	
	public Bitmap getDescriptionIcon() {
		return (Bitmap) get(Keys.descriptionIcon.name());
	}
	
	public void setDescriptionIcon(final Bitmap descriptionIcon) {
		put(Keys.descriptionIcon.name(), descriptionIcon);
	}
	
	@Override
	public Object put(final String key, final Object object) {
		// valueOf throws IllegalArgumentException for a name outside Keys and NullPointerException
		// for null, so no other string key is stored through this method.
		Keys foundKey = Keys.valueOf(key);
		return put(foundKey, object);
	}
	
	public Object put(final Keys key, final Object object) {
		return key == null ? null : super.put(key.name(), object);
	}
	
	public Object get(Keys key) {
		return super.get(key.name());
	}

	@Override
	public int compareTo(CellObject another) {
		// A null title on either side, as after the no-argument constructor, throws
		// NullPointerException; otherwise the order is String's case-sensitive order.
		return getTitle().compareTo(another.getTitle());
	}
}
