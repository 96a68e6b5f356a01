/*
 * Turns a plist string into a list of News items using a pull parser keyed on the last key text. A
 * new News starts at each "newsid". Then "urlthumb", "date" and "title" fill it in, and it is
 * added to the list when "shorttext" arrives. Each entry therefore needs newsid first and
 * shorttext among the later keys. Parse or read errors stop silently and return the items
 * collected so far.
 */
package com.lorberex.android.parser;

import android.util.Log;

import com.lorberex.android.objects.News;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParsePlistNews {


	public ParsePlistNews(){
		
	}
	
	public ArrayList<News> parsePlist(String strXml){
		ArrayList<News> newsArrayList = new ArrayList<News>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader(strXml));
			
			int eventType = xpp.getEventType();
			
			
			Boolean keyStart = false;
			Boolean stringStart = false;
			String keyValue = "";
			News news = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					if(xpp.getName().equalsIgnoreCase("key")){
						keyStart = true;
					}
					// Integer tags count as value tags, so a newsid given as an integer element is
					// read.
					if(xpp.getName().equalsIgnoreCase("string") || xpp.getName().equalsIgnoreCase("integer")){
						stringStart = true;
					}
				}else if(eventType == XmlPullParser.END_TAG){
					if(xpp.getName().equalsIgnoreCase("key")){
						keyStart = false;
					}
					if(xpp.getName().equalsIgnoreCase("string") || xpp.getName().equalsIgnoreCase("integer")){
						stringStart = false;
					}
				}else if(eventType == XmlPullParser.TEXT){
					if(keyStart){
						keyValue = xpp.getText();
					}
					if(keyValue.equalsIgnoreCase("newsid") && stringStart){
						news = getNewNews();
						// Long.parseLong throws NumberFormatException on non-numeric text. Neither
						// catch clause handles it.
						news.setNewsId(Long.parseLong(xpp.getText()));
					}
					if(keyValue.equalsIgnoreCase("urlthumb") && stringStart){
						// The thumbnail URL is passed as one string, not added to a list.
						news.setNewsImages(xpp.getText());
					}
					if(keyValue.equalsIgnoreCase("date") && stringStart){
						// Only the text before the last 'T' is parsed, in the default locale. An
						// unparseable date, or one with no 'T', is logged and stored as null.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
						Date date = null;
						try {
							date = format.parse(xpp.getText().substring(0,xpp.getText().lastIndexOf('T')));
						} catch (ParseException | StringIndexOutOfBoundsException e) {
							Log.e("===DateParserError===", "FAIL TO PARSE DATE => "+xpp.getText());
						}
						news.setNewsDate(date);
					}
					if(keyValue.equalsIgnoreCase("title") && stringStart){
						news.setNewsTitle(xpp.getText());
					}
					if(keyValue.equalsIgnoreCase("shorttext") && stringStart){
						news.setNewsShortText(xpp.getText());
						// The list holds a reference to this object. Keys that appear after
						// shorttext in the same entry therefore still change the item already in
						// the list.
						newsArrayList.add(news);
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
		return newsArrayList;
	}
	
	/**
	 * Gives each newsid its own new News, so entries never share an object.
	 */
	private News getNewNews(){
		return new News();
	}

}
