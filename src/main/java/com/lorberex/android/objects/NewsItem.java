package com.lorberex.android.objects;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Work item queued in the TaskManager: the image view to fill (its tag is the image URL), the
 * spinner to hide and the row view to redraw once the download ends. The position is null unless
 * set; when set, it goes into the name of the cached file.
 */
public class NewsItem {

	private ImageView imageView;
	private ProgressBar progress;
	private View view;
	private Integer position;

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ProgressBar getProgress() {
		return progress;
	}

	public void setProgress(ProgressBar progress) {
		this.progress = progress;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
