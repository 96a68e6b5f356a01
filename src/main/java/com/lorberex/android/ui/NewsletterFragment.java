/*
 * Runs a newsletter sign-up form: the user fills in title, names, email twice, country, birth date
 * and a terms box, then the data is posted to a web endpoint. onCreateView inflates and styles the
 * widgets, and onActivityCreated fills the spinners, attaches listeners and finally calls
 * restoreFormular. Every edit, selection or picked date calls saveFormular, which replaces the
 * Newsletter snapshot kept on the hosting NavigationActivity, so the form survives this fragment
 * being swapped out. The date comes back from DatePickerFragment through onDateSet. Submit runs
 * formIsValid, then SubscribeNewsletterTask, which on success clears the snapshot and opens the
 * validation screen.
 */
package com.lorberex.android.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberex.android.R;
import com.lorberex.android.adapters.SpinnerArrayAdapter;
import com.lorberex.android.objects.DatePickerListener;
import com.lorberex.android.objects.Newsletter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements DatePickerListener so that the nested DatePickerFragment can hand the chosen date
 * back to this fragment.
 */
public class NewsletterFragment extends Fragment implements DatePickerListener {

	public static final String			TAG											= "NewsletterFragment";
	/**
	 * The three positions are passed with the new fragment to
	 * NavigationActivity.replaceCurrentFragmentWithFragment when leaving for the terms,
	 * unsubscribe and validation screens.
	 */
	private static final int			TERMS_CONDITIONS_POSITION					= 61;
	private static final int			UNSUBSCRIBE_POSITION						= 62;
	private static final int			NEWSLETTER_VALIDATION_POSITION				= 63;

	/**
	 * Created in onCreateView and reused in onActivityCreated for the action bar title, so it
	 * depends on onCreateView running first, which the fragment lifecycle ensures.
	 */
	private Typeface					boldFont;

	private TextView					newsletterFormTitle;
	private TextView					newsletterFormDescription;
	private TextView					newsletterTitleLabel;
	private Spinner						newsletterTitleSpinner;
	/**
	 * Index 0 is the placeholder "Select", which formIsValid rejects; a saved titleId is used as a
	 * direct index into this array by restoreFormular.
	 */
	private String[]					titleArray;
	private TextView					newsletterTitleSpinnerTextview;
	private TextView					newsletterFirstNameLabel;
	private EditText					newsletterFirstNameEditText;
	private TextView					newsletterFamilyNameLabel;
	private EditText					newsletterFamilyNameEditText;
	private TextView					newsletterEmailLabel;
	private EditText					newsletterEmailEditText;
	private TextView					newsletterEmailConfirmationLabel;
	private EditText					newsletterEmailConfirmationEditText;
	private TextView					newsletterCountryLabel;
	private Spinner						newsletterCountrySpinner;
	/**
	 * Holds 125 entries, with index 0 being the "Choose country" placeholder. Saved countryIds are
	 * positions in this array, so reordering it changes which country a saved form restores to.
	 */
	private String[]					countryArray;
	private TextView					newsletterCountrySpinnerTextview;
	private TextView					newsletterBirthLabel;
	private Button						newsletterBirthButton;
	private TextView					newsletterBirthButtonTextView;
	private CheckBox					newsletterTermsCheckBox;
	private TextView					newsletterTermsTextView;
	private Button						newsletterSubmitButton;
	private TextView					newsletterUnsubscribeRedTextView;
	private TextView					newsletterUnsubscribeTextView;
	/**
	 * Filled by formIsValid with the message for the first failing check and shown in a toast by
	 * the submit handler.
	 */
	private String						formError									= "";
	private ProgressBar					progress;

	/**
	 * Set by onDateSet, or by restoreFormular from the saved text, and sent as the birthdate fields.
	 * The month is 1-based, so March is 3.
	 */
	private int							birthDay;
	private int							birthMonth;
	private int							birthYear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Create the view hierarchy for this fragment
		final View V = inflater.inflate(R.layout.newsletter_fragment, container, false);

		// Loaded once per view creation and applied to every label, field and button below.
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");

