package com.lorberex.android.objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lorberex.android.R;

public class NoticeDialogFragment extends DialogFragment {

	/**
	 * Type codes kept only so the listener can tell which notice was confirmed; this class never
	 * branches on them.
	 */
	public static final int NOTICE_CONNECTION_DIALOG = 0;
	public static final int NOTICE_EMAIL_DIALOG = 1;
	public static final int NOTICE_LOCATION_DIALOG = 2;
	public static final int NOTICE_WALLPAPERS_DIALOG = 3;
	public static final int NOTICE_NO_FAV_DIALOG = 4;
	public static final int NOTICE_SEARCH_NO_RESULT_DIALOG = 5;

	private String alertTitle;
	private String alertContent;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private int dialogType;

	/* The listener passed to this dialog fragment receives the OK click.
	 * The DialogFragment is passed in case the host needs to query it. */
	public interface NoticeDialogListener {
		public void onDialogOKClick(NoticeDialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events

	private NoticeDialogListener mListener;

	/**
	 * The framework makes the dialog again with this constructor after a restore, as on rotation.
	 */
	public NoticeDialogFragment(){
	}

	/**
	 * Listener, texts and type live only in fields, not in the arguments Bundle.
	 */
	public NoticeDialogFragment(NoticeDialogListener mListener, String alertTitle, String alertContent, int dialogType){
		this.alertTitle = alertTitle;
		this.alertContent = alertContent;
		this.mListener = mListener;
		this.dialogType = dialogType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again after a restore, the dialog has lost its listener and texts, while the screen
		// behind it is built anew; so it closes unseen.
		if (mListener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Null root because the AlertDialog provides the parent for this view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.notice_alert_dialog, null);
		titleTextView = (TextView) view.findViewById(R.id.alert_title);
		titleTextView.setText(alertTitle);

		descriptionTextView = (TextView) view.findViewById(R.id.alert_content);
		descriptionTextView.setText(alertContent);

		// Set the layout for the dialog
		builder.setView(view)

		// Add action buttons
		.setPositiveButton(R.string.notice_alert_ok,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The listener runs before cancel(), so it still sees the fragment and its dialog
				// type while the dialog is open.
				mListener.onDialogOKClick(NoticeDialogFragment.this);
				NoticeDialogFragment.this.getDialog().cancel();
			}
		});



		return builder.create();
	}

	public int getDialogType(){
		return dialogType;

	}
}
