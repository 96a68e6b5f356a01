/*
 * Converts a plist XML string into a list of Country objects with a pull parser, matching string
 * values to the most recent key text. A Country is created at "cry_id", then receives "iso", and
 * is added to the list when "name" arrives. Each entry must therefore list its keys in that order.
 * Parse or read errors end the loop silently and return the countries gathered so far.
 */
package com.lorberex.android.parser;

import com.lorberex.android.objects.Country;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseCountriesPlist {

	public ParseCountriesPlist() {

	}

	public ArrayList<Country> parsePlist(String strXml) {
		ArrayList<Country> countryArrayList = new ArrayList<Country>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader(strXml));
			
			int eventType = xpp.getEventType();
			
			// These flags mark whether the parser is inside a key or a string element, so each
			// TEXT event is routed by where it sits.
			Boolean keyStart = false;
			Boolean stringStart = false;
			String keyValue = "";
			Country country = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					if(xpp.getName().equalsIgnoreCase("key")){
						keyStart = true;
					}
					if(xpp.getName().equalsIgnoreCase("string")){
						stringStart = true;
					}
				}else if(eventType == XmlPullParser.END_TAG){
					if(xpp.getName().equalsIgnoreCase("key")){
						keyStart = false;
					}
					if(xpp.getName().equalsIgnoreCase("string")){
						stringStart = false;
					}
				}else if(eventType == XmlPullParser.TEXT){
					if(keyStart){
						keyValue = xpp.getText();
					}
					// Key text and tag names are compared ignoring case, so "CRY_ID" or "Name"
					// match as well.
					if(keyValue.equalsIgnoreCase("cry_id") && stringStart){
						country = new Country();
						country.setCry_id(xpp.getText());
					}
					if(keyValue.equalsIgnoreCase("iso") && stringStart){
						country.setIso(xpp.getText());
					}
					if(keyValue.equalsIgnoreCase("name") && stringStart){
						country.setName(xpp.getText());
						// keyValue stays set until the next key, so a second string under the same
						// "name" key adds the same Country object again.
						countryArrayList.add(country);
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
		return countryArrayList;
	}

}
