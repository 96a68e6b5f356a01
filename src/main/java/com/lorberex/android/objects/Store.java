/*
 * Serializable record of one store: name and address parts, contact strings, opening days and
 * times, seven Boolean kinds, two image lists, coordinates, a distance and an int precision. Each
 * setter overwrites one field and each getter returns it as stored, with no checks. The class
 * therefore keeps no rule linking days to times, latitude to longitude, or coordinates to
 * distance.
 */
package com.lorberex.android.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Store implements Serializable {

	private static final long serialVersionUID = 7306065757466096859L;

	private String storeName;
	private String storeAddress;
	private String storePostalCode;
	/**
	 * Days and times are two separate lists; any pairing of entry i in one with entry i in the
	 * other depends entirely on whoever fills them.
	 */
	private ArrayList<String> storeOpeningDays;
	private ArrayList<String> storeOpeningTimes;
	private String storePhone;
	private String storeFax;
	private String storeEmail;
	/**
	 * These flags are Boolean objects, not boolean, so each is null until set; using an unset one
	 * in an if condition unboxes null and throws a NullPointerException.
	 */
	private Boolean storeIsBoutique;
	private Boolean storeIsRetailer;
	private Boolean storeIsCustomerService;
	private Boolean storeIsWatchReseller;
	private Boolean storeIsLeatherReseller;
	private Boolean storeIsJewelryReseller;
	private Boolean storeIsFragranceReseller;
	/**
	 * Both image lists are stored and returned by reference, and each is null until its setter is
	 * called.
	 */
	private ArrayList<String> storeImages;
	private ArrayList<String> storeFullImages;
	/**
	 * A float keeps about seven significant digits; a latitude near 46 is held in steps of about
	 * 0.0000038 degrees, roughly five decimal places.
	 */
	private float storeLatitude;
	private float storeLongitude;
	/**
	 * Only stored, never computed from the coordinates here; it stays 0.0 until setStoreDistance
	 * is called.
	 */
	private float storeDistance;
	/**
	 * The class gives this number no range or meaning of its own, and it defaults to 0.
	 */
	private int storeGeocodingPrecision;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public ArrayList<String> getStoreImages() {
		return storeImages;
	}

	public void setStoreImages(ArrayList<String> storeImages) {
		this.storeImages = storeImages;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public ArrayList<String> getStoreOpeningDays() {
		return storeOpeningDays;
	}

	public void setStoreOpeningDays(ArrayList<String> storeOpeningDays) {
		this.storeOpeningDays = storeOpeningDays;
	}

	public ArrayList<String> getStoreOpeningTimes() {
		return storeOpeningTimes;
	}

	public void setStoreOpeningTimes(ArrayList<String> storeOpeningTimes) {
		this.storeOpeningTimes = storeOpeningTimes;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public String getStoreFax() {
		return storeFax;
	}

	public void setStoreFax(String storeFax) {
		this.storeFax = storeFax;
	}

	public String getStoreEmail() {
		return storeEmail;
	}

	public void setStoreEmail(String storeEmail) {
		this.storeEmail = storeEmail;
	}

	/**
	 * May return null, not false, for a store whose flag was never set.
	 */
	public Boolean getStoreIsBoutique() {
		return storeIsBoutique;
	}

	public void setStoreIsBoutique(Boolean storeIsBoutique) {
		this.storeIsBoutique = storeIsBoutique;
	}

	public Boolean getStoreIsRetailer() {
		return storeIsRetailer;
	}

	public void setStoreIsRetailer(Boolean storeIsRetailer) {
		this.storeIsRetailer = storeIsRetailer;
	}

	public Boolean getStoreIsCustomerService() {
		return storeIsCustomerService;
	}

	public void setStoreIsCustomerService(Boolean storeIsCustomerService) {
		this.storeIsCustomerService = storeIsCustomerService;
	}

	public Boolean getStoreIsWatchReseller() {
		return storeIsWatchReseller;
	}

	public void setStoreIsWatchReseller(Boolean storeIsWatchReseller) {
		this.storeIsWatchReseller = storeIsWatchReseller;
	}

	public Boolean getStoreIsLeatherReseller() {
		return storeIsLeatherReseller;
	}

	public void setStoreIsLeatherReseller(Boolean storeIsLeatherReseller) {
		this.storeIsLeatherReseller = storeIsLeatherReseller;
	}

	public Boolean getStoreIsJewelryReseller() {
		return storeIsJewelryReseller;
	}

	public void setStoreIsJewelryReseller(Boolean storeIsJewelryReseller) {
		this.storeIsJewelryReseller = storeIsJewelryReseller;
	}

	public Boolean getStoreIsFragranceReseller() {
		return storeIsFragranceReseller;
	}

	public void setStoreIsFragranceReseller(Boolean storeIsFragranceReseller) {
		this.storeIsFragranceReseller = storeIsFragranceReseller;
	}

	public float getStoreDistance() {
		return storeDistance;
	}

	public void setStoreDistance(float storeDistance) {
		this.storeDistance = storeDistance;
	}

	public float getStoreLatitude() {
		return storeLatitude;
	}

	public void setStoreLatitude(float storeLatitude) {
		this.storeLatitude = storeLatitude;
	}

	public float getStoreLongitude() {
		return storeLongitude;
	}

	public void setStoreLongitude(float storeLongitude) {
		this.storeLongitude = storeLongitude;
	}

	public int getStoreGeocodingPrecision() {
		return storeGeocodingPrecision;
	}

	public void setStoreGeocodingPrecision(int storeGeocodingPrecision) {
		this.storeGeocodingPrecision = storeGeocodingPrecision;
	}


	public ArrayList<String> getStoreFullImages() {
		return storeFullImages;
	}

	public void setStoreFullImages(ArrayList<String> storeFullImages) {
		this.storeFullImages = storeFullImages;
	}

	public String getStorePostalCode() {
		return storePostalCode;
	}

	public void setStorePostalCode(String storePostalCode) {
		this.storePostalCode = storePostalCode;
	}

}