		progress = (ProgressBar) V.findViewById(R.id.progressNewsletterSubmit);

		newsletterFormTitle = (TextView) V.findViewById(R.id.newsletterFormTitle);
		newsletterFormDescription = (TextView) V.findViewById(R.id.newsletterFormDescription);
		newsletterTitleLabel = (TextView) V.findViewById(R.id.newsletterTitleLabel);
		newsletterTitleSpinner = (Spinner) V.findViewById(R.id.newsletterTitleSpinner);
		newsletterTitleSpinnerTextview = (TextView) V.findViewById(R.id.newsletterTitleSpinnerTextview);
		newsletterFirstNameLabel = (TextView) V.findViewById(R.id.newsletterFirstNameLabel);
		newsletterFirstNameEditText = (EditText) V.findViewById(R.id.newsletterFirstNameEditText);
		newsletterFamilyNameLabel = (TextView) V.findViewById(R.id.newsletterFamilyNameLabel);
		newsletterFamilyNameEditText = (EditText) V.findViewById(R.id.newsletterFamilyNameEditText);
		newsletterEmailLabel = (TextView) V.findViewById(R.id.newsletterEmailLabel);
		newsletterEmailEditText = (EditText) V.findViewById(R.id.newsletterEmailEditText);
		newsletterEmailConfirmationLabel = (TextView) V.findViewById(R.id.newsletterEmailConfirmationLabel);
		newsletterEmailConfirmationEditText = (EditText) V.findViewById(R.id.newsletterEmailConfirmationEditText);
		newsletterCountryLabel = (TextView) V.findViewById(R.id.newsletterCountryLabel);
		newsletterCountrySpinner = (Spinner) V.findViewById(R.id.newsletterCountrySpinner);
		newsletterCountrySpinnerTextview = (TextView) V.findViewById(R.id.newsletterCountrySpinnerTextview);
		newsletterBirthLabel = (TextView) V.findViewById(R.id.newsletterBirthLabel);
		newsletterBirthButton = (Button) V.findViewById(R.id.newsletterBirthButton);
		newsletterBirthButtonTextView = (TextView) V.findViewById(R.id.newsletterBirthButtonTextView);
		newsletterTermsCheckBox = (CheckBox) V.findViewById(R.id.newsletterTermsCheckBox);
		newsletterTermsTextView = (TextView) V.findViewById(R.id.newsletterTermsTextView);
		newsletterSubmitButton = (Button) V.findViewById(R.id.newsletterSubmitButton);
		newsletterUnsubscribeRedTextView = (TextView) V.findViewById(R.id.newsletterUnsubscribeRedTextView);
		newsletterUnsubscribeTextView = (TextView) V.findViewById(R.id.newsletterUnsubscribeTextView);

		newsletterFormTitle.setTypeface(boldFont);
		newsletterFormDescription.setTypeface(boldFont);
		newsletterTitleLabel.setTypeface(boldFont);
		newsletterTitleSpinnerTextview.setTypeface(boldFont);
		newsletterFirstNameLabel.setTypeface(boldFont);
		newsletterFirstNameEditText.setTypeface(boldFont);
		newsletterFamilyNameLabel.setTypeface(boldFont);
		newsletterFamilyNameEditText.setTypeface(boldFont);
		newsletterEmailLabel.setTypeface(boldFont);
		newsletterEmailEditText.setTypeface(boldFont);
		newsletterEmailConfirmationLabel.setTypeface(boldFont);
		newsletterEmailConfirmationEditText.setTypeface(boldFont);
		newsletterCountryLabel.setTypeface(boldFont);
		newsletterBirthLabel.setTypeface(boldFont);
		newsletterBirthButton.setTypeface(boldFont);
		newsletterBirthButtonTextView.setTypeface(boldFont);
		newsletterTermsCheckBox.setTypeface(boldFont);
		newsletterTermsTextView.setTypeface(boldFont);
		newsletterSubmitButton.setTypeface(boldFont);
		newsletterCountrySpinnerTextview.setTypeface(boldFont);
		newsletterUnsubscribeRedTextView.setTypeface(boldFont);
		newsletterUnsubscribeTextView.setTypeface(boldFont);
		
