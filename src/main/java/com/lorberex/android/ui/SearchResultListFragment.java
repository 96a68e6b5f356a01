/*
 * Lists the watches that match the search condition stored in the fragment arguments under
 * "search_condition". The rows are read from the SQLite database by an AsyncTask started in
 * onActivityCreated. onPostExecute builds a ListViewShowResultAdapter, sorts it by date and
 * installs it; until then the two sort headers ignore touches. Touching a header re-sorts by date
 * or by collection and records the order in sortby. Tapping a row stores the condition in
 * SearchActivity, so back navigation can rebuild this list, and then opens ShowResultPagerFragment
 * with the order, row and condition.
 */
package com.lorberex.android.ui;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorberex.android.R;
import com.lorberex.android.adapters.ListViewShowResultAdapter;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.util.List;

public class SearchResultListFragment extends ListFragment {
	public static final String TAG = "SearchResultListFragment";		// pour identifier ce fragment
	/**
	 * SearchActivity.onBackPressed compares navigationPosition to this value to rebuild the list
	 * from the details screen.
	 */
	public static final int SEARCH_RESULT_DETAILS_POSITION = 2;		// position de navigation du détail
	/**
	 * Starts as "date" to match the adapter's initial sortByDate. It changes only on a header's UP
	 * and is passed to the detail pager as "sort_by".
	 */
	private String sortby = "date";
	private TextView sortByDateTextView;
	private TextView dateTextView;
	private TextView sortByCollectionTextView;
	private TextView collectionTextView;
	private Typeface boldFont;
	private Typeface regularFont;
	private LinearLayout dateLinearLayout;
	private LinearLayout collectionLinearLayout;
	private ListViewShowResultAdapter adapterList;
	/**
	 * Written by the task on its background thread and read in onPostExecute on the main thread.
	 */
	private List<Watch> watchList;
	
	public String getSearchCondition(){
		// condition de recherche
		return getArguments().getString("search_condition","");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.search_result_list_fragment,
				container, false);
		
		// initialiasiton des polices
		this.boldFont = Typeface.createFromAsset(this.getActivity().getAssets(),
				"fonts/OmegaCT-Bold.ttf");
		this.regularFont = Typeface.createFromAsset(this.getActivity().getAssets(),
				"fonts/OmegaCT-Regular.ttf");
        
		this.sortByDateTextView = (TextView) view.findViewById(R.id.ShowResultSortByDateTextView);
		this.sortByDateTextView.setTypeface(this.regularFont);
		this.dateTextView = (TextView) view.findViewById(R.id.ShowResultDateTextView);
		this.dateTextView.setTypeface(this.boldFont);
		this.sortByCollectionTextView = (TextView) view.findViewById(R.id.ShowResultSortByCollectionTextView);
		this.sortByCollectionTextView.setTypeface(this.regularFont);
		this.collectionTextView = (TextView) view.findViewById(R.id.ShowResultCollectionTextView);
		this.collectionTextView.setTypeface(this.boldFont);
		this.dateLinearLayout = (LinearLayout) view.findViewById(R.id.SortByDateLayout);
		// The touch listeners are fields built at construction time, so they already exist when
		// attached here.
		this.dateLinearLayout.setOnTouchListener(sortByDateOnTouchListener);
		this.collectionLinearLayout = (LinearLayout) view.findViewById(R.id.SortByCollectionLayout);
		this.collectionLinearLayout.setOnTouchListener(sortByCollectionOnTouchListener);
        return view;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than at construction because the task captures getActivity() when
        // created, and the activity is attached by now.
        WatchWithConditionsTask watchWithConditionsTask = new WatchWithConditionsTask();
		watchWithConditionsTask.execute();
    }
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent(this.getResources().getString(R.string.VIEW_SEARCH_RESULT_EVENT));
		
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Do something when a list item is clicked
    	super.onListItemClick(l, v, position, id);
    	
    	ShowResultPagerFragment showResultPagerFragment = new ShowResultPagerFragment();
    	Bundle args = new Bundle();
    	args.putString("title_header", "Watchfinder");
    	// position is the row index in the list as currently sorted, so the order is sent along
    	// with it.
    	args.putString("sort_by", sortby);
    	args.putInt("cell_position", position);
    	args.putString("search_condition", getSearchCondition());
    	showResultPagerFragment.setArguments(args);
    	
    	((SearchActivity) getActivity()).searchCondition = getSearchCondition();
    	
    	
    	((SearchActivity) getActivity()).replaceCurrentFragmentWithFragment(showResultPagerFragment, SEARCH_RESULT_DETAILS_POSITION);
    	
    	
    }

	View.OnTouchListener sortByDateOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Nothing to sort until the task has built the list, or when it failed.
			if (adapterList == null) return true;
			// DOWN highlights the chosen header in red and dims the other, and UP applies the
			// sort. A cancelled touch keeps the new colours without sorting.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int red = getResources().getColor(R.color.red_omega);
				int dark = getResources().getColor(R.color.default_omega);
				sortByDateTextView.setTextColor(red);
				dateTextView.setTextColor(red);
				sortByCollectionTextView.setTextColor(dark);
				collectionTextView.setTextColor(dark);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				SearchResultListFragment.this.sortby = "date";
				adapterList.sortByDate();
				// Returns the list to its first row after re-sorting.
				getListView().setSelection(0);
				getListView().smoothScrollToPosition(0);
			} 
			return true;
		}
	};

	View.OnTouchListener sortByCollectionOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same guard as the date header: touches are ignored until the adapter exists.
			if (adapterList == null) return true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int red = getResources().getColor(R.color.red_omega);
				int dark = getResources().getColor(R.color.default_omega);
				sortByDateTextView.setTextColor(dark);
				dateTextView.setTextColor(dark);
				sortByCollectionTextView.setTextColor(red);
				collectionTextView.setTextColor(red);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sortby = "collection";
				adapterList.sortByCollection();
				getListView().setSelection(0);
				getListView().smoothScrollToPosition(0);
			} 
			return true;
		}
	};
	
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// ............................. private class & interface....................................//
	////////////////////////////////////////////////////////////////////////////////////////////
	private class WatchWithConditionsTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Set only when opening the database fails, and read by the result-1 branch.
		 */
		protected String mError;
		/**
		 * Taken when the task is made, since the fragment may leave its activity while the query
		 * runs.
		 */
		private final Context mContext = getActivity();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			// The helper is built from the captured context because the fragment may be detached
			// by the time this runs.
			OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(mContext);
			try {
				dbHelper.openDataBase();
			} catch (SQLException sqle) {
				mError  = sqle.getMessage();
				// Result codes: 0 means the query ran, 1 means the database could not be opened.
				return 1;

			}
			// The query runs only after a successful open, and the helper is closed before
			// returning 0.
			watchList = dbHelper.getWatchWithConditions(getSearchCondition());
			dbHelper.close();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The list is no longer shown once the fragment has left its activity.
			if (getActivity() == null) return;
			// Case 1 only logs the error; no adapter is set, so the list stays empty and the sort
			// headers keep ignoring touches.
			switch (result) {
			case 0: {
				adapterList = new ListViewShowResultAdapter(getActivity());
				// Items are added one at a time and then sorted by date once, matching the initial
				// sortby of "date".
				for (int i=0; i < watchList.size(); i++) {
					adapterList.addItem(watchList.get(i));
				}
				adapterList.sortByDate();
				setListAdapter(adapterList);
				break;
			}
			case 1: {
				Log.e("dbHelper ERROR :", mError );
				break;
			}
			}
		}
	} 
}
