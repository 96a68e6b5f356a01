/*
 * Shows a dialog listing six sharing targets for the current watch and sends that watch's web
 * address or a full message to the target the user taps. onCreateView builds the rows in a fixed
 * order, onActivityCreated binds them to the list, and onItemClick maps each row position to an
 * action. Rows 0 to 4 send a plain-text intent pinned to one app package, and row 5 goes to
 * sendWatchByMail. That method prefers an app that accepts both mail and JPEG images, attaches a
 * copy of the watch image, and falls back to sendTextEmail. setCurrentWatch must be called before
 * any row is tapped, because every path reads the watch.
 */
package com.lorberex.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorberex.android.R;
import com.lorberex.android.adapters.ShareWatchAppAdapter;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.SharingApp;
import com.lorberex.android.objects.Watch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareWatchAppListFragment extends DialogFragment implements AdapterView.OnItemClickListener, NoticeDialogFragment.NoticeDialogListener {
	public static final String TAG = "ShareWatchAppListFragment";

	private ListView listView;
	/**
	 * Row order here is the contract with onItemClick, whose switch treats position 0 as the first
	 * entry added and position 5 as the email entry.
	 */
	private List<SharingApp> sharingAppsList;
	/**
	 * Read by every share path with no null check, so a tap before setCurrentWatch throws a
	 * NullPointerException.
	 */
	private Watch currentWatch;

	public ShareWatchAppListFragment() {
		// Empty constructor required for DialogFragment
	}

	/**
	 * The watch is not saved in instance state, so a dialog the framework recreates through the
	 * empty constructor has no watch until this is called again.
	 */
	public void setCurrentWatch(Watch currentWatch) {
		this.currentWatch = currentWatch;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_watch_dialogfragment, null,
				false);
		listView = (ListView) view.findViewById(R.id.shareWatchListView);
		// Window features must be requested before the dialog's content is set, and the
		// DialogFragment sets that content after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// A new list is built on each view creation, so a recreated view gets fresh rows rather
		// than duplicates.
		sharingAppsList = new ArrayList<SharingApp>();
		sharingAppsList.add(new SharingApp(getActivity(), "Twitter",
				R.drawable.ic_sharing_twitter));
		sharingAppsList.add(new SharingApp(getActivity(), "Pinterest",
				R.drawable.ic_sharing_pinterest));
		sharingAppsList.add(new SharingApp(getActivity(), "Google +",
				R.drawable.ic_sharing_googleplus));
		sharingAppsList.add(new SharingApp(getActivity(), "Facebook",
				R.drawable.ic_sharing_facebook));
		sharingAppsList.add(new SharingApp(getActivity(), "LinkedIn",
				R.drawable.ic_sharing_linkedin));
		sharingAppsList.add(new SharingApp(getActivity(), "Email",
				R.drawable.ic_sharing_email));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so listView and sharingAppsList are already set here.
		ShareWatchAppAdapter adapter = new ShareWatchAppAdapter(
				sharingAppsList, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Method to send an email and also include a watch image, so to send it you
	 * have to find appropiate application otherwise, an intent per chooser is
	 * openned.
	 */
	private void sendWatchByMail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// Mail-capable apps are found by the message/rfc822 type; the second query finds apps that
		// accept JPEG sends.
		List<ResolveInfo> resolveInfoMessageType = getActivity()
				.getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		Intent intentImage = new Intent(Intent.ACTION_SEND);
		intentImage.setType("image/jpeg");
		List<ResolveInfo> resolveInfoImageType = getActivity()
				.getPackageManager().queryIntentActivities(intentImage,
						PackageManager.MATCH_DEFAULT_ONLY);

		ResolveInfo gmail = null;
		ResolveInfo email = null;
		ResolveInfo definitive = null;

		// Only packages that appear in both query results, compared case-insensitively, are
		// candidates. A package with several matching activities is overwritten each time, so the
		// last matching image activity wins.
		for (ResolveInfo imageInfo : resolveInfoImageType) {
			for (ResolveInfo mailInfo : resolveInfoMessageType) {
				if (mailInfo.activityInfo.packageName.toString().equalsIgnoreCase(imageInfo.activityInfo.packageName.toString())) {
					if (imageInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.android.email")) {
						email = imageInfo;
					} else if (imageInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.google.android.gm")) {
						gmail = imageInfo;
					}
				}
			}
		}

		/**
		 * Gmail is used only if a Google account is set up; the regular email
		 * application takes precedence when present. As last option we open
		 * the default chooser to send a text mail.
		 */
		if (gmail != null) {
			// The Gmail candidate is kept only when at least one account of type "com.google" is
			// on the device.
			AccountManager accountManager = AccountManager.get(getActivity());
			Account [] accounts = accountManager.getAccountsByType("com.google");			
			if(accounts.length > 0) {
				definitive = gmail;
			}
		}
		// This runs after the Gmail check, so when both apps qualify the plain email app replaces
		// Gmail.
		if (email != null) {
			definitive = email;
		}

		if (definitive != null) {
			Intent actualEmail = new Intent(android.content.Intent.ACTION_SEND);
			// Naming the exact activity sends the intent straight to that app with no chooser.
			actualEmail.setClassName(definitive.activityInfo.packageName,
					definitive.activityInfo.name);
			actualEmail.setType("image/jpeg");
			actualEmail.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "" });
			actualEmail.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"I like this ACME");
			String msg;

			if (email != null) {
				// The body is HTML so that Html.fromHtml below turns the anchors into styled link
				// spans in EXTRA_TEXT.
				msg = "Hello," +
						"<br><br>Check out the " +
						currentWatch.getCollection_name() +
						" " +
						currentWatch.getSubcollection_name() +
						" ref. " +
						currentWatch.getReference_formatted() +
						":<br>" +
						"<a href=\"http://www.acmewatches.example/" +
						currentWatch.getReference() +
						"\">www.acmewatches.example/" +
						currentWatch.getReference() +
						"</a>";

				actualEmail.putExtra(
						android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(msg + "<br><br>Visit ACME:<br>"
								+ "<a href=\"http://www.acmewatches.example\">acmewatches.example</a><br>"
								+ "<a href=\"http://www.facebook.com/acme\">facebook.com/acme</a><br>"
								+ "<a href=\"http://www.twitter.com/acmewatches\">twitter.com/acmewatches</a><br>"
								+ "<a href=\"http://www.youtube.com/acme\">youtube.com/acme</a><br>"
								+ "<a href=\"http://www.acme.youku.example\">acme.youku.example</a>"));
			} else {
				msg = "Hello," +
						"<br><br>Check out the " +
						currentWatch.getCollection_name() +
						" " +
						currentWatch.getSubcollection_name() +
						" ref. " +
						currentWatch.getReference_formatted() +
						":<br>" +
						"<a href=\"http://www.acmewatches.example/" +
						currentWatch.getReference() +
						"\">www.acmewatches.example/" +
						currentWatch.getReference() +
						"</a>";
				actualEmail.putExtra(
						android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(msg + "<br><br>Visit ACME:<br>"
								+ "<a href=\"http://www.acmewatches.example\">acmewatches.example</a><br>"
								+ "<a href=\"http://www.facebook.com/acme\">facebook.com/acme</a><br>"
								+ "<a href=\"http://www.twitter.com/acmewatches\">twitter.com/acmewatches</a><br>"
								+ "<a href=\"http://www.youtube.com/acme\">youtube.com/acme</a><br>"
								+ "<a href=\"http://www.acme.youku.example\">acme.youku.example</a>"));
			}

			// Drops the extension to get a drawable resource name. For example, "w12.png" becomes
			// "w12". A name with no '.' gives lastIndexOf -1, and substring then throws.
			String filename_raw = currentWatch.getImage_watch().substring(0,
					currentWatch.getImage_watch().lastIndexOf('.'));
			// getIdentifier returns 0 when no drawable has that name, and openRawResource(0) then
			// throws Resources.NotFoundException.
			int id = this.getResources().getIdentifier(filename_raw,
					"drawable",
					getActivity().getPackageName());
			InputStream imageStream = this.getResources().openRawResource(id);

			// The copy goes into a hidden folder under a dot-prefixed name. For example, "w12.png"
			// is written as ".imageMail/.w12.png".
			String fileName = Environment.getExternalStorageDirectory()
					+ "/Android/obb/com.lorberex.android/.imageMail/."
					+ currentWatch.getImage_watch();
			FileOutputStream outputStream = null;

			try {
				/**
				 * Empty the .imageMail folder (or create it) before writing
				 * the new image.
				 */
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/Android/obb/com.lorberex.android/.imageMail/");
				// Deletes each entry so that only the image for this send remains. file.list()
				// returns null if the path cannot be listed, hence the check. mkdirs on an
				// existing folder just returns false.
				if (file.exists()) {
					String[] children = file.list();
					if (children != null) {
						for (int i = 0; i < children.length; i++) {
							new File(file, children[i]).delete();
						}
					}
					file.mkdirs();
				} else {
					file.mkdirs();
				}

				outputStream = new FileOutputStream(
						fileName);
				// Copies the resource in 1 KB chunks until read returns -1 at the end of the
				// stream.
				byte[] buffer = new byte[1024];

				/**
				 * Copy the image resource into the file
				 */
				int length;
				while ((length = imageStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
				}

				outputStream.flush();
				outputStream.close();
				imageStream.close();

			} catch (IOException e) {

			}

			File fileIn = new File(fileName);
			Uri imageUri = Uri.fromFile(fileIn);
			// The file Uri is attached as EXTRA_STREAM, and the read-grant flag goes with the
			// intent so the target can open it.
			actualEmail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			actualEmail.putExtra(Intent.EXTRA_STREAM, imageUri);
			try {
				startActivity(actualEmail);
				// The custom transition is applied right after the launch so it animates this
				// activity change.
				getActivity().overridePendingTransition(
						R.anim.bottom_to_top_animation,
						R.anim.fake_animation);
			} catch (android.content.ActivityNotFoundException ex) {
				// Shown with this fragment as listener, so its OK button reaches onDialogOKClick.
				NoticeDialogFragment dialogError = new NoticeDialogFragment(this,
						"ACME", getActivity().getResources().getString(
								R.string.email_alert_view_content),
								1);
				dialogError.show(getActivity()
						.getSupportFragmentManager(),
						"NoticeDialogFragment");
			}
		} else {
			// Reached when no app passed the matching and account checks.
			sendTextEmail();
		}
	}
	
	private void sendTextEmail() {
		Intent textMailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// text/plain lets the chooser offer any app that sends text. The body matches the HTML
		// version but uses newlines and bare addresses.
		textMailIntent.setType("text/plain");
		textMailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		textMailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"I like this ACME");
		String msg = "Hello," +
				"\n\nCheck out the " +
				currentWatch.getCollection_name() +
				" " +
				currentWatch.getSubcollection_name() +
				" ref. " +
				currentWatch.getReference_formatted() +
				":\n" +
				"http://www.acmewatches.example/" +
				currentWatch.getReference();
		msg += "\n\nVisit ACME:\n" +
				"http://www.acmewatches.example\n" +
				"http://www.facebook.com/acme\n" +
				"http://www.twitter.com/acmewatches\n" +
				"http://www.youtube.com/acme\n" +
				"http://www.acme.youku.example";
		textMailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		try {
			// createChooser asks the user every time, even when a default handler exists.
			startActivity(Intent.createChooser(textMailIntent, "Send mail by"));
		}  catch (android.content.ActivityNotFoundException ex) {
			NoticeDialogFragment dialogError = new NoticeDialogFragment(this,
					"ACME", getActivity().getResources().getString(
							R.string.email_alert_view_content),
							1);
			dialogError.show(getActivity()
					.getSupportFragmentManager(),
					"NoticeDialogFragment");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One intent serves all five app rows; only the package set in the switch differs.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		// The address has no scheme: the site path plus the watch reference, for example ending in
		// "/W12" for reference "W12".
		String watchUrl = "www.acmewatches.example/" + currentWatch.getReference();

		intent.putExtra(Intent.EXTRA_TEXT, watchUrl);
		switch (position) {
		case 0:
			// setPackage limits resolution to that one package. If it is not installed,
			// startActivity throws ActivityNotFoundException, which the catch turns into a toast.
			intent.setPackage("com.twitter.android");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						"Please, install Twitter application and try again.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			intent.setPackage("com.pinterest");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						"Please, install Pinterest application and try again.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			intent.setPackage("com.google.android.apps.plus");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						"Please, install Google+ application and try again.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			intent.setPackage("com.facebook.katana");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						"Please, install Facebook application and try again.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			intent.setPackage("com.linkedin.android");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						getActivity(),
						"Please, install LinkedIn application and try again.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			// Email needs a chooser, an attachment and account checks, so it leaves the
			// single-intent path.
			sendWatchByMail();
			break;
		}
		// The dialog closes after every tap, including failed launches and any position outside 0
		// to 5.
		dismiss();
	}

	/**
	 * Required by NoticeDialogListener. Dismissing the email error notice triggers nothing
	 * further.
	 */
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {

	}
}
