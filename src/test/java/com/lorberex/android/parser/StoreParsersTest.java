/*
 * Checks that ParseStorePlist, ParseCountriesPlist and ParseCitiesPlist turn a plist string into a
 * list of Store, Country or City objects. Each test builds its input from HEAD, one dict per
 * entry, and usually TAIL, then compares the parsed fields. An entry reaches the list only once
 * its last expected key is read: longitude for stores, name for countries, urlencoded for cities.
 * Key names match whatever their letter case. Input that breaks off or is malformed still yields
 * the entries completed before the fault.
 */
package com.lorberex.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorberex.android.objects.City;
import com.lorberex.android.objects.Country;
import com.lorberex.android.objects.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plists of the store locator as the app reads them: line breaks already removed, multi-line
 * text already turned into real line breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreParsersTest {

	/**
	 * HEAD opens the plist and its outer array and TAIL closes them, so a test that leaves out
	 * TAIL feeds the parser a document cut short.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>";
	private static final String TAIL = "</array></plist>";

	@Test
	public void storesStartAtTheNameAndAreListedAtTheLongitude() {
		// The first dict fills every store field. The XML layer turns "&amp;amp;" into "&amp;",
		// and the expected "Martin & Fils" shows the parser unescapes it once more. "PHONE" in
		// capitals is still read as the phone key.
		List<Store> stores = new ParseStorePlist().parsePlist(HEAD
				+ "<dict><key>name</key><string>Martin &amp;amp; Fils</string>"
				+ "<key>address</key><string>3 place Bellecour\n69002 Lyon\nFrance</string>"
				+ "<key>images</key><array><string>http://host/1_s.png</string><string>http://host/2_s.png</string></array>"
				+ "<key>fullimages</key><array><string>http://host/1_l.png</string><string>http://host/2_l.png</string></array>"
				+ "<key>opening</key><dict><key>Tue - Fri</key><string>10:00 - 12:00</string><key>mon</key><string>09:00 - 10:00</string>"
				+ "<key>Tue - Fri</key><string>14:00 - 19:00</string><key>Sat</key><string>10:00 - 18:00</string></dict>"
				+ "<key>PHONE</key><string>+33 4 78 00 00 60</string><key>distance</key><string>112.83</string>"
				+ "<key>latitude</key><string>45.7578</string><key>longitude</key><string>4.8320</string>"
				+ "<key>geocoding_precision</key><string>7</string></dict>"
				+ "<dict><key>name</key><string>Unplaced</string><key>address</key><string>Nowhere</string>"
				+ "<key>latitude</key><string>1.5</string></dict>"
				+ "<dict><key>name</key><string>Kiosk</string><key>address</key><string>Station</string>"
				+ "<key>longitude</key><string>-0.1448</string></dict>"
				+ TAIL);

		// Three dicts give two stores: "Unplaced" has a latitude but no longitude, so it is never
		// listed.
		assertEquals(2, stores.size());
		Store store = stores.get(0);
		assertEquals("Martin & Fils", store.getStoreName());
		assertEquals("3 place Bellecour\n69002 Lyon\nFrance", store.getStoreAddress());
		// The postal code is the address's second line: "3 place Bellecour\n69002 Lyon\nFrance"
		// gives "69002 Lyon".
		assertEquals("69002 Lyon", store.getStorePostalCode());
		assertEquals(Arrays.asList("http://host/1_s.png", "http://host/2_s.png"), store.getStoreImages());
		assertEquals(Arrays.asList("http://host/1_l.png", "http://host/2_l.png"), store.getStoreFullImages());
		// Repeated keys are kept in order, so "Tue - Fri" appears twice with its two time ranges.
		// The "mon" entry is expected in neither list.
		assertEquals(Arrays.asList("Tue - Fri", "Tue - Fri", "Sat"), store.getStoreOpeningDays());
		assertEquals(Arrays.asList("10:00 - 12:00", "14:00 - 19:00", "10:00 - 18:00"), store.getStoreOpeningTimes());
		assertEquals("+33 4 78 00 00 60", store.getStorePhone());
		// Keys absent from the dict leave the string fields null.
		assertNull(store.getStoreFax());
		assertNull(store.getStoreEmail());
		// The string values are parsed as floats, and a delta of 0 requires the exact float:
		// "112.83" gives 112.83f and "4.8320" gives 4.832f.
		assertEquals(112.83f, store.getStoreDistance(), 0f);
		assertEquals(45.7578f, store.getStoreLatitude(), 0f);
		assertEquals(4.832f, store.getStoreLongitude(), 0f);
		assertEquals(7, store.getStoreGeocodingPrecision());

		// The kiosk shows the defaults for a store listed with only name, address and longitude.
		Store kiosk = stores.get(1);
		assertEquals("Kiosk", kiosk.getStoreName());
		// A one-line address such as "Station" has no second line, so the postal code is null.
		assertNull(kiosk.getStorePostalCode());
		// Missing arrays give empty lists rather than null, and a missing geocoding_precision
		// gives 0.
		assertEquals(0, kiosk.getStoreImages().size());
		assertEquals(0, kiosk.getStoreOpeningDays().size());
		assertEquals(0, kiosk.getStoreGeocodingPrecision());
	}

	@Test
	public void brokenPlistsGiveWhatWasReadBeforeTheFault() {
		// The second dict closes "<key>longitude" with "</string>", which breaks the XML before
		// that store's longitude is read.
		List<Store> stores = new ParseStorePlist().parsePlist(HEAD
				+ "<dict><key>name</key><string>Paris Place Vendome</string><key>longitude</key><string>2.3294</string></dict>"
				+ "<dict><key>name</key><string>Broken</string><key>longitude</string>");
		assertEquals(1, stores.size());
		assertEquals("Paris Place Vendome", stores.get(0).getStoreName());

		// No TAIL and a stray "<dict>" at the end: both countries closed before the input ends are
		// still returned.
		List<Country> countries = new ParseCountriesPlist().parsePlist(HEAD
				+ "<dict><key>cry_id</key><string>7</string><key>iso</key><string>FR</string><key>name</key><string>France</string></dict>"
				+ "<dict><key>cry_id</key><string>12</string><key>name</key><string>Switzerland</string></dict><dict>");
		assertEquals(2, countries.size());
		assertEquals("12", countries.get(1).getCry_id());
		assertEquals("Switzerland", countries.get(1).getName());
	}

	@Test
	public void countriesAndCitiesAreListedByTheirLastKey() {
		// The GB dict has no name, so only France and Switzerland are listed. "CRY_ID" and "Name"
		// are read despite their case.
		List<Country> countries = new ParseCountriesPlist().parsePlist(HEAD
				+ "<dict><key>CRY_ID</key><string>7</string><key>iso</key><string>FR</string><key>name</key><string>France</string></dict>"
				+ "<dict><key>cry_id</key><string>31</string><key>iso</key><string>GB</string></dict>"
				+ "<dict><key>cry_id</key><string>12</string><key>iso</key><string>CH</string><key>Name</key><string>Switzerland</string></dict>"
				+ TAIL);
		assertEquals(2, countries.size());
		assertEquals("7", countries.get(0).getCry_id());
		assertEquals("France", countries.get(0).getName());
		assertEquals("12", countries.get(1).getCry_id());
		assertEquals("Switzerland", countries.get(1).getName());

		// "Nameless" has no urlencoded key and is dropped. "URLENCODED" in capitals is read, and
		// the non-ASCII "Genève" survives unchanged.
		List<City> cities = new ParseCitiesPlist().parsePlist(HEAD
				+ "<dict><key>name</key><string>La Chaux-de-Fonds</string><key>urlencoded</key><string>La%20Chaux-de-Fonds</string></dict>"
				+ "<dict><key>name</key><string>Nameless</string></dict>"
				+ "<dict><key>name</key><string>Genève</string><key>URLENCODED</key><string>Gen%C3%A8ve</string></dict>"
				+ TAIL);
		assertEquals(2, cities.size());
		assertEquals("La Chaux-de-Fonds", cities.get(0).getName());
		assertEquals("La%20Chaux-de-Fonds", cities.get(0).getUrlencoded());
		assertEquals("Genève", cities.get(1).getName());
		assertEquals("Gen%C3%A8ve", cities.get(1).getUrlencoded());
	}
}
