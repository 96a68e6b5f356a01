/*
 * Builds one NewsDetails from a plist string with a full DOM parse, reading values by position
 * instead of by key. In the first dict element, the first four string elements give date, title,
 * short text and full text. Its first three integer elements give id, previous id and next id.
 * Each later dict adds its first three strings to the thumbnail, image and comment lists.
 * XMLfromString produces the Document, and getValue with getElementValue reads each element's
 * text. The three lists are created empty before parsing so later dicts can append to them.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParseNewsDetailsPlist {

	public ParseNewsDetailsPlist() {

	}

	public NewsDetails parsePlist(String strXml) {
		NewsDetails newsDetails = new NewsDetails();
		newsDetails.setNewsThumbImages(new ArrayList<String>());
		newsDetails.setNewsImages(new ArrayList<String>());
		newsDetails.setNewsImagesComment(new ArrayList<String>());

		Document doc = XMLfromString(strXml);
		// Text that is not well-formed XML gives the empty details.
		if (doc == null) {
			return newsDetails;
		}
		// Matching dict elements come back in document order, including nested ones. Because
		// getElementsByTagName searches all descendants, strings and integers in dicts nested
		// inside the first dict also count toward its positions.
		NodeList nodes_array = doc.getElementsByTagName("dict");
		for (int i = 0; i < nodes_array.getLength(); i++) {
			if (i == 0) {
				Node nNode = nodes_array.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) nodes_array.item(i);
					NodeList nodeString = e
							.getElementsByTagName("string");
					NodeList nodeInteger = e
							.getElementsByTagName("integer");
					// String elements past the fourth are read but not stored.
					for (int j = 0; j < nodeString.getLength(); j++) {
						Element eleString = (Element) nodeString.item(j);
						if (eleString != null) {
							String strValue = getValue(eleString, "string");
							if (j == 0) {
								// Only the part before the last 'T' is parsed as yyyy-MM-dd. On a
								// parse failure, or with no 'T', the error is logged and the date
								// is stored as null.
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd");
								Date date = null;
								try {
									date = format.parse(strValue.substring(0,
											strValue.lastIndexOf('T')));
								} catch (ParseException | StringIndexOutOfBoundsException e1) {
									Log.e("===DateParserError===",
											"FAIL TO PARSE DATE => " + strValue);
								}
								newsDetails.setNewsDate(date);
							} else if (j == 1) {
								newsDetails.setNewsTitle(strValue);
							} else if (j == 2) {
								newsDetails.setNewsShortText(strValue);
							} else if (j == 3) {
								newsDetails.setNewsFullText(strValue);
							}
						}
					}
					for (int j = 0; j < nodeInteger.getLength(); j++) {
						Element eleString = (Element) nodeInteger.item(j);
						if (eleString != null) {
							String strValue = getValue(eleString, "integer");
							if (j == 0) {
								// Integer.parseInt throws NumberFormatException on empty or
								// non-numeric text. No handler here catches it, so the exception
								// leaves parsePlist.
								newsDetails.setNewsId(Integer
										.parseInt(strValue));
							} else if (j == 1) {
								newsDetails.setNewsPreviousId(Integer
										.parseInt(strValue));
							} else if (j == 2) {
								newsDetails.setNewsNextId(Integer
										.parseInt(strValue));
							}
						}
					}
				}
			} else {
				Node nNode = nodes_array.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) nodes_array.item(i);
					NodeList nodeString = e
							.getElementsByTagName("string");
					for (int j = 0; j < nodeString.getLength(); j++) {
						Element eleString = (Element) nodeString.item(j);
						if (eleString != null) {
							String strValue = getValue(eleString, "string");
							if (j == 0) {
								// Each later dict adds at most one item to each list. The three
								// lists stay index-aligned only when every such dict has at least
								// three strings.
								newsDetails.getNewsThumbImages().add(strValue);
							} else if (j == 1) {
								newsDetails.getNewsImages().add(strValue);
							} else if (j == 2) {
								newsDetails.getNewsImagesComment().add(
										strValue);
							}
						}
					}
				}
			}
		}
		return newsDetails;
	}

	private Document XMLfromString(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Turn off external entity and DTD loading where the parser supports these features
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// The first unsupported feature throws, which skips any setFeature calls after it in
			// this block. Parsing still goes ahead.
			System.out.println("XML parser feature not supported: " + e.getMessage());
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// The XML is supplied as characters, so no byte decoding takes place.
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (ParserConfigurationException e) {
			System.out.println("XML parse error: " + e.getMessage());
		} catch (SAXException e) {
			System.out.println("Wrong XML file structure: " + e.getMessage());
		} catch (IOException e) {
			System.out.println("I/O exeption: " + e.getMessage());
		}

		// Null whenever building or parsing failed. The caller checks for null before walking the
		// tree.
		return doc;
	}

	/**
	 * Returns the value of the first direct Text child only. CDATA sections and nested elements
	 * are skipped. It returns "" for a null node or one with no text child.
	 */
	private String getElementValue(Node elem) {
		if (elem != null && elem.hasChildNodes()) {
			for (Node child = elem.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE) {
					return child.getNodeValue();
				}
			}
		}
		return "";
	}

	/**
	 * Returns the text of item when it is named str, else of the first descendant named str under
	 * item, or "" when there is none.
	 */
	private String getValue(Element item, String str) {
		return getElementValue(item.getTagName().equals(str) ? item : item.getElementsByTagName(str).item(0));
	}

}
