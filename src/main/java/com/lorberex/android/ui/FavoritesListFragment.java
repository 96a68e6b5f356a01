/*
 * Shows the user's favorite watches in a list read from the local SQLite database, and lets the
 * user mail them. Each onResume starts a LoadFavoritesTask: its background step fills watchesList,
 * and its UI step builds a new adapter, toggles the empty-list text and puts the count in the
 * action bar's custom view. Tapping a row hands the row position to a details fragment. The email
 * menu item shows a yes/no dialog with identifier 1, and its positive answer reaches sendMail.
 * sendMail and sendTextEmail read the list and adapter the last successful load left behind.
 */
package com.lorberex.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.SQLException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.ListViewShowResultAdapter;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.objects.YesNoDialogFragment;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FavoritesListFragment extends ListFragment implements YesNoDialogFragment.YesNoDialogListener, NoticeDialogFragment.NoticeDialogListener
{
	/**
	 * Rebuilt by each successful load and null until the first one finishes; sendMail checks it
	 * before it touches watchesList.
	 */
	private ListViewShowResultAdapter listViewShowResultAdapter;
	/**
	 * Assigned on the worker thread in doInBackground and read on the main thread in onPostExecute
	 * and the mail methods; a failed load leaves the previous value in place.
	 */
	private List<Watch> watchesList;
	private ProgressBar progress;
	private TextView noFavoritesTextView;
	/**
	 * Loaded from assets in onCreateView and applied in onActivityCreated, once
	 * noFavoritesTextView has been found.
	 */
	private Typeface boldFont;
	/**
	 * The activity, kept for the load's work: getActivity() is null once the fragment has left
	 * it, and the load may still be running then.
	 */
	private Context context;
	public static final String TAG = "FavoritesListFragment";
	/**
	 * Passed to NavigationActivity together with the details fragment when a row is tapped.
	 */
	public static final int FAVORITE_DETAILS_POSITION = 41;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
		context = getActivity();
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		progress = (ProgressBar) rootView.findViewById(R.id.progressFavorites);
		noFavoritesTextView = (TextView) rootView.findViewById(R.id.noFavoritesTextView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked for this fragment, so the email
		// item would not appear.
		setHasOptionsMenu(true);
		noFavoritesTextView.setTypeface(boldFont);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Logged on every start, so returning to this screen counts as a new view.
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_FAVORITES_LIST_EVENT));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// An AsyncTask instance can run only once, so each resume makes a new one; returning to
		// this fragment therefore always reloads from the database.
		LoadFavoritesTask loadFavoritesTask = new LoadFavoritesTask();
		loadFavoritesTask.execute();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{			
		super.onListItemClick(l, v, position, id);
		
		FlurryAgent.logEvent(getResources().getString(R.string.VIEW_FAVORITES_DETAIL_EVENT));
		
		NewWatchDetailsFragment watchDetailsFragment = new NewWatchDetailsFragment();
	    Bundle bundle = new Bundle();
	    // Only the row position is passed to the details fragment, not the Watch object itself.
	    bundle.putInt("favorite_position", position);
	    watchDetailsFragment.setArguments(bundle);
	    
	    ((NavigationActivity)getActivity()).replaceCurrentFragmentWithFragment(watchDetailsFragment, FAVORITE_DETAILS_POSITION);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		inflater.inflate(R.menu.favorites_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.menu_email:
				// Identifier 1 is the value onDialogPositiveClick matches to start sendMail; this
				// fragment receives the answer as the listener.
				YesNoDialogFragment alertDialog = new YesNoDialogFragment(this, "ACME", getActivity().getResources().getString(R.string.email_content_text), 1);
				alertDialog.show(getActivity().getSupportFragmentManager(), "YesNoDialogFragment");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private class LoadFavoritesTask extends AsyncTask<Object, Void, Integer>
	{
		/**
		 * Holds the SQLException message; it is set only when the result is 1, and onPostExecute
		 * logs it.
		 */
		protected String mError;
		
		@Override
		protected Integer doInBackground(Object... params)
		{
			// Result code: 0 means the favorites were read, and 1 means a SQLException was caught.
			// onPostExecute switches on this value.
			int result = 0;
			OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(FavoritesListFragment.this.context);
			try
			{
				// The query runs only after openDataBase returns; if either call throws
				// SQLException, watchesList is not reassigned.
				dbHelper.openDataBase();
				watchesList = dbHelper.getAllFavoriteWatch();
			}
			catch (SQLException sqle)
			{
				mError = sqle.getMessage();
				result = 1;
			}
			return result;
		}
		
		@Override
	    protected void onPreExecute() 
		{
			// Runs on the main thread before doInBackground starts; onPostExecute hides the bar
			// again.
			progress.setVisibility(View.VISIBLE);
	    }
		
		@Override
	    protected void onPostExecute(Integer result) 
		{			
			// The fragment may have left its activity while the task ran; the action bar is no
			// longer its own then.
			if (getActivity() == null) return;
			progress.setVisibility(View.GONE);
			switch(result)
			{
				case 0:
					// A fresh adapter on every load keeps rows from an earlier load from piling
					// up; sendMail later reads its count to decide whether there is anything to
					// send.
					listViewShowResultAdapter = new ListViewShowResultAdapter(getActivity());
					for(int i = 0; i < watchesList.size(); i++)
					{
						listViewShowResultAdapter.addItem(watchesList.get(i));
					}
					setListAdapter(listViewShowResultAdapter);
					
					// An empty result still installs the empty adapter, and the text view then
					// stands in for the list.
					if(watchesList.size() == 0)
					{
						noFavoritesTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						noFavoritesTextView.setVisibility(View.GONE);
					}
					
					// Expects the activity's action bar to carry a custom view holding
					// application_logo and application_section. The logo is hidden and the section
					// title shows the count, so three favorites give "Your favorites (3)".
					View menuView = getActivity().getActionBar().getCustomView();
					ImageView applicationLogo = (ImageView)menuView.findViewById(R.id.application_logo);
					TextView applicationSection = (TextView)menuView.findViewById(R.id.application_section);
					applicationSection.setText("Your favorites ("+ watchesList.size() +")");
					applicationLogo.setVisibility(View.GONE);
					applicationSection.setVisibility(View.VISIBLE);
					break;

				case 1:
					// On failure the list, adapter and action bar are left as they were; only the
					// log records the error.
					Log.e("dbHelper ERROR :", ""+mError);
					break;
			}
		}
		
	}
	
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int dialogIdentifier)
	{
		// Dialogs are told apart by the integer passed at creation; only identifier 1, the email
		// question, triggers an action.
		switch(dialogIdentifier)
		{
			case 1:
				sendMail();
				break;
			default:
				break;
		}
		
	}

	/**
	 * Declining the email question needs no action, so this callback is empty.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int dialogIdentifier)
	{
		
	}

	/**
	 * Notices only inform, so dismissing one needs no action.
	 */
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog)
	{
	
	}

	/**
	 * Sends the favorites by mail. It needs the adapter filled by LoadFavoritesTask; if the
	 * adapter is empty, or not built yet, only the notice dialog with identifier 4 is shown. The
	 * stock Email app wins over Gmail. Gmail is used only when a Google account exists. With
	 * neither, sendTextEmail() lets the user pick any text/plain handler.
	 */
	private void sendMail() 
	{
		if(listViewShowResultAdapter != null && listViewShowResultAdapter.getCount() > 0)
		{
			// Two queries are made: one for apps that accept a message/rfc822 mail and one for
			// apps that accept a JPEG share. Only packages found in both lists become candidates.
			Intent informations = new Intent(Intent.ACTION_SEND);
	        informations.setType("message/rfc822");
	        List<ResolveInfo> mailServices = getActivity().getPackageManager().queryIntentActivities(informations, PackageManager.MATCH_DEFAULT_ONLY);
	        
	        Intent imageInformations = new Intent(Intent.ACTION_SEND);
	        imageInformations.setType("image/jpeg");
	        List<ResolveInfo> imageMailServices = getActivity().getPackageManager().queryIntentActivities(imageInformations, PackageManager.MATCH_DEFAULT_ONLY);
	        
	        ResolveInfo emailService = null;
	        ResolveInfo gmailService = null;
	        ResolveInfo mailService = null;
	        
	        // Look for the stock Email app or Gmail among apps that handle both mail and image attachments
	        for(ResolveInfo imageMailInfo : imageMailServices)
	        {
	        	for(ResolveInfo mailInfo : mailServices)
	        	{
	        		// Package names are compared case-insensitively; if a package appears more
	        		// than once, the last match found is kept.
	        		if(mailInfo.activityInfo.packageName.toString().equalsIgnoreCase(imageMailInfo.activityInfo.packageName.toString()))
	        		{
	        			if(imageMailInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.android.email"))
	        			{
	        				emailService = imageMailInfo;
	        			}
	        			else if(imageMailInfo.activityInfo.packageName.toString().equalsIgnoreCase("com.google.android.gm"))
	        			{
	        				gmailService = imageMailInfo;
	        			}
	        		}
	        	}
	        }
	        
	        if(gmailService != null)
	        {
	        	AccountManager manager = AccountManager.get(getActivity());
	        	// Counts accounts of type com.google; with none, the Gmail candidate is dropped
	        	// and mailService stays null.
	        	Account[] accounts = manager.getAccountsByType("com.google");

	        	if(accounts.length > 0)
	        	{
	        		mailService = gmailService;
	        	}
	        	else
	        	{
	        		mailService = null;
	        	}
	        }
	        
	        // Checked after the Gmail step, so the stock Email app replaces Gmail whenever both
	        // were found.
	        if(emailService != null)
	        {
	        	mailService = emailService;
	        }
	        
	        if(mailService != null)
	        {
	        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        // Setting the class name sends the intent straight to that one activity, so no
		        // chooser is shown.
		        emailIntent.setClassName( mailService.activityInfo.packageName , mailService.activityInfo.name );
				// The type matches the image query used to find the app, so the target accepts the
				// JPEG attachment added on the single-favorite path.
				emailIntent.setType("image/jpeg");
				
				// A single empty recipient leaves the To field for the user to fill in.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
				
				
				String watchContent = "";
				// With several favorites, the body lists each watch's subcollection, formatted
				// reference and a link built from the raw reference, and no image is attached.
				if(watchesList.size() > 1)
				{
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I like these ACMEs");
					// On both branches the HTML passes through Html.fromHtml, so the app receives
					// styled text with clickable links.
					if(emailService != null)
					{
						watchContent = "Hello,<br><br>Check out my favorite ACMEs:";
						for(Watch watch : watchesList)
						{
							watchContent = watchContent+"<br><br><b>"+watch.getSubcollection_name()+" ref."+watch.getReference_formatted()+":<br><a href=\"http://www.acmewatches.example/"+watch.getReference()+"\">www.acmewatches.example/"+watch.getReference()+"</a></b>";
						}
						emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(watchContent+"<br><br>Visit ACME:<br><a href=\"http://www.acmewatches.example\">acmewatches.example</a><br><a href=\"http://www.facebook.com/acmewatches\">facebook.com/acmewatches</a><br><a href=\"http://www.twitter.com/acmewatches\">twitter.com/acmewatches</a><br><a href=\"http://www.youtube.com/acmewatches\">youtube.com/acmewatches</a><br><a href=\"http://acmewatches.youku.example\">acmewatches.youku.example</a>"));
					}
					else
					{
						watchContent = "Hello,<br><br>Check out my favorite ACMEs:";
						for(Watch watch : watchesList)
						{
							watchContent = watchContent+"<br><br><b>"+watch.getSubcollection_name()+" ref."+watch.getReference_formatted()+":<br><a href=\"http://www.acmewatches.example/"+watch.getReference()+"\">www.acmewatches.example/"+watch.getReference()+"</a></b>";
						}
						emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(watchContent+"<br><br>Visit ACME:<br><a href=\"http://www.acmewatches.example\">acmewatches.example</a><br><a href=\"http://www.facebook.com/acmewatches\">facebook.com/acmewatches</a><br><a href=\"http://www.twitter.com/acmewatches\">twitter.com/acmewatches</a><br><a href=\"http://www.youtube.com/acmewatches\">youtube.com/acmewatches</a><br><a href=\"http://acmewatches.youku.example\">acmewatches.youku.example</a>"));
					}
					try 
					{
						startActivity(emailIntent);
						// Slides the mail screen up from the bottom; this runs only if
						// startActivity did not throw.
						getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation);
					} 
					catch (ActivityNotFoundException ex) 
					{
						// Notice identifier 1 is ignored by onDialogOKClick, so the dialog only
						// informs the user.
						NoticeDialogFragment alertDialog = new NoticeDialogFragment(this, "ACME", getActivity().getResources().getString(R.string.email_alert_view_content), 1);
						alertDialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
					}
				}
				else
				{
					// With a single favorite, element 0 is the only watch; its image is copied to
					// external storage and attached.
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I like this ACME");
					if(emailService != null)
					{	
						// On API 14 and later, the stock Email app gets the raw HTML string with
						// self-closing br tags; older versions and Gmail get the styled text from
						// Html.fromHtml.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						{
							if(emailService != null)
							{
								watchContent = "Hello,<br/><br/>Check out the "+watchesList.get(0).getCollection_name()+" "+watchesList.get(0).getSubcollection_name()+" ref. "+watchesList.get(0).getReference_formatted()+":<br/><a href=\"http://www.acmewatches.example/"+watchesList.get(0).getReference()+"\">www.acmewatches.example/"+watchesList.get(0).getReference()+"</a>";
								watchContent = watchContent+"<br/><br/>Visit ACME:<br/><a href=\"http://www.acmewatches.example\">acmewatches.example</a><br/><a href=\"http://www.facebook.com/acmewatches\">facebook.com/acmewatches</a><br/><a href=\"http://www.twitter.com/acmewatches\">twitter.com/acmewatches</a><br/><a href=\"http://www.youtube.com/acmewatches\">youtube.com/acmewatches</a><br/><a href=\"http://acmewatches.youku.example\">acmewatches.youku.example</a>";
								emailIntent.putExtra(Intent.EXTRA_TEXT, watchContent);
							}
						}
						else
						{
							if(emailService != null)
							{
								watchContent = "Hello,<br><br>Check out the "+watchesList.get(0).getCollection_name()+" "+watchesList.get(0).getSubcollection_name()+" ref. "+watchesList.get(0).getReference_formatted()+":<br><a href=\"http://www.acmewatches.example/"+watchesList.get(0).getReference()+"\">www.acmewatches.example/"+watchesList.get(0).getReference()+"</a>";
								emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(watchContent+"<br><br>Visit ACME:<br><a href=\"http://www.acmewatches.example\">acmewatches.example</a><br><a href=\"http://www.facebook.com/acmewatches\">facebook.com/acmewatches</a><br><a href=\"http://www.twitter.com/acmewatches\">twitter.com/acmewatches</a><br><a href=\"http://www.youtube.com/acmewatches\">youtube.com/acmewatches</a><br><a href=\"http://acmewatches.youku.example\">acmewatches.youku.example</a>"));
							}
						}
					}
					else
					{		
						// This branch is reached when mailService is the Gmail candidate.
						watchContent = "Hello,<br><br>Check out the "+watchesList.get(0).getCollection_name()+" "+watchesList.get(0).getSubcollection_name()+" ref. "+watchesList.get(0).getReference_formatted()+":<br><a href=\"http://www.acmewatches.example/"+watchesList.get(0).getReference()+"\">www.acmewatches.example/"+watchesList.get(0).getReference()+"</a>";
						emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(watchContent+"<br><br>Visit ACME:<br><a href=\"http://www.acmewatches.example\">acmewatches.example</a><br><a href=\"http://www.facebook.com/acmewatches\">facebook.com/acmewatches</a><br><a href=\"http://www.twitter.com/acmewatches\">twitter.com/acmewatches</a><br><a href=\"http://www.youtube.com/acmewatches\">youtube.com/acmewatches</a><br><a href=\"http://acmewatches.youku.example\">acmewatches.youku.example</a>"));
					}
						
					// Copy the watch image to external storage so the mail app can attach it
					File file = null;
					// The drawable name is the image file name cut at its last dot, so "abc.jpg"
					// looks up the drawable "abc"; getIdentifier returns 0 when no drawable has
					// that name.
					String watchImage = watchesList.get(0).getImage_watch().substring(0, watchesList.get(0).getImage_watch().lastIndexOf('.'));
					int id = getResources().getIdentifier(watchImage, "drawable", getActivity().getPackageName());
					
					InputStream fis;     
					// The copy goes into a hidden folder under external storage, and a dot is
					// prefixed to the image file name.
					String path = Environment.getExternalStorageDirectory() +"/Android/obb/com.lorberex.android/.imageMail/."+watchesList.get(0).getImage_watch();
					fis = getResources().openRawResource(id);
					try 
					{
						file = new File(Environment.getExternalStorageDirectory() +"/Android/obb/com.lorberex.android/.imageMail/");
						// Files left from a previous send are deleted, so the folder holds only
						// the current image. mkdirs then recreates the folder if needed and does
						// nothing if it already exists.
						if(file.exists())
						{
							String[] entries = file.list();
							for(String s: entries)
							{
								File currentFile = new File(file, s);
								currentFile.delete();
							}
							file.mkdirs();
						}
						else
						{
							file.mkdirs();
						}
	
						OutputStream fos = new FileOutputStream(path);
						// Copies the raw resource in 1 KB chunks until read returns -1 at the end
						// of the stream.
						byte[] buf = new byte[1024];
						int len;
						while ((len = fis.read(buf)) != -1) 
						{
							fos.write(buf, 0, len);
						}
						fos.flush();
						fos.close();
						fis.close();
					} 
					catch (IOException e) 
					{
					}
					
					// A file URI to the copy is attached as EXTRA_STREAM, and the flag grants the
					// receiving app read access to it.
					Uri uri = Uri.fromFile(new File(path));  
					
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					try 
					{
						startActivity(emailIntent);
						getActivity().overridePendingTransition(R.anim.bottom_to_top_animation, R.anim.fake_animation);
					} 
					catch (ActivityNotFoundException ex) 
					{
						NoticeDialogFragment alertDialog = new NoticeDialogFragment(this, "ACME", getActivity().getResources().getString(R.string.email_alert_view_content), 1);
						alertDialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
					}
				}
	        }
	        else
	        {
	        	sendTextEmail();
	        }
		}
		else
		{
			// Identifier 4 marks the notice shown when there are no favorites to send;
			// onDialogOKClick ignores it like the others.
			NoticeDialogFragment alertDialog = new NoticeDialogFragment(this, "ACME", getActivity().getResources().getString(R.string.no_favoris_alert_view_content), 4);
			alertDialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
		}
	}
	
	/**
	 * Builds the same message as sendMail with newlines in place of HTML and no attachment, so any
	 * text/plain app can take it.
	 */
	private void sendTextEmail()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		
		
		String watchContent = "";
		// The same split as in sendMail: several favorites give a list with one link per watch,
		// and one favorite gives a sentence that also names its collection.
		if(watchesList.size() > 1)
		{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I like these ACMEs");
			watchContent = "Hello,\n\nCheck out my favorite ACMEs:";
			for(Watch watch : watchesList)
			{
				watchContent = watchContent+"\n\n"+watch.getSubcollection_name()+" ref."+watch.getReference_formatted()+":\nhttp://www.acmewatches.example/"+watch.getReference()+"";
			}
			emailIntent.putExtra(Intent.EXTRA_TEXT, watchContent+"\n\nVisit ACME:\nhttp://www.acmewatches.example\nhttp://www.facebook.com/acmewatches\nhttp://www.twitter.com/acmewatches\nhttp://www.youtube.com/acmewatches\nhttp://acmewatches.youku.example");
		}
		else
		{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I like this ACME");
			watchContent = "Hello,\n\nCheck out the "+watchesList.get(0).getCollection_name()+" "+watchesList.get(0).getSubcollection_name()+" ref. "+watchesList.get(0).getReference_formatted()+":\nhttp://www.acmewatches.example/"+watchesList.get(0).getReference()+"";
			emailIntent.putExtra(Intent.EXTRA_TEXT, watchContent+"\n\nVisit ACME:\nhttp://www.acmewatches.example\nhttp://www.facebook.com/acmewatches\nhttp://www.twitter.com/acmewatches\nhttp://www.youtube.com/acmewatches\nhttp://acmewatches.youku.example");
		}
		try 
		{
			// The chooser lets the user pick any matching app. If no activity can handle the
			// intent, the notice with identifier 1 is shown instead.
			startActivity(Intent.createChooser(emailIntent, "Send mail by"));
		} 
		catch (ActivityNotFoundException ex) 
		{
			NoticeDialogFragment alertDialog = new NoticeDialogFragment(this, "ACME", getActivity().getResources().getString(R.string.email_alert_view_content), 1);
			alertDialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
		}
	}
	
}
