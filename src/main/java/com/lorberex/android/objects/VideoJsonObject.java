package com.lorberex.android.objects;

/**
 * One video of the playlist feed, with every field kept as the string read from the JSON. The
 * duration is a number of seconds and the video URL is the player page.
 */
public class VideoJsonObject {

	private String category;
	private String title;
	private String thumb;
	private String duration;
	private String videoUrl;

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
