package com.lorberex.android.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.WebItem;

/**
 * Shows one web page inside the app. The "web_item" extra gives the name written in the header
 * and the URL loaded in the WebView.
 */
public class WebActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_activity);

		Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/OmegaCT-Bold.ttf");

		// WebItem is Serializable, so it comes back through getSerializableExtra.
		WebItem webItem = (WebItem) getIntent().getSerializableExtra("web_item");

		TextView titleTextView = (TextView) findViewById(R.id.WebTitleTextView);
		titleTextView.setText(webItem.getName());
		titleTextView.setTypeface(boldFont);

		WebView webView = (WebView) findViewById(R.id.webView);
		// The mobile sites need JavaScript to show their content.
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, links and redirects load in this WebView instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(webItem.getUrl());
	}

}