		// Stays hidden until SubscribeNewsletterTask.onPreExecute shows it.
		progress.setVisibility(View.GONE);
		return V;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment and the navigation
		// menu is not added.
		setHasOptionsMenu(true);

		// Customise ActionBar
		View actionView = getActivity().getActionBar().getCustomView();
		// The activity's action bar custom view must contain these two ids; the logo is hidden and
		// the section text "Newsletter" is shown in its place.
		ImageView applicationLogo = (ImageView) actionView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView) actionView.findViewById(R.id.application_section);
		applicationSection.setText("Newsletter");
		applicationSection.setTypeface(boldFont);
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);

		// TITLE Spinner
		titleArray = new String[4];
		titleArray[0] = "Select";
		titleArray[1] = "Mr";
		titleArray[2] = "Mrs";
		titleArray[3] = "Ms";
		final SpinnerArrayAdapter titleSpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, titleArray);
		// The adapter is told the current position before it is attached, and again on every
		// selection in the listener below.
		titleSpinnerAdapter.setSelectedItemId(newsletterTitleSpinner.getSelectedItemPosition());
		newsletterTitleSpinner.setAdapter(titleSpinnerAdapter);
		newsletterTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// formIsValid and SubscribeNewsletterTask read the title from this TextView, not
				// from the spinner, so it has to be updated on every selection.
				newsletterTitleSpinnerTextview.setText((String) parent.getAdapter().getItem(position));
				titleSpinnerAdapter.setSelectedItemId(position);
				// The title is saved as the spinner position, for example 2 for "Mrs".
				saveFormular();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// COUNTRY Spinner
		countryArray = new String[125];
		// Placeholder that formIsValid compares against by its text.
		countryArray[0] = "Choose country";
		countryArray[1] = "Algeria";
		countryArray[2] = "Andorra";
		countryArray[3] = "Antigua and Barbuda";
		countryArray[4] = "Argentina";
		countryArray[5] = "Aruba";
		countryArray[6] = "Australia";
		countryArray[7] = "Austria";
		countryArray[8] = "Bahamas";
		countryArray[9] = "Bahrain";
		countryArray[10] = "Bangladesh";
		countryArray[11] = "Barbados";
		countryArray[12] = "Belarus";
		countryArray[13] = "Belgium";
		countryArray[14] = "Bermuda";
		countryArray[15] = "Bolivia";
		countryArray[16] = "Bosnia Herzegovina";
		countryArray[17] = "Brazil";
		countryArray[18] = "British Virgin Islands";
		countryArray[19] = "Brunei Darussalam";
		countryArray[20] = "Bulgaria";
		countryArray[21] = "Cambodia";
		countryArray[22] = "Canada";
		countryArray[23] = "Cayman Islands";
		countryArray[24] = "Chile";
		countryArray[25] = "China";
		countryArray[26] = "Colombia";
		countryArray[27] = "Cook Islands";
		countryArray[28] = "Costa Rica";
		countryArray[29] = "Croatia";
		countryArray[30] = "Cyprus";
		countryArray[31] = "Czech Republic";
		countryArray[32] = "Denmark";
		countryArray[33] = "Ecuador";
		countryArray[34] = "Egypt";
		countryArray[35] = "El Salvador";
		countryArray[36] = "Estonia";
		countryArray[37] = "Finland";
		countryArray[38] = "France";
		countryArray[39] = "Germany";
		countryArray[40] = "Gibraltar";
		countryArray[41] = "Greece";
		countryArray[42] = "Guam";
		countryArray[43] = "Guatemala";
		countryArray[44] = "Hong Kong";
		countryArray[45] = "Hungary";
		countryArray[46] = "India";
		countryArray[47] = "Indonesia";
		countryArray[48] = "Iran";
		countryArray[49] = "Ireland";
		countryArray[50] = "Israel";
		countryArray[51] = "Italy";
		countryArray[52] = "Jamaica";
		countryArray[53] = "Japan";
		countryArray[54] = "Jordan";
		countryArray[55] = "Kazakhstan";
		countryArray[56] = "Kenya";
		countryArray[57] = "Kuwait";
		countryArray[58] = "Laos";
		countryArray[59] = "Latvia";
		countryArray[60] = "Lebanon";
		countryArray[61] = "Libya";
		countryArray[62] = "Liechtenstein";
		countryArray[63] = "Lithuania";
		countryArray[64] = "Luxembourg";
		countryArray[65] = "Macau";
		countryArray[66] = "Madagascar";
		countryArray[67] = "Malaysia";
		countryArray[68] = "Malta";
		countryArray[69] = "Mauritius";
		countryArray[70] = "Mexico";
		countryArray[71] = "Moldova";
		countryArray[72] = "Monaco";
		countryArray[73] = "Mongolia";
		countryArray[74] = "Morocco";
		countryArray[75] = "Nepal";
		countryArray[76] = "Netherlands";
		countryArray[77] = "Netherlands Antilles";
		countryArray[78] = "New Caledonia";
		countryArray[79] = "New Zealand";
		countryArray[80] = "Nicaragua";
		countryArray[81] = "Norway";
		countryArray[82] = "Oman";
		countryArray[83] = "Pakistan";
		countryArray[84] = "Panama";
		countryArray[85] = "Papua New Guinea";
		countryArray[86] = "Peru";
		countryArray[87] = "Philippines";
		countryArray[88] = "Poland";
		countryArray[89] = "Portugal";
		countryArray[90] = "Puerto Rico";
		countryArray[91] = "Qatar";
		countryArray[92] = "Republic of Korea";
		countryArray[93] = "Romania";
		countryArray[94] = "Russia";
		countryArray[95] = "Saint Lucia";
		countryArray[96] = "San Marino";
		countryArray[97] = "Saudi Arabia";
		countryArray[98] = "Serbia";
		countryArray[99] = "Singapore";
		countryArray[100] = "Slovakia";
		countryArray[101] = "Slovenia";
		countryArray[102] = "South Africa";
		countryArray[103] = "Spain";
		countryArray[104] = "Sweden";
		countryArray[105] = "Switzerland";
		countryArray[106] = "Syria";
		countryArray[107] = "Taiwan";
		countryArray[108] = "Tajikistan";
		countryArray[109] = "Thailand";
		countryArray[110] = "Tunisia";
		countryArray[111] = "Turkey";
		countryArray[112] = "Turkmenistan";
		countryArray[113] = "Turks and Caicos Islands";
		countryArray[114] = "Ukraine";
		countryArray[115] = "United Arab Emirates";
		countryArray[116] = "United Kingdom";
		countryArray[117] = "United States";
		countryArray[118] = "United States Virgin Islands";
		countryArray[119] = "Uruguay";
		countryArray[120] = "Uzbekistan";
		countryArray[121] = "Vanuatu";
		countryArray[122] = "Venezuela";
		countryArray[123] = "Vietnam";
		countryArray[124] = "Yemen";

		final SpinnerArrayAdapter countrySpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, countryArray);
		newsletterCountrySpinner.setAdapter(countrySpinnerAdapter);
		newsletterCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// As with the title, the country TextView is what gets validated and sent, so it
				// mirrors the selection here.
				newsletterCountrySpinnerTextview.setText((String) parent.getAdapter().getItem(position));
				countrySpinnerAdapter.setSelectedItemId(position);
				saveFormular();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// TERMS & CONDITIONS
		newsletterTermsTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TermsConditionsFragment termsConditionsFragment = new TermsConditionsFragment();
				((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(termsConditionsFragment, TERMS_CONDITIONS_POSITION);
			}
		});

		// UNSUBSCRIBE
		newsletterUnsubscribeRedTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UnsubscribeFragment unsubscribeFragment = new UnsubscribeFragment();
				((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(unsubscribeFragment, UNSUBSCRIBE_POSITION);
			}
		});

		// SUBMIT
		newsletterSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a fully valid form starts the network task. Otherwise the first error found
				// is shown and the matching label has been turned red.
				if (formIsValid()) {
					SubscribeNewsletterTask subscribeNewsletterTask = new SubscribeNewsletterTask();
					subscribeNewsletterTask.execute();
				} else {
					Toast.makeText(getActivity(), formError, Toast.LENGTH_SHORT).show();
				}

			}
		});

		// DATE PICKER
		newsletterBirthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});

		// EMAIL
		newsletterEmailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke saves the whole form. The confirmation field has no watcher, so
				// its text is never saved; restoreFormular copies the email into it instead.
				saveFormular();
			}
		});
		// FIRST NAME
		newsletterFirstNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				saveFormular();
			}
		});
		// FAMILY NAME
		newsletterFamilyNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				saveFormular();
			}
		});

		// Runs after all listeners are attached, so the setText calls inside it fire the
		// TextWatchers and save again.
		restoreFormular();
	}

	// RESTORE FORMULAR
	private void restoreFormular() {
		// There is nothing to restore before the first edit, and nothing after a successful
		// submit, which sets the snapshot to null.
		if (getActivity() != null && ((NavigationActivity) getActivity()).newsletter != null) {
			// Keeping this local reference matters. Each setText below triggers saveFormular,
			// which replaces the activity's snapshot with one built from the half-restored
			// widgets, so later fields must be read from this original object.
			Newsletter newsletter = ((NavigationActivity) getActivity()).newsletter;
			// getTitleId and getCountryId are used directly as array indexes, so they must lie
			// within titleArray (0 to 3) and countryArray (0 to 124). saveFormular takes them from
			// the spinner positions.
			newsletterTitleSpinner.setSelection(newsletter.getTitleId());
			newsletterTitleSpinnerTextview.setText(titleArray[newsletter.getTitleId()]);
			newsletterCountrySpinner.setSelection(newsletter.getCountryId());
			newsletterCountrySpinnerTextview.setText(countryArray[newsletter.getCountryId()]);
			newsletterFirstNameEditText.setText(newsletter.getFirstName());
			newsletterFamilyNameEditText.setText(newsletter.getFamilyName());
			// The confirmation is filled from the saved email, so a restored form passes the match
			// check without retyping.
			newsletterEmailConfirmationEditText.setText(newsletter.getEmail());
			newsletterEmailEditText.setText(newsletter.getEmail());
			// The birth date is restored as its displayed text, for example "05 Mar 1990" or the
			// placeholder, and is parsed back into numbers below.
			newsletterBirthButtonTextView.setText(newsletter.getBirthday());
			// A new fragment starts with no birth date fields, so they are read back from the saved
			// text; the placeholder "Select" does not parse and leaves them unset.
			try {
				Calendar birth = Calendar.getInstance();
				birth.setTime(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).parse(newsletter.getBirthday()));
				birthDay = birth.get(Calendar.DAY_OF_MONTH);
				birthMonth = birth.get(Calendar.MONTH) + 1;
				birthYear = birth.get(Calendar.YEAR);
			} catch (ParseException e) {
			}
		}
	}

	// SAVE FORMULAR
	private void saveFormular() {
		// Builds a fresh snapshot from the current widgets on every call. Spinners are stored as
		// positions and the birthday as its displayed text; the email confirmation is not stored.
		Newsletter newsletter = new Newsletter();
		newsletter.setTitleId(newsletterTitleSpinner.getSelectedItemPosition());
		newsletter.setCountryId(newsletterCountrySpinner.getSelectedItemPosition());
		newsletter.setEmail(newsletterEmailEditText.getText().toString());
		newsletter.setFirstName(newsletterFirstNameEditText.getText().toString());
		newsletter.setFamilyName(newsletterFamilyNameEditText.getText().toString());
		newsletter.setBirthday(newsletterBirthButtonTextView.getText().toString());
		// getActivity() returns null while the fragment is detached. In that case the snapshot is
		// skipped rather than cast.
		if (getActivity() != null) {
			((NavigationActivity) getActivity()).newsletter = newsletter;
		}
	}

	private void resetLabelColor() {
		// Called at the start of each validation, so a label turned red by an earlier failed
		// attempt goes back to the default colour once its field is fixed.
		newsletterTitleLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
		newsletterFirstNameLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
		newsletterFamilyNameLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
		newsletterEmailLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
		newsletterEmailConfirmationLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
		newsletterCountryLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
		newsletterBirthLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
	}

	// FORM VALIDATION
	private boolean formIsValid() {
		// The checks run in a fixed order and stop at the first failure. Only that field's label
		// turns red, except that an email mismatch marks both email labels and a missing terms
		// tick marks none.
		boolean isValid = false;
		formError = "";
		resetLabelColor();

		// Rejects both an empty TextView and the placeholder that the spinner shows at position 0.
		if (newsletterTitleSpinnerTextview.getText().toString().equalsIgnoreCase("") || newsletterTitleSpinnerTextview.getText().toString().equalsIgnoreCase("Select")) {
			formError = "Please fill in Title field.";
			newsletterTitleLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterFirstNameEditText.getText().toString().equalsIgnoreCase("")) {
			formError = "Please fill in First Name field.";
			newsletterFirstNameLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterFamilyNameEditText.getText().toString().equalsIgnoreCase("")) {
			formError = "Please fill in Family Name field.";
			newsletterFamilyNameLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterEmailEditText.getText().toString().equalsIgnoreCase("")) {
			formError = "Please fill in Email field.";
			newsletterEmailLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterEmailEditText.getText().toString().contains("@") == false || newsletterEmailEditText.getText().toString().contains(".") == false) {
			formError = "Please fill in Email field with right format.";
			newsletterEmailLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterEmailConfirmationEditText.getText().toString().equalsIgnoreCase("")) {
			formError = "Please fill in Email Confirmation field.";
			newsletterEmailConfirmationLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterEmailConfirmationEditText.getText().toString().contains("@") == false || newsletterEmailConfirmationEditText.getText().toString().contains(".") == false) {
			formError = "Please fill in Email Confirmation field with right format.";
			newsletterEmailConfirmationLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterEmailConfirmationEditText.getText().toString().equalsIgnoreCase(newsletterEmailEditText.getText().toString()) == false) {
			formError = "The Email Confirmation must match your Email address.";
			newsletterEmailConfirmationLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
			newsletterEmailLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterCountrySpinnerTextview.getText().toString().equalsIgnoreCase("") || newsletterCountrySpinnerTextview.getText().toString().equalsIgnoreCase("Choose country")) {
			formError = "Please fill in Country field.";
			newsletterCountryLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterBirthButtonTextView.getText().toString().equalsIgnoreCase("") || newsletterBirthButtonTextView.getText().toString().equalsIgnoreCase("Select")) {
			formError = "Please fill in Date of Birth field.";
			newsletterBirthLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (newsletterTermsCheckBox.isChecked() == false) {
			formError = "Please accept Terms and Conditions.";
		} else {
			isValid = true;
		}

		return isValid;

	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month arrives 1-based because DatePickerFragment adds one before forwarding it, and
		// these fields are sent unchanged by SubscribeNewsletterTask.
		birthDay = day;
		birthMonth = month;
		birthYear = year;
		// With year 1990, month 3 and day 5, this builds "5/3/1990". The dd/MM/yyyy parser accepts
		// the single digits, and the output format below turns it into "05 Mar 1990" in an English
		// default locale.
		String dateOfBirth = day + "/" + month + "/" + year;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = null;
		try {
			date = sdf.parse(dateOfBirth);
		} catch (ParseException e) {
			Log.e("SimpleDateFormat Error : ", e.getMessage());
		}
		// This pattern and locale must match the ones restoreFormular parses with. Otherwise
		// restored birth fields stay unset even though the text is shown.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getDefault());
		String sDate = dateFormat.format(date);
		newsletterBirthButtonTextView.setText(sDate);
		// Saves after the text is updated, so the new date is included in the snapshot.
		saveFormular();
	}

	private void showDatePickerDialog() {
		// A new dialog is created for each click and given this fragment as its listener before it
		// is shown.
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		datePickerFragment.setDatePickerListener(this);
		datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	/**
	 * A static nested class, because the framework recreates DialogFragments through a no-argument
	 * constructor and a non-static inner class cannot be built that way.
	 */
	public static class DatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

		/**
		 * If no listener has been set, onDateSet below drops the chosen date.
		 */
		private DatePickerListener	datePickerListener	= null;

		public void setDatePickerListener(DatePickerListener datePickerListener) {
			this.datePickerListener = datePickerListener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			// The current time is the latest selectable date, so a future birth date cannot be
			// picked; the dialog opens on today.
			datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
			return datePickerDialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Forward the chosen date with a 1-based month
			if (datePickerListener != null) {
				datePickerListener.onDateSet(view, year, month + 1, day);
			}
		}
	}

	/**
	 * Posts the form in the background and reports 0 for success or 1 for failure, with the reason
	 * kept in mError. It reads the enclosing fragment's widgets and birth fields directly.
	 */
	private class SubscribeNewsletterTask extends AsyncTask<Object, Void, Integer> {

		protected HttpResponse	response;
		protected String		mError;

		@Override
		protected Integer doInBackground(Object... objets) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://www.newsletter.example/fileadmin/php/ajax/newsletter_submit.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// The gender field carries the displayed title text, for example "Mr", and the
				// country field carries the country name rather than its index.
				nameValuePairs.add(new BasicNameValuePair("gender", "" + newsletterTitleSpinnerTextview.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("first_name", "" + newsletterFirstNameEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("last_name", "" + newsletterFamilyNameEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("email", "" + newsletterEmailEditText.getText().toString()));

				nameValuePairs.add(new BasicNameValuePair("email_confirm", "" + newsletterEmailConfirmationEditText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("country", "" + newsletterCountrySpinnerTextview.getText().toString()));
				// These are the numbers set by onDateSet or restoreFormular, with a 1-based month;
				// ints are converted to strings by the "" + concatenation.
				nameValuePairs.add(new BasicNameValuePair("birthdate_day", "" + birthDay));
				nameValuePairs.add(new BasicNameValuePair("birthdate_month", "" + birthMonth));
				nameValuePairs.add(new BasicNameValuePair("birthdate_year", "" + birthYear));
				// Always "1", because the submit handler only starts this task after formIsValid
				// has checked that the terms box is ticked.
				nameValuePairs.add(new BasicNameValuePair("terms", "1"));
				nameValuePairs.add(new BasicNameValuePair("lang", "en"));
				// UTF-8, so names outside Latin-1 reach the server as typed.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute HTTP Post Request
				response = httpclient.execute(httppost);

				// Any status other than 200 counts as a failure, and the status line's reason
				// phrase becomes the error.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					mError = response.getStatusLine().getReasonPhrase();
					return 1;
				}

			} catch (ClientProtocolException e) {
				// Protocol and I/O failures, including an unreachable host, are turned into result
				// 1 with the exception message.
				mError = e.getMessage();
				return 1;
			} catch (IOException e) {
				mError = e.getMessage();
				return 1;
			}

			// Reached only when the request completed with status 200.
			return 0;

		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the spinner is visible during the
			// request.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Hidden for every result before it is handled.
			progress.setVisibility(View.GONE);
			switch (result) {
				case 0:
					// On success the saved form is cleared before moving to the validation screen,
					// so returning to the newsletter screen starts empty.
					// A fragment the user has left shows no validation screen.
					if (getActivity() != null) {
						((NavigationActivity) getActivity()).newsletter = null;
						NewsletterValidationFragment newsletterValidationFragment = new NewsletterValidationFragment();
						((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(newsletterValidationFragment, NEWSLETTER_VALIDATION_POSITION);
					}
					break;

				case 1:
					// A failure is only logged. The user gets no message, and the saved form is
					// kept, so the form can be submitted again.
					Log.e("SubscribeNewsletterTask ERROR :", "" + mError);
					break;

				default:
					break;
			}
		}
	}
}
