/*
 * Shows the terms-and-conditions text in the bold asset font, sets the action-bar title to 'Terms
 * & Conditions' in that font with the logo hidden, and adds the navigation menu. onCreateView
 * loads the font before onActivityCreated applies it to the title, so that order of callbacks is
 * needed.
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

public class TermsConditionsFragment extends Fragment {
	public static final String TAG = "TermsConditionsFragment";
	private Typeface boldFont;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.terms_conditions_fragment, container, false);

		boldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OmegaCT-Bold.ttf");

		TextView newsletterTermsContionsTextView = (TextView)view.findViewById(R.id.termsAndConditionsTextview);
		newsletterTermsContionsTextView.setTypeface(boldFont);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this flag, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		
		// Relies on the activity's action bar having a custom view that holds the logo and section
		// views.
		View menuView = getActivity().getActionBar().getCustomView();
		
		ImageView applicationLogo = (ImageView)menuView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView)menuView.findViewById(R.id.application_section);
		applicationSection.setText("Terms & Conditions");
		applicationSection.setTypeface(boldFont);
		
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
}
