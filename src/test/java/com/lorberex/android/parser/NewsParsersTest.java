/*
 * Robolectric tests that feed literal plist strings to the three news parsers and check what comes
 * back. They cover which list entries are kept, how ids, dates and escaped texts are read, and
 * what a parser returns when the XML is cut short. Dates are compared on their day only, so the
 * time of day the parsers derive plays no part.
 */
package com.lorberex.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorberex.android.objects.News;
import com.lorberex.android.objects.NewsDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the news plist parsers: the list (ParsePlistNews) and an article (ParseNewsPlist,
 * and ParseNewsDetailsPlist, which takes the values by their position).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsParsersTest {

	@Test
	public void listTakesStringOrIntegerValuesAndAddsANewsOnItsShortTextUntilTheXmlBreaks() {
		// Five dicts. 7 uses mixed-case keys and a string id, and 8 an integer id with an
		// unreadable date. 9 has an empty short text, 10 is whole, and 11 stops mid-title, so no
		// closing tag follows.
		ArrayList<News> news = new ParsePlistNews().parsePlist("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>"
				+ "<dict><key>NewsId</key><string>7</string><key>URLTHUMB</key><string>http://host/img/7.png</string>"
				+ "<key>date</key><string>2013-05-02T09:00:00Z</string><key>Title</key><string>First</string><key>shorttext</key><string>Teaser</string></dict>"
				+ "<dict><key>newsid</key><integer>8</integer><key>urlthumb</key><string>http://host/img/8.png</string>"
				+ "<key>date</key><string>soon, Tuesday</string><key>title</key><string>Undated</string><key>shorttext</key><string>Teaser</string></dict>"
				+ "<dict><key>newsid</key><integer>9</integer><key>title</key><string>No teaser</string><key>shorttext</key><string></string></dict>"
				+ "<dict><key>newsid</key><integer>10</integer><key>title</key><string>Last whole one</string><key>shorttext</key><string>Teaser</string></dict>"
				+ "<dict><key>newsid</key><integer>11</integer><key>title</key><string>Cut");

		// Entries 7, 8 and 10 are kept. 9 is dropped for its empty short text, and 11 breaks off
		// before it reaches a short text.
		assertEquals(3, news.size());
		assertEquals(7, news.get(0).getNewsId());
		assertEquals("http://host/img/7.png", news.get(0).getNewsImages());
		assertEquals("2013-05-02", new SimpleDateFormat("yyyy-MM-dd").format(news.get(0).getNewsDate()));
		assertEquals("First", news.get(0).getNewsTitle());
		assertEquals(8, news.get(1).getNewsId());
		// An unreadable date keeps the entry in the list, with a null date.
		assertNull(news.get(1).getNewsDate());
		assertEquals("Last whole one", news.get(2).getNewsTitle());
	}

	@Test
	public void articleUnescapesItsTextsBreaksLinesAndLinesUpEachPhotoWithItsThumbnailAndCaption() {
		// The texts are escaped twice. The XML parser turns &amp;lt;b&amp;gt; into &lt;b&gt;, and
		// the article parser must turn that into <b>. The <i> tags are escaped only once, so they
		// already arrive as markup.
		NewsDetails article = new ParseNewsPlist().parsePlist("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>newsid</key><integer>1234</integer><key>previousid</key><integer>1233</integer><key>nextid</key><string>1235</string>"
				+ "<key>date</key><string>2013-05-02T09:00:00Z</string><key>title</key><string>Headline</string>"
				+ "<key>shorttext</key><string>Say &amp;quot;hi&amp;quot; &amp;amp; &amp;lt;go&amp;gt;\nnow</string>"
				+ "<key>fulltext</key><string>&amp;lt;b&amp;gt;Bold&amp;lt;/b&amp;gt; &lt;i&gt;plain&lt;/i&gt;\nsecond line</string>"
				+ "<key>images</key><array>"
				+ "<dict><key>urlthumb</key><string>http://host/t1.png</string><key>urlnormal</key><string>http://host/1.png</string><key>caption</key><string>One\ntwo</string></dict>"
				+ "<dict><key>urlthumb</key><string>http://host/t2.png</string><key>urlnormal</key><string>http://host/2.png</string><key>caption</key><string>&amp;quot;Two&amp;quot;</string></dict>"
				+ "</array></dict></plist>");

		assertEquals(1234, article.getNewsId());
		assertEquals(1233, article.getNewsPreviousId());
		// nextid comes as a <string>, yet it is read as the number 1235, the same as the integer
		// ids.
		assertEquals(1235, article.getNewsNextId());
		assertEquals("2013-05-02", new SimpleDateFormat("yyyy-MM-dd").format(article.getNewsDate()));
		assertEquals("Headline", article.getNewsTitle());
		// The short text keeps its newline, while the full text and the captions get <br/> in its
		// place.
		assertEquals("Say \"hi\" & <go>\nnow", article.getNewsShortText());
		assertEquals("<b>Bold</b> <i>plain</i><br/>second line", article.getNewsFullText());
		// The three lists run in parallel: index 0 holds the first photo's thumbnail, full image
		// and caption.
		assertEquals(Arrays.asList("http://host/t1.png", "http://host/t2.png"), article.getNewsThumbImages());
		assertEquals(Arrays.asList("http://host/1.png", "http://host/2.png"), article.getNewsImages());
		assertEquals(Arrays.asList("One<br/>two", "\"Two\""), article.getNewsImagesComment());
	}

	@Test
	public void aDateWithNoTimeIsStoredAsNullAndTheRestIsKept() {
		// No XML declaration here, and the date has a day but no time of day.
		ArrayList<News> news = new ParsePlistNews().parsePlist("<plist version=\"1.0\"><array>"
				+ "<dict><key>newsid</key><integer>7</integer><key>date</key><string>2013-05-02</string><key>title</key><string>Day only</string><key>shorttext</key><string>Teaser</string></dict>"
				+ "</array></plist>");
		assertEquals(1, news.size());
		assertNull(news.get(0).getNewsDate());
		assertEquals("Day only", news.get(0).getNewsTitle());

		NewsDetails article = new ParseNewsPlist().parsePlist("<plist version=\"1.0\"><dict>"
				+ "<key>newsid</key><integer>1234</integer><key>date</key><string>2013-05-02</string><key>title</key><string>Headline</string></dict></plist>");
		assertNull(article.getNewsDate());
		assertEquals("Headline", article.getNewsTitle());

		// No keys here. By position, the first string is taken as the date and the second as the
		// title.
		article = new ParseNewsDetailsPlist().parsePlist("<plist version=\"1.0\"><dict><string>2013-05-02</string><string>Headline</string>"
				+ "<integer>1234</integer></dict></plist>");
		assertNull(article.getNewsDate());
		assertEquals("Headline", article.getNewsTitle());
	}

	@Test
	public void articleByPositionReadsEachValueAndMalformedXmlGivesEmptyDetails() {
		NewsDetails article = new ParseNewsDetailsPlist().parsePlist("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>newsid</key><integer>1234</integer><key>previousid</key><integer>1233</integer><key>nextid</key><integer>1235</integer>"
				+ "<key>date</key><string>2013-05-02T09:00:00Z</string><key>title</key><string>Headline</string>"
				+ "<key>shorttext</key><string>Teaser</string><key>fulltext</key><string>Body</string>"
				+ "<key>images</key><array>"
				+ "<dict><key>urlthumb</key><string>http://host/t1.png</string><key>urlnormal</key><string>http://host/1.png</string><key>caption</key><string>One</string></dict>"
				+ "</array></dict></plist>");

		assertEquals(1234, article.getNewsId());
		assertEquals(1233, article.getNewsPreviousId());
		assertEquals(1235, article.getNewsNextId());
		assertEquals("2013-05-02", new SimpleDateFormat("yyyy-MM-dd").format(article.getNewsDate()));
		assertEquals("Headline", article.getNewsTitle());
		assertEquals("Teaser", article.getNewsShortText());
		assertEquals("Body", article.getNewsFullText());
		assertEquals(Arrays.asList("http://host/t1.png"), article.getNewsThumbImages());
		assertEquals(Arrays.asList("http://host/1.png"), article.getNewsImages());
		assertEquals(Arrays.asList("One"), article.getNewsImagesComment());

		// Cut off right after the id. The parser still returns a NewsDetails, with an empty image
		// list and no title.
		article = new ParseNewsDetailsPlist().parsePlist("<plist version=\"1.0\"><dict><key>newsid</key><integer>12");
		assertEquals(0, article.getNewsImages().size());
		assertNull(article.getNewsTitle());
	}
}
