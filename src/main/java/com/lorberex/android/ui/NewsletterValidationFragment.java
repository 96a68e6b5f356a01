/*
 * Shows a newsletter validation message in a bold font loaded from assets, and switches the action
 * bar's custom view from the logo to a "Newsletter" section title. The font is loaded in
 * onCreateView and reused in onActivityCreated, so it relies on that call order.
 */
package com.lorberex.android.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberex.android.R;

public class NewsletterValidationFragment extends Fragment {

	public final static String TAG = "NewsletterValidationFragment";

	private Typeface boldFont;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.newsletter_validation_fragment,
				container, false);

		boldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OmegaCT-Bold.ttf");

		TextView validationTextview = (TextView) view
				.findViewById(R.id.validationTextview);
		validationTextview.setTypeface(boldFont);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		// Requires the activity's action bar to have a custom view that contains both
		// application_logo and application_section.
		View menuView = this.getActivity().getActionBar().getCustomView();
		ImageView applicationLogo = (ImageView) menuView
				.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) menuView
				.findViewById(R.id.application_section);

		applicationSection.setText("Newsletter");
		applicationSection.setTypeface(boldFont);

		// Hiding the logo and showing the section title replaces the logo with the "Newsletter"
		// title.
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

}
