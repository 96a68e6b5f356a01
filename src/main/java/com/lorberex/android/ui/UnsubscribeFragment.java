/*
 * Lets the user unsubscribe an email address from the newsletter. The button checks the field on
 * the main thread. A valid address starts a background task that posts it as a form field, while
 * an invalid one shows the message that formIsValid left in formError. On an HTTP 200 reply the
 * activity switches to UnsubscribeValidationFragment; any other status or any I/O failure is only
 * logged. The progress bar is shown while the request runs.
 */
package com.lorberex.android.ui;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberex.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UnsubscribeFragment extends Fragment {
	public static final String TAG = "UnsubscribeFragment";
	
	// Form
	private TextView unsubscribeFormTitle;
	private TextView unsubscribeFormDescription;
	private TextView unsubscribeEmailLabel;
	private EditText unsubscribeEmailEditText;
	private Button unsubscribeButton;

	/**
	 * Written by formIsValid and read by the click handler right after; it is empty when the form
	 * is valid.
	 */
	private String formError = "";

	private ProgressBar progress;

	/**
	 * Navigation position passed to NavigationActivity along with the confirmation fragment.
	 */
	private static final int UNSUBSCRIBE_VALIDATION_POSITION = 621;

	private Typeface boldFont;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.unsubscribe_fragment, container, false);

		boldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/OmegaCT-Bold.ttf");

		progress = (ProgressBar)view.findViewById(R.id.progressUnsubscribeSubmit);

		unsubscribeFormTitle = (TextView)view.findViewById(R.id.unsubscribeFormTitle);
		unsubscribeFormDescription = (TextView)view.findViewById(R.id.unsubscribeFormDescription);
		unsubscribeEmailLabel = (TextView)view.findViewById(R.id.unsubscribeEmailLabel);
		unsubscribeEmailEditText = (EditText)view.findViewById(R.id.unsubscribeEmailEditText);
		unsubscribeButton = (Button)view.findViewById(R.id.unsubscribeSubmitButton);
		
		unsubscribeFormTitle.setTypeface(boldFont);
		unsubscribeFormDescription.setTypeface(boldFont);
		unsubscribeEmailLabel.setTypeface(boldFont);
		unsubscribeEmailEditText.setTypeface(boldFont);
		unsubscribeButton.setTypeface(boldFont);

		// Hidden until a request starts.
		progress.setVisibility(View.GONE);

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_navigation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		
		View menuView = getActivity().getActionBar().getCustomView();
		
		ImageView applicationLogo = (ImageView)menuView.findViewById(R.id.application_logo);
		TextView applicationSection = (TextView)menuView.findViewById(R.id.application_section);
		applicationSection.setText("Newsletter");
		applicationSection.setTypeface(boldFont);
		
		applicationLogo.setVisibility(View.GONE);
		applicationSection.setVisibility(View.VISIBLE);
		
		// Set here rather than in onCreateView; the button field is already assigned by then.
		unsubscribeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (formIsValid()) {
					UnSubscribeNewsletterTask unSubscribeNewsletterTask = new UnSubscribeNewsletterTask();
					unSubscribeNewsletterTask.execute();
				} else {
					Toast.makeText(getActivity(), formError, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	// reset the email label to its default color
	private void resetLabelColor() {
		unsubscribeEmailLabel.setTextColor(getActivity().getResources().getColor(R.color.default_omega));
	}
	
	private boolean formIsValid() {
		boolean isValid = false;
		formError = "";
		
		// Clears a red label left by an earlier failed check, so only the current result shows.
		resetLabelColor();
		
		// The checks run in order, and only the first failure is reported.
		if (unsubscribeEmailEditText.getText().toString().equalsIgnoreCase("")) {
			formError = "Please fill in Email field.";
			unsubscribeEmailLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else if (!unsubscribeEmailEditText.getText().toString().contains("@") || !unsubscribeEmailEditText.getText().toString().contains(".")) {
			formError = "Please fill in Email field with right format.";
			unsubscribeEmailLabel.setTextColor(getActivity().getResources().getColor(R.color.red_omega));
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	private class UnSubscribeNewsletterTask extends AsyncTask<Object, Void, Integer>{
		protected String mError;
		protected HttpResponse response;

		@Override
		protected Integer doInBackground(Object... objets) {
			// Creates a new client for each request; the email text is read from the EditText on
			// this background thread.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://news.example/en/newsletter_unsubscribe");
			
			try {
				// Sent as a url-encoded form body with the single field email.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", unsubscribeEmailEditText.getText().toString()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);

				Log.e("DEBUG " + response.getStatusLine().getStatusCode()+ " : ", response.getStatusLine().getReasonPhrase()+ "");

				// Any status other than 200, including other 2xx codes, counts as failure, and the
				// reason phrase is kept for the log.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					mError = response.getStatusLine().getReasonPhrase();
					return 1;
				}
			} catch (ClientProtocolException e) {
				mError = e.getMessage();
				return 1;
			} catch (IOException e) {
				mError = e.getMessage();
				return 1;
			}
			// 0 means success; onPostExecute switches on these result codes.
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request starts.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progress.setVisibility(View.GONE);
			// A failure only logs mError; the user gets no message.
			switch (result) {
			case 0:
				// A fragment the user has left shows no confirmation screen.
				if (getActivity() != null) {
					UnsubscribeValidationFragment unsubscribeValidationFragment = new UnsubscribeValidationFragment();
					((NavigationActivity) getActivity()).replaceCurrentFragmentWithFragment(unsubscribeValidationFragment, UNSUBSCRIBE_VALIDATION_POSITION);
				}
				break;
			case 1: // Error
				Log.e("UnSubscribeNewsletterTask ERROR :", mError+ "");
				break;
			default:
				break;
			}
		}
	}
	
}
