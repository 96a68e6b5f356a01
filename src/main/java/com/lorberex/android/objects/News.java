/*
 * Serializable summary of one news entry, filled either through the six-argument constructor or
 * through setters; each getter returns the field exactly as stored, with no checks or conversions.
 */
package com.lorberex.android.objects;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {

	private static final long serialVersionUID = -8122356829971411L;

	private long newsId;
	private String newsImages;
	/**
	 * The Date is kept by reference, so changing the object passed in or returned also changes
	 * this entry.
	 */
	private Date newsDate;
	private String newsTitle;
	private String newsShortText;
	/**
	 * An int rather than a boolean; this class neither checks nor limits its value, and it is 0
	 * after the empty constructor.
	 */
	private int newsIslast;

	/**
	 * Leaves every reference field null and every number 0 until the setters run.
	 */
	public News() {
	}

	public News(long newsId, String newsImages, Date newsDate, String newsTitle, String newsShortText, int newsIslast) {
		this.newsId = newsId;
		this.newsImages = newsImages;
		this.newsDate = newsDate;
		this.newsTitle = newsTitle;
		this.newsShortText = newsShortText;
		this.newsIslast = newsIslast;
	}

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	public String getNewsImages() {
		return newsImages;
	}

	public void setNewsImages(String newsImages) {
		this.newsImages = newsImages;
	}

	public Date getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(Date newsDate) {
		this.newsDate = newsDate;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsShortText() {
		return newsShortText;
	}

	public void setNewsShortText(String newsShortText) {
		this.newsShortText = newsShortText;
	}

	public int getNewsIslast() {
		return newsIslast;
	}

	public void setNewsIslast(int newsIslast) {
		this.newsIslast = newsIslast;
	}

}
