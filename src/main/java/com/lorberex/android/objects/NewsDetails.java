/*
 * Serializable full form of one news entry: beyond id, date, title and short text it carries the
 * full text, the ids of neighbouring entries and three string lists for images, thumbnails and
 * image comments. Setters overwrite fields and getters return them unchanged, with no validation.
 */
package com.lorberex.android.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class NewsDetails implements Serializable{

	private static final long serialVersionUID = -6399280837890758567L;
	
	private long newsId;
	private Date newsDate;
	/**
	 * Neighbour ids are int, so they range only up to 2147483647, unlike the long newsId; both
	 * default to 0 when unset.
	 */
	private int newsPreviousId;
	private int newsNextId;
	private String newsTitle;
	private String newsShortText;
	private String newsFullText;
	/**
	 * The three lists are stored by reference, so edits made through the caller's list or a
	 * returned list show up here. Nothing here keeps their lengths or order in step. Each stays
	 * null until its setter is called.
	 */
	private ArrayList<String> newsImages;
	private ArrayList<String> newsThumbImages;
	private ArrayList<String> newsImagesComment;
	
	public long getNewsId() {
		return newsId;
	}
	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}
	public Date getNewsDate() {
		return newsDate;
	}
	public void setNewsDate(Date newsDate) {
		this.newsDate = newsDate;
	}
	public int getNewsPreviousId() {
		return newsPreviousId;
	}
	public void setNewsPreviousId(int newsPreviousId) {
		this.newsPreviousId = newsPreviousId;
	}
	public int getNewsNextId() {
		return newsNextId;
	}
	public void setNewsNextId(int newsNextId) {
		this.newsNextId = newsNextId;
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
	public String getNewsFullText() {
		return newsFullText;
	}
	public void setNewsFullText(String newsFullText) {
		this.newsFullText = newsFullText;
	}
	public ArrayList<String> getNewsImages() {
		return newsImages;
	}
	public void setNewsImages(ArrayList<String> newsImages) {
		this.newsImages = newsImages;
	}
	/**
	 * Unlike the other pairs, this setter comes before its getter; the behaviour is the same plain
	 * store and return.
	 */
	public void setNewsThumbImages(ArrayList<String> newsThumbImages) {
		this.newsThumbImages = newsThumbImages;
	}
	public ArrayList<String> getNewsThumbImages() {
		return newsThumbImages;
	}
	public void setNewsImagesComment(ArrayList<String> newsImagesComment) {
		this.newsImagesComment = newsImagesComment;
	}
	public ArrayList<String> getNewsImagesComment() {
		return newsImagesComment;
	}
	
}
