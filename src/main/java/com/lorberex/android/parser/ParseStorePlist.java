/*
 * Converts a plist string into a list of Store objects with a pull parser, routing each string
 * value by the most recent key text. A new Store starts at "name". Images, opening days and times,
 * address, contact details and coordinates fill it, and it is added to the list at "longitude".
 * Keys that follow longitude, such as geocoding_precision, still update the object already stored.
 * Parse or read errors end the scan quietly and return the stores built so far.
 */
package com.lorberex.android.parser;

import com.lorberex.android.objects.Store;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseStorePlist {

	public ParseStorePlist() {

	}

	public ArrayList<Store> parsePlist(String strXml) {
		ArrayList<Store> storesArrayList = new ArrayList<Store>();
		// Day keys are matched with contains, which is exact and case-sensitive. This differs from
		// the other keys, which are compared ignoring case.
		ArrayList<String> dayList = new ArrayList<String>();
		dayList.add("Mon - Fri");
		dayList.add("Mon - Sun");
		dayList.add("Tue - Fri");
		dayList.add("Tue - Wed");
		dayList.add("Thu");
		dayList.add("Sat");
		dayList.add("Sun");
		dayList.add("Tue");
		dayList.add("Wed");
		dayList.add("Fri");
		dayList.add("Mon");

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(strXml));

			int eventType = xpp.getEventType();

			Boolean keyStart = false;
			Boolean stringStart = false;
			String keyValue = "";
			Store store = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("key")) {
						keyStart = true;
					}
					if (xpp.getName().equalsIgnoreCase("string")) {
						stringStart = true;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("key")) {
						keyStart = false;
					}
					if (xpp.getName().equalsIgnoreCase("string")) {
						stringStart = false;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (keyStart) {
						keyValue = xpp.getText();
					}

					if (keyValue.equalsIgnoreCase("name") && stringStart) {
						// Each "name" starts a new Store, so name must come before every other key
						// of its entry.
						store = getNewStore();
						// Only &amp; is decoded a second time here. Other entities left in the
						// text after parsing stay as they are.
						store.setStoreName(xpp.getText().replace("&amp;", "&"));
					}
					if (keyValue.equalsIgnoreCase("images") && stringStart) {
						// keyValue stays set until the next key, so several strings under one
						// "images" key each add an image.
						store.getStoreImages().add(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("fullimages") && stringStart) {
						store.getStoreFullImages().add(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("address") && stringStart) {
						// The postal code is taken as the second-to-last line. For example,
						// "A\nB\nC" splits into three lines and gives "B". A single-line address
						// sets no postal code.
						String[] addressLines = xpp.getText().split("\\n");
						store.setStoreAddress(xpp.getText());
						if (addressLines.length > 1) {
							store.setStorePostalCode(addressLines[addressLines.length - 2]);
						}
					}
					if (dayList.contains(keyValue) && stringStart) {
						// A day and its time are added together, so both lists stay index-aligned.
						store.getStoreOpeningDays().add(keyValue);
						store.getStoreOpeningTimes().add(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("phone") && stringStart) {
						store.setStorePhone(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("fax") && stringStart) {
						store.setStoreFax(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("email") && stringStart) {
						store.setStoreEmail(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("distance") && stringStart) {
						// Float.parseFloat throws NumberFormatException on non-numeric text, and
						// no handler here catches it.
						store.setStoreDistance(Float.parseFloat(xpp.getText()));
					}
					if (keyValue.equalsIgnoreCase("latitude") && stringStart) {
						store.setStoreLatitude(Float.parseFloat(xpp.getText()));
					}
					if (keyValue.equalsIgnoreCase("longitude") && stringStart) {
						store.setStoreLongitude(Float.parseFloat(xpp.getText()));
						storesArrayList.add(store);
					}
					if (keyValue.equalsIgnoreCase("geocoding_precision") && stringStart) {
						store.setStoreGeocodingPrecision(Integer.parseInt(xpp.getText()));
					}

				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
		return storesArrayList;
	}

	/**
	 * Creates the four lists up front so the appends in parsePlist never meet null.
	 */
	private Store getNewStore() {
		Store store = new Store();
		store.setStoreImages(new ArrayList<String>());
		store.setStoreOpeningDays(new ArrayList<String>());
		store.setStoreOpeningTimes(new ArrayList<String>());
		store.setStoreFullImages(new ArrayList<String>());
		return store;
	}

}
