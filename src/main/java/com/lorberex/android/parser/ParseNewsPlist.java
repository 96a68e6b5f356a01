/*
 * Builds a single NewsDetails from a plist string with a pull parser, picking fields by key name
 * rather than by position. Values may sit in either string or integer elements. Scalar keys are
 * overwritten if they repeat, while urlthumb, urlnormal and caption append to lists. The three
 * lists line up only if every image entry supplies all three keys. A parse or read error stops the
 * loop silently and returns whatever fields were already set.
 */
package com.lorberex.android.parser;

import android.util.Log;

import com.lorberex.android.objects.NewsDetails;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseNewsPlist {

	public ParseNewsPlist() {
		
	}
	
	public NewsDetails parsePlist(String strXml) {
		NewsDetails newsDetails = new NewsDetails();
		newsDetails.setNewsImages(new ArrayList<String>());
		newsDetails.setNewsThumbImages(new ArrayList<String>());
		newsDetails.setNewsImagesComment(new ArrayList<String>());

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(strXml));

			int eventType = xpp.getEventType();

			// keyValue carries across dict boundaries, so each value is credited to the last key
			// seen anywhere before it.
			Boolean keyStart = false;
			Boolean stringStart = false;
			String keyValue = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("key")) {
						keyStart = true;
					}
					// Integer elements count as values here, so newsid, previousid and nextid can
					// come in integer tags.
					if (xpp.getName().equalsIgnoreCase("string") || xpp.getName().equalsIgnoreCase("integer")) {
						stringStart = true;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("key")) {
						keyStart = false;
					}
					if (xpp.getName().equalsIgnoreCase("string") || xpp.getName().equalsIgnoreCase("integer")) {
						stringStart = false;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (keyStart) {
						keyValue = xpp.getText();
					}
					if (keyValue.equalsIgnoreCase("newsid") && stringStart) {
						// newsid is parsed as a long and the previous and next ids as ints.
						// NumberFormatException is not among the caught exceptions, so bad numeric
						// text escapes the method.
						newsDetails.setNewsId(Long.parseLong(xpp.getText()));
					}
					if (keyValue.equalsIgnoreCase("date") && stringStart) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						Date date = null;
						try {
							// Only the text before the last 'T' is parsed, using the default
							// locale. An unparseable date, or one with no 'T', is logged and stored
							// as null.
							date = format.parse(xpp.getText().substring(0,xpp.getText().lastIndexOf('T')));
						} catch (ParseException | StringIndexOutOfBoundsException e) {
							Log.e("===DateParserError===", "FAIL TO PARSE DATE => " + xpp.getText());
						}
						newsDetails.setNewsDate(date);
					}
					if (keyValue.equalsIgnoreCase("previousid") && stringStart) {
						newsDetails.setNewsPreviousId(Integer.parseInt(xpp.getText()));
					}
					if (keyValue.equalsIgnoreCase("nextid") && stringStart) {
						newsDetails.setNewsNextId(Integer.parseInt(xpp.getText()));
					}
					if (keyValue.equalsIgnoreCase("title") && stringStart) {
						newsDetails.setNewsTitle(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("shorttext") && stringStart) {
						// next() already decodes XML entities once. These replaces undo a second
						// level of escaping: source "&amp;quot;" arrives as "&quot;" and becomes
						// '"'. &quot; is replaced before &amp;, so "&amp;quot;" here ends up as
						// "&quot;", not '"'.
						String shorttext = xpp.getText().replace("&quot;", "\"").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
						newsDetails.setNewsShortText(shorttext);
					}
					if (keyValue.equalsIgnoreCase("fulltext") && stringStart) {
						// Applies the same entity replacements as the short text. It also turns
						// each newline into "<br/>", so the full text can be shown as HTML, while
						// the short text keeps its newlines.
						String fulltext = xpp.getText().replace("&quot;", "\"").replace("&amp;", "&").replace("&lt;","<").replace("&gt;", ">").replace("\n", "<br/>");
						newsDetails.setNewsFullText(fulltext);
					}
					if (keyValue.equalsIgnoreCase("urlthumb") && stringStart) {
						// The three image lists are created before parsing, so adding to them
						// never meets null.
						newsDetails.getNewsThumbImages().add(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("urlnormal") && stringStart) {
						newsDetails.getNewsImages().add(xpp.getText());
					}
					if (keyValue.equalsIgnoreCase("caption") && stringStart) {
						// Captions get the same decoding and newline-to-"<br/>" conversion as the
						// full text.
						String captiontext = xpp.getText().replace("&quot;", "\"").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("\n", "<br/>");
						newsDetails.getNewsImagesComment().add(captiontext);
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {

		} catch (IOException e) {

		}
		return newsDetails;
	}

}
