package com.lorberex.android.objects;

import java.io.Serializable;

/**
 * Serializable web page shown by WebActivity: the title for its header and the URL it loads. It
 * travels as the "web_item" intent extra.
 */
public class WebItem implements Serializable {

	private static final long serialVersionUID = 4180355316240218367L;

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
