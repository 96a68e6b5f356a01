/*
 * Turns a plist XML string into a list of City objects by streaming it with a pull parser and
 * remembering the last key text it read. A City is created when string text follows the key
 * "name". It is appended to the list when string text follows "urlencoded", so each entry needs
 * its name before its urlencoded value. Malformed XML or a read error ends the scan quietly, and
 * the cities collected up to that point are returned.
 */
package com.lorberex.android.parser;

import com.lorberex.android.objects.City;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseCitiesPlist {

	public ParseCitiesPlist() {

	}

	public ArrayList<City> parsePlist(String strXml) {
		ArrayList<City> citiesArrayList = new ArrayList<City>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader(strXml));
			
			int eventType = xpp.getEventType();
			
			// Each flag is true only between the opening and closing tag of its element, so a TEXT
			// event can tell whether it is key text or value text.
			Boolean keyStart = false;
			Boolean stringStart = false;
			// Starts as "" rather than null so equalsIgnoreCase can be called before the first key
			// is seen.
			String keyValue = "";
			City city = null;
			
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
					// Whitespace between tags also arrives as TEXT, but it is ignored because
					// stringStart is false there.
					if(keyValue.equalsIgnoreCase("name") && stringStart){
						city = new City();
						city.setName(xpp.getText());
					}
					if(keyValue.equalsIgnoreCase("urlencoded") && stringStart){
						city.setUrlencoded(xpp.getText());
						citiesArrayList.add(city);
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
		return citiesArrayList;
	}
}
