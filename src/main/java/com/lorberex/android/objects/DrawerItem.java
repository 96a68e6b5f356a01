package com.lorberex.android.objects;

/**
 * One row of the navigation drawer: its label and the icons shown when the row is inactive and
 * when it is the active panel.
 */
public class DrawerItem {

	private String itemName;
	private int imgResID;
	private int imgResIDActive;

	public DrawerItem(String itemName, int imgResID, int imgResIDActive) {
		this.itemName = itemName;
		this.imgResID = imgResID;
		this.imgResIDActive = imgResIDActive;
	}

	public String getItemName() {
		return itemName;
	}

	public int getImgResID() {
		return imgResID;
	}

	public int getImgResIDActive() {
		return imgResIDActive;
	}
}
