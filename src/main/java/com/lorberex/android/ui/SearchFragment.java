/*
 * Shows six drop-down filters over a watch catalogue, plus a reference text box, and opens a
 * result list for the chosen filter. Each change starts a WatchWithConditionsTask. On a worker
 * thread it queries OmegaSQLiteHelper with the current conditions string, then rebuilds every
 * spinner's choices from the watches returned. The field conditions is shared by all steps:
 * initConditions writes it from the six label TextViews, the task snapshots it, and
 * initSpinnerWithCondition reads it to restore labels on the first load. Spinner touches are
 * blocked during a reload and re-armed one second after each rebuild by a shared scheduled
 * executor that posts back to the main thread.
 */
package com.lorberex.android.ui;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.adapters.SpinnerArrayAdapter;
import com.lorberex.android.objects.NoticeDialogFragment;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.sqlite.OmegaSQLiteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the listener for the notice dialog shown when a search finds no watches; its OK
 * callback does nothing.
 */
public class SearchFragment extends Fragment implements NoticeDialogFragment.NoticeDialogListener{
	
	public static final String TAG = "SearchFragment";
	/**
	 * Static, so every instance of this fragment shares one worker thread; it runs only the
	 * one-second delay that re-arms spinner touches.
	 */
	private static final ScheduledExecutorService workerBackground = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Passed to SearchActivity to say which position the result list fragment takes.
	 */
	public static final int SEARCH_RESULT_POSITION = 1;
	
	/**
	 * For each column there is a snapshot array handed to the adapter, a list built on each load,
	 * and the last name picked. Index 1 of each array is always "All" after a successful build;
	 * resetFilter and the label defaults rely on that.
	 */
	private String[] collectionArray;
	private ArrayList<String> collectionArrayList;
	/**
	 * Set after a pick and handed to the adapter on every rebuild, so it outlives the reload that
	 * the pick itself starts.
	 */
	private String collectionSelectedName;
	private String[] subCollectionArray;
	private ArrayList<String> subCollectionArrayList;
	private String subCollectionSelectedName;
	private String[] caseArray;
	private ArrayList<String> caseArrayList;
	private String caseSelectedName;
	private String[] braceletArray;
	private ArrayList<String> braceletArrayList;
	private String braceletSelectedName;
	private String[] dialArray;
	private ArrayList<String> dialArrayList;
	private String dialSelectedName;
	private String[] calibreArray;
	private ArrayList<String> calibreArrayList;
	private String calibreSelectedName;
	
	/**
	 * These labels, not the spinners' selections, are the source of truth for the filter:
	 * initConditions reads only their text.
	 */
	private TextView collectionSpinnerTextview;
	private TextView subCollectionSpinnerTextview;
	private TextView caseSpinnerTextview;
	private TextView braceletSpinnerTextview;
	private TextView dialSpinnerTextview;
	private TextView calibreSpinnerTextview;
	private Spinner collectionSpinner;
	private Spinner subCollectionSpinner;
	private Spinner caseSpinner;
	private Spinner braceletSpinner;
	private Spinner dialSpinner;
	private Spinner calibreSpinner;
	private EditText referenceEditText;
	private Button showResultButton;
	private Typeface boldFont;
	private Typeface regularFont;
	private TextView collectionTextview;
	private TextView subcollectionTextview;
	private TextView caseTextview;
	private TextView braceletTextview;
	private TextView dialTextview;
	private TextView calibreTextview;
	private TextView referenceTextview;
	private TextView filterTextview;
	private ImageView resetFilterImageView;
	private TextView resetFilterTextView;
	/**
	 * WHERE fragment for the current filter, or null when no column is filtered; a touch on a
	 * spinner can also leave it as "" (see initConditions).
	 */
	private String conditions = null;
	/**
	 * Mirrors the reference box text on every keystroke; used only when the result button is
	 * released.
	 */
	private String referenceCondition = null;
	/**
	 * Watches from the last load that finished, or null before the first; the result button checks
	 * its size.
	 */
	private List<Watch> watchList;
	
	/**
	 * Makes label restoration from conditions happen on only the first load that has non-null
	 * conditions.
	 */
	private boolean firstExecution = true;

	/**
	 * Returns "" when the fragment has no arguments or they lack the "conditions" key, so callers
	 * can test with equalsIgnoreCase("") without a null check.
	 */
	public String getConditions() {
		String conditions = "";
		if(getArguments() != null)
			conditions = getArguments().getString("conditions", "");
		return conditions;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment, container, false);

		// Both typefaces are read from the app assets on each view creation and reused for every
		// label below.
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Bold.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OmegaCT-Regular.ttf");
		
		referenceEditText = (EditText) view.findViewById(R.id.search_reference_edittext);
		referenceEditText.setTypeface(regularFont);
		// Typing in the reference box drops any spinner filter: afterTextChanged calls resetFilter
		// for any non-empty text, and onTextChanged keeps referenceCondition in step. Clearing the
		// box to "" does not reset anything.
		referenceEditText.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable editable)
			{
				if(!referenceEditText.getText().toString().equalsIgnoreCase(""))
				{
					resetFilter();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				referenceCondition = s.toString();			
			}
		});

		collectionTextview = (TextView) view.findViewById(R.id.search_collection_textview);
		collectionTextview.setTypeface(boldFont);

		subcollectionTextview = (TextView) view.findViewById(R.id.search_subcollection_textview);
		subcollectionTextview.setTypeface(boldFont);

		caseTextview = (TextView) view.findViewById(R.id.search_case_textview);
		caseTextview.setTypeface(boldFont);

		braceletTextview = (TextView) view.findViewById(R.id.search_bracelet_textview);
		braceletTextview.setTypeface(boldFont);

		dialTextview = (TextView) view.findViewById(R.id.search_dial_textview);
		dialTextview.setTypeface(boldFont);

		calibreTextview = (TextView) view.findViewById(R.id.search_calibre_textview);
		calibreTextview.setTypeface(boldFont);
		
		referenceTextview = (TextView) view.findViewById(R.id.search_reference_textview);
		referenceTextview.setTypeface(boldFont);
		
		filterTextview = (TextView) view.findViewById(R.id.search_title_textview);
		filterTextview.setTypeface(boldFont);
		
		resetFilterTextView = (TextView) view.findViewById(R.id.search_reset_textview);
		resetFilterTextView.setTypeface(regularFont);

		collectionSpinner = (Spinner) view.findViewById(R.id.search_collection_spinner);
		collectionSpinner.setOnItemSelectedListener(collectionSpinnerListener);

		subCollectionSpinner = (Spinner) view.findViewById(R.id.search_subcollection_spinner);
		subCollectionSpinner.setOnItemSelectedListener(subCollectionSpinnerListener);

		caseSpinner = (Spinner) view.findViewById(R.id.search_case_spinner);
		caseSpinner.setOnItemSelectedListener(caseSpinnerListener);

		braceletSpinner = (Spinner) view.findViewById(R.id.search_bracelet_spinner);
		braceletSpinner.setOnItemSelectedListener(braceletSpinnerListener);

		dialSpinner = (Spinner) view.findViewById(R.id.search_dial_spinner);
		dialSpinner.setOnItemSelectedListener(dialSpinnerListener);

		calibreSpinner = (Spinner) view.findViewById(R.id.search_calibre_spinner);
		calibreSpinner.setOnItemSelectedListener(calibreSpinnerListener);
		
		// Only the calibre spinner gets its touch listener here; the other five get theirs from
		// enableSpinnerTouch one second after each load.
		calibreSpinner.setOnTouchListener(calibreSpinnerTouchListener);
		
		collectionSpinnerTextview = (TextView) view.findViewById(R.id.collection_spinner_textview);
		subCollectionSpinnerTextview = (TextView) view.findViewById(R.id.subcollection_spinner_textview);
		caseSpinnerTextview = (TextView) view.findViewById(R.id.case_spinner_textview);
		braceletSpinnerTextview = (TextView) view.findViewById(R.id.bracelet_spinner_textview);
		dialSpinnerTextview = (TextView) view.findViewById(R.id.dial_spinner_textview);
		calibreSpinnerTextview = (TextView) view.findViewById(R.id.calibre_spinner_textview);
		
		collectionSpinnerTextview.setTypeface(regularFont);
		subCollectionSpinnerTextview.setTypeface(regularFont);
		caseSpinnerTextview.setTypeface(regularFont);
		braceletSpinnerTextview.setTypeface(regularFont);
		dialSpinnerTextview.setTypeface(regularFont);
		calibreSpinnerTextview.setTypeface(regularFont);
		
		// The reset text and its icon share one listener, so both colour the text and run the
		// reset.
		resetFilterTextView.setOnTouchListener(resetFilterOnTouchListener);
		resetFilterImageView = (ImageView) view.findViewById(R.id.search_reset_imageview);
		resetFilterImageView.setOnTouchListener(resetFilterOnTouchListener);
		
		showResultButton = (Button) view.findViewById(R.id.search_result_button);
		showResultButton.setTypeface(boldFont);
		// A touch listener rather than a click listener, so it can swap colours on press and
		// release and consumes the whole gesture.
		showResultButton.setOnTouchListener(showResultOnTouchListener);		
		return view;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // A non-empty argument seeds conditions, so the first load is filtered and
        // initSpinnerWithCondition restores the labels from it. Otherwise conditions stays null
        // and the first load passes null to the query.
        if (!getConditions().equalsIgnoreCase("")) {
        	conditions = getConditions();
        }
        
    	// The task copies conditions when it is constructed, so the value set just above is the
    	// one queried.
    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
		watchWithConditionsTask.execute();
    }
    
    AdapterView.OnItemSelectedListener genderSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
    		
    		if(pos > 0) {
    			initConditions("");
    	    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
    			watchWithConditionsTask.execute();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    AdapterView.OnItemSelectedListener collectionSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
    		
    		// Index 0 is the prompt entry. A Spinner returns to position 0 when a new adapter is
    		// set, so this guard also stops each rebuild from starting another load.
    		if(pos > 0)
    		{
    			// The label is written before initConditions, because initConditions reads only
    			// the labels.
    			collectionSpinnerTextview.setText(parent.getSelectedItem().toString());
    			initConditions("");
    	    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
    			watchWithConditionsTask.execute();
    			// Recorded after execute() but before the task's onPostExecute can run on this
    			// same thread, so the rebuild passes this name to the new adapter.
    			collectionSelectedName = parent.getSelectedItem().toString();  
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    AdapterView.OnItemSelectedListener subCollectionSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
    		
    		if(pos > 0) {
    			subCollectionSpinnerTextview.setText(parent.getSelectedItem().toString());
    			initConditions("");
    	    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
    			watchWithConditionsTask.execute();
    			subCollectionSelectedName = parent.getSelectedItem().toString();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    AdapterView.OnItemSelectedListener caseSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
    		
    		if(pos > 0) {
    			caseSpinnerTextview.setText(parent.getSelectedItem().toString());
    			initConditions("");
    	    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
    			watchWithConditionsTask.execute();
    			caseSelectedName = parent.getSelectedItem().toString();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    AdapterView.OnItemSelectedListener braceletSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
    		
    		if(pos > 0) {
    			braceletSpinnerTextview.setText(parent.getSelectedItem().toString());
    			initConditions("");
    	    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
    			watchWithConditionsTask.execute();
    			braceletSelectedName = parent.getSelectedItem().toString();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    AdapterView.OnItemSelectedListener dialSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
    		if(pos > 0) {
    			dialSpinnerTextview.setText(parent.getSelectedItem().toString());
    			initConditions("");
    	    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
    			watchWithConditionsTask.execute();
    			dialSelectedName = parent.getSelectedItem().toString();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    AdapterView.OnItemSelectedListener calibreSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
    		
    		if(pos > 0) {
    			calibreSpinnerTextview.setText(parent.getSelectedItem().toString());
    			initConditions("");
    	    	SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
    			watchWithConditionsTask.execute();
    			calibreSelectedName = parent.getSelectedItem().toString();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };
    
    /**
     * Upper-cases only the first character, for example "leather strap" becomes "Leather strap". A
     * null or empty argument throws NullPointerException, so a watch with an empty bracelet name
     * stops the spinner rebuild.
     */
    public static String capitalizeFirstLetter(String string)
    {
        if (string == null) throw new NullPointerException("string");
        if (string.equals("")) throw new NullPointerException("string");

        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }
    
    /**
     * Runs on the main thread after each successful load. It rebuilds all six adapters from
     * watchList, then sets the labels. On the first filtered load it restores the labels from
     * conditions. Last, it schedules the spinner touch listeners to come back after one second.
     */
    private void initSpinnerWithCondition() {
		
		// Each list starts with the column's prompt string, then "All". The swaps below find the
		// prompts by the literal texts "Collection", "Subcollection", "Case", "Bracelet", "Dial"
		// and "Calibre". If a prompt string differs, indexOf returns -1 and Collections.swap
		// throws.
		String defaultSpinnerCollection = getString(R.string.collection_spinner_prompt);
		collectionArrayList = new ArrayList<String>();
		collectionArrayList.add(defaultSpinnerCollection);
		collectionArrayList.add("All");
		
		String defaultSpinnerSubCollection = getString(R.string.subcollection_spinner_prompt);
		subCollectionArrayList = new ArrayList<String>();
		subCollectionArrayList.add(defaultSpinnerSubCollection);
		subCollectionArrayList.add("All");
		
		String defaultSpinnerCase = getString(R.string.case_spinner_prompt);
		caseArrayList = new ArrayList<String>();
		caseArrayList.add(defaultSpinnerCase);
		caseArrayList.add("All");
		
		String defaultSpinnerBracelet = getString(R.string.bracelet_spinner_prompt);
		braceletArrayList = new ArrayList<String>();
		braceletArrayList.add(defaultSpinnerBracelet);
		braceletArrayList.add("All");
		
		String defaultSpinnerDial = getString(R.string.dial_spinner_prompt);
		dialArrayList = new ArrayList<String>();
		dialArrayList.add(defaultSpinnerDial);
		dialArrayList.add("All");
		
		String defaultSpinnerCalibre = getString(R.string.calibre_spinner_prompt);
		calibreArrayList = new ArrayList<String>();
		calibreArrayList.add(defaultSpinnerCalibre);
		calibreArrayList.add("All");
		
		// Values are kept once each, compared without regard to case, so "Steel" and "steel" give
		// a single entry, the first one seen.
		for (Watch watch : watchList) {
			if(!arrayListContains(collectionArrayList, watch.getCollection_name())) collectionArrayList.add(watch.getCollection_name());
			if(!arrayListContains(subCollectionArrayList, watch.getSubcollection_name())) subCollectionArrayList.add(watch.getSubcollection_name());
			if(!arrayListContains(caseArrayList, watch.getCase_name())) caseArrayList.add(watch.getCase_name());
			// The duplicate check uses the raw name but stores the capitalised one. This works
			// because arrayListContains ignores case; initConditions lower-cases the whole label
			// back.
			if(!arrayListContains(braceletArrayList, watch.getBracelet_name())) braceletArrayList.add(capitalizeFirstLetter(watch.getBracelet_name()));
			if(!arrayListContains(dialArrayList, watch.getDial_name())) dialArrayList.add(watch.getDial_name());
			if(!arrayListContains(calibreArrayList, watch.getCaliber_name())) calibreArrayList.add(watch.getCaliber_name());
		}
		
		// The collection list is not sorted, so its values keep the order the watches were
		// returned in. Prompt and "All" are already at 0 and 1, so these swaps leave it unchanged.
		Collections.swap(collectionArrayList, collectionArrayList.indexOf("Collection"), 0);
		Collections.swap(collectionArrayList, collectionArrayList.indexOf("All"), 1);
		
		// The adapter gets a fresh array on each load, so the choices are only as current as the
		// last finished task.
		collectionArray = new String[collectionArrayList.size()];
		collectionArray = collectionArrayList.toArray(collectionArray);
		SpinnerArrayAdapter collectionSpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, collectionArray);
		// The last picked name goes to the new adapter; how it is used is up to
		// SpinnerArrayAdapter.
		collectionSpinnerAdapter.setSelectedItemName(collectionSelectedName);
		collectionSpinner.setAdapter(collectionSpinnerAdapter);
		collectionSpinnerAdapter.notifyDataSetChanged();
		
		// Sorting uses case-sensitive natural order, which scatters the prompt and "All"; the two
		// swaps bring them back. Example: ["Case","All","Steel","Gold"] sorts to
		// ["All","Case","Gold","Steel"]. Swapping "Case" (index 1) with 0 gives
		// ["Case","All","Gold","Steel"], and "All" is then already at 1.
		Collections.sort(subCollectionArrayList);
		Collections.swap(subCollectionArrayList, subCollectionArrayList.indexOf("Subcollection"), 0);
		Collections.swap(subCollectionArrayList, subCollectionArrayList.indexOf("All"), 1);
		
		subCollectionArray = new String[subCollectionArrayList.size()];
		subCollectionArray = subCollectionArrayList.toArray(subCollectionArray);
		SpinnerArrayAdapter subCollectionSpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, subCollectionArray);
		subCollectionSpinnerAdapter.setSelectedItemName(subCollectionSelectedName);
		subCollectionSpinner.setAdapter(subCollectionSpinnerAdapter);
		subCollectionSpinnerAdapter.notifyDataSetChanged();
		
		Collections.sort(caseArrayList);
		Collections.swap(caseArrayList, caseArrayList.indexOf("Case"), 0);
		Collections.swap(caseArrayList, caseArrayList.indexOf("All"), 1);
		
		caseArray = new String[caseArrayList.size()];
		caseArray = caseArrayList.toArray(caseArray);
		SpinnerArrayAdapter caseSpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, caseArray);
		caseSpinnerAdapter.setSelectedItemName(caseSelectedName);
		caseSpinner.setAdapter(caseSpinnerAdapter);
		caseSpinnerAdapter.notifyDataSetChanged();
		
		Collections.sort(braceletArrayList);
		Collections.swap(braceletArrayList, braceletArrayList.indexOf("Bracelet"), 0);
		Collections.swap(braceletArrayList, braceletArrayList.indexOf("All"), 1);
		
		braceletArray = new String[braceletArrayList.size()];
		braceletArray = braceletArrayList.toArray(braceletArray);
		SpinnerArrayAdapter braceletSpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, braceletArray);
		braceletSpinnerAdapter.setSelectedItemName(braceletSelectedName);
		braceletSpinner.setAdapter(braceletSpinnerAdapter);
		braceletSpinnerAdapter.notifyDataSetChanged();
		
		Collections.sort(dialArrayList);
		Collections.swap(dialArrayList, dialArrayList.indexOf("Dial"), 0);
		Collections.swap(dialArrayList, dialArrayList.indexOf("All"), 1);
		
		dialArray = new String[dialArrayList.size()];
		dialArray = dialArrayList.toArray(dialArray);
		SpinnerArrayAdapter dialSpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, dialArray);
		dialSpinnerAdapter.setSelectedItemName(dialSelectedName);
		dialSpinner.setAdapter(dialSpinnerAdapter);
		dialSpinnerAdapter.notifyDataSetChanged();
		
		Collections.sort(calibreArrayList);
		Collections.swap(calibreArrayList, calibreArrayList.indexOf("Calibre"), 0);
		Collections.swap(calibreArrayList, calibreArrayList.indexOf("All"), 1);
		
		calibreArray = new String[calibreArrayList.size()];
		calibreArray = calibreArrayList.toArray(calibreArray);
		SpinnerArrayAdapter calibreSpinnerAdapter = new SpinnerArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, calibreArray);
		calibreSpinnerAdapter.setSelectedItemName(calibreSelectedName);
		calibreSpinner.setAdapter(calibreSpinnerAdapter);
		calibreSpinnerAdapter.notifyDataSetChanged();   
		
		// With no filter, every label shows "All" (index 1), so the next initConditions adds no
		// column.
		if(conditions == null)
		{
			collectionSpinnerTextview.setText(collectionArray[1]);
			subCollectionSpinnerTextview.setText(subCollectionArray[1]);
			caseSpinnerTextview.setText(caseArray[1]);
			braceletSpinnerTextview.setText(braceletArray[1]);
			dialSpinnerTextview.setText(dialArray[1]);
			calibreSpinnerTextview.setText(calibreArray[1]);
		}
		else if(firstExecution)
		{
			// These patterns must match the exact text initConditions writes, spacing included.
			// Collection has no space before "=", and the others do. A value runs to the quote
			// that is not doubled, and its doubled quotes are undone. When a column is absent, its
			// label falls back to "All".
			Pattern collectionPattern = Pattern.compile("collection_name= '((?:[^']|'')*)'");
			Matcher collectionMatcher = collectionPattern.matcher(conditions);
			if(collectionMatcher.find()) collectionSpinnerTextview.setText(collectionMatcher.group(1).replace("''", "'"));
			else collectionSpinnerTextview.setText(collectionArray[1]);
			
			Pattern subcollectionPattern = Pattern.compile("subcollection_name = '((?:[^']|'')*)'");
			Matcher subcollectionMatcher = subcollectionPattern.matcher(conditions);
			if(subcollectionMatcher.find()) subCollectionSpinnerTextview.setText(subcollectionMatcher.group(1).replace("''", "'"));
			else subCollectionSpinnerTextview.setText(subCollectionArray[1]);
			
			Pattern casePattern = Pattern.compile("case_name = '((?:[^']|'')*)'");
			Matcher caseMatcher = casePattern.matcher(conditions);
			if(caseMatcher.find()) caseSpinnerTextview.setText(caseMatcher.group(1).replace("''", "'"));
			else caseSpinnerTextview.setText(caseArray[1]);
			
			Pattern braceletPattern = Pattern.compile("bracelet_name = '((?:[^']|'')*)'");
			Matcher braceletMatcher = braceletPattern.matcher(conditions);
			if(braceletMatcher.find()) braceletSpinnerTextview.setText(braceletMatcher.group(1).replace("''", "'"));
			else braceletSpinnerTextview.setText(braceletArray[1]);
			
			Pattern dialPattern = Pattern.compile("dial_name = '((?:[^']|'')*)'");
			Matcher dialMatcher = dialPattern.matcher(conditions);
			if(dialMatcher.find()) dialSpinnerTextview.setText(dialMatcher.group(1).replace("''", "'"));
			else dialSpinnerTextview.setText(dialArray[1]);
			
			Pattern caliberPattern = Pattern.compile("caliber_name = '((?:[^']|'')*)'");
			Matcher caliberMatcher = caliberPattern.matcher(conditions);
			if(caliberMatcher.find()) calibreSpinnerTextview.setText(caliberMatcher.group(1).replace("''", "'"));
			else calibreSpinnerTextview.setText(calibreArray[1]);
			
			Pattern searchPattern = Pattern.compile("LIKE '%(.*?)%'");
			Matcher searchMatcher = searchPattern.matcher(conditions);
			// The lazy group stops at the first "%'". For "reference_formatted LIKE '%12''3%' OR
			// ..." it captures "12''3", shown as "12'3". Setting non-empty text here fires the
			// TextWatcher, whose resetFilter puts every label back to "All" and starts another
			// unfiltered load.
			if(searchMatcher.find()) referenceEditText.setText(searchMatcher.group(1).replace("''", "'"));
			else referenceEditText.setText("");
			
			// Later loads keep whatever labels the user has set instead of re-reading conditions.
			firstExecution = false;
		}
		
		// Se vuelven a habilitar los listeners con retraso para no provocar
		// una llamada concurrente a la base de datos de manera innecesaria
		final Handler handler = new Handler();
		// The Handler was created on the main thread, because this method runs from onPostExecute.
		// The executor's one-second delay therefore ends in a post back to the main thread.
		Runnable task = new Runnable()
		{
			public void run()
			{
				// Back on the main thread, which owns the views.
				handler.post(new Runnable()
				{
					public void run()
					{
						enableSpinnerTouch();
					}
				});
			}
		};
		
		workerBackground.schedule(task, 1, TimeUnit.SECONDS);
	}
    
	View.OnTouchListener genderSpinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == android.view.MotionEvent.ACTION_UP)
			{  
				referenceEditText.setText("");
				disableSpinnerTouch();
				initConditions("gender");
				SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
				watchWithConditionsTask.execute();
			}

			return false;
		}
	};
	
	/**
	 * On release it reloads with every filter except this column, so the list that opens offers
	 * the values still possible under the other five filters. It returns false so the spinner
	 * still handles the touch and opens its list.
	 */
	View.OnTouchListener collectionSpinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == android.view.MotionEvent.ACTION_UP)
			{
				// Clearing the reference fires the TextWatcher with empty text, which resets
				// nothing but sets referenceCondition to "".
				referenceEditText.setText("");
				// All six spinners ignore touches until enableSpinnerTouch runs one second after
				// this reload rebuilds them, so a second touch cannot start an overlapping load.
				disableSpinnerTouch();
				// The label of this column is left out. If it is the only non-"All" label,
				// conditions ends up "" rather than null.
				initConditions("collection");
				SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
				watchWithConditionsTask.execute();
				
			}

			return false;
		}
	};
	
	View.OnTouchListener subcollectionSpinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == android.view.MotionEvent.ACTION_UP)
			{
				referenceEditText.setText("");
				disableSpinnerTouch();
				initConditions("subcollection");
				SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
				watchWithConditionsTask.execute();
			}

			return false;
		}
	};
	
	View.OnTouchListener caseSpinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == android.view.MotionEvent.ACTION_UP)
			{
				referenceEditText.setText("");
				disableSpinnerTouch();
				initConditions("case");
				SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
				watchWithConditionsTask.execute();
			}

			return false;
		}
	};
	
	View.OnTouchListener braceletSpinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == android.view.MotionEvent.ACTION_UP)
			{		
				referenceEditText.setText("");
				disableSpinnerTouch();
				initConditions("bracelet");
				SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
				watchWithConditionsTask.execute();
				
			}

			return false;
		}
	};
	
	View.OnTouchListener dialSpinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == android.view.MotionEvent.ACTION_UP)
			{  
				referenceEditText.setText("");
				disableSpinnerTouch();
				initConditions("dial");
				SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
				watchWithConditionsTask.execute();
			}

			return false;
		}
	};
	
	View.OnTouchListener calibreSpinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == android.view.MotionEvent.ACTION_UP)
			{  
				referenceEditText.setText("");
				disableSpinnerTouch();
				initConditions("calibre");
				SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
				watchWithConditionsTask.execute();
			}

			return false;
		}
	};
	
	/**
	 * Colours the reset text red while pressed and back to default on release or cancel. Only a
	 * release clears the reference box and resets the spinner filter. Returning true keeps the
	 * whole gesture here.
	 */
	View.OnTouchListener resetFilterOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				int redOmega = getResources().getColor(R.color.red_omega);
				resetFilterTextView.setTextColor(redOmega);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				int defaultOmega = getResources().getColor(R.color.default_omega);
				resetFilterTextView.setTextColor(defaultOmega);
				// The reference box is cleared first; its TextWatcher then sees empty text and
				// does not reset the filter itself.
				referenceEditText.setText("");
				resetFilter();
			}
		    else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		    {
				int defaultOmega = getResources().getColor(R.color.default_omega);
				resetFilterTextView.setTextColor(defaultOmega);	    	
		    }
				
			return true;
		}
	};
	
	
	/**
	 * On release it rebuilds conditions from the labels and opens the result list, or shows a
	 * notice when the last load found no watches. Returning true consumes the gesture, so the
	 * button's own click handling never sees it.
	 */
	View.OnTouchListener showResultOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				int whiteOmega = getResources().getColor(R.color.watch_background);
				showResultButton.setTextColor(whiteOmega);
				showResultButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result_selected));
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				int defaultOmega = getResources().getColor(R.color.default_omega);
				showResultButton.setTextColor(defaultOmega);
				showResultButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
				// Recomputed from the labels so a label changed since the last load is included.
				initConditions("");
				
				// The typed reference is used only when no spinner filter is set. Example: with
				// every label "All" and "A'1" typed, conditions becomes "reference_formatted LIKE
				// '%A''1%' OR reference LIKE '%A''1%'".
				if(conditions == null && referenceCondition != null && !referenceCondition.equalsIgnoreCase(""))
				{
					// Escape single quotes so the typed reference stays inside the SQL literal
					String escapedReference = referenceCondition.replace("'", "''");
					conditions = "reference_formatted LIKE '%" + escapedReference + "%' OR reference LIKE '%" + escapedReference + "%'";
				}
					
				// watchList comes from the last finished load, so this check reflects the
				// conditions that load used. The reference condition built just above is not
				// queried here, and nothing happens before the first load finishes.
				if(watchList != null)
				{
					if(watchList.size() <= 0)
					{
						// Detaching the listener for one second keeps a repeat tap from stacking
						// dialogs. The Timer puts the listener back from its own thread.
						showResultButton.setOnTouchListener(null);
						Timer rearmTimer = new Timer();

						rearmTimer.schedule(new TimerTask() {

					        public void run() {
					        	showResultButton.setOnTouchListener(showResultOnTouchListener);
					        }
						}, 1000);
						NoticeDialogFragment dialog = new NoticeDialogFragment(SearchFragment.this, "OMEGA", getActivity().getResources().getString(R.string.search_alert_view_content), 5);
						dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
					}
					else
					{
						// The result list receives the final conditions under "search_condition",
						// and the activity keeps its own copy in searchCondition.
						SearchResultListFragment searchResultListFragment = new SearchResultListFragment();
						Bundle args = new Bundle();
						args.putString("search_condition", conditions);
						searchResultListFragment.setArguments(args);
						((SearchActivity) getActivity()).searchCondition = conditions;
						((SearchActivity) getActivity()).replaceCurrentFragmentWithFragment(searchResultListFragment, SEARCH_RESULT_POSITION);
					}
				}
			}
		    else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		    {
				int defaultOmega = getResources().getColor(R.color.default_omega);
				showResultButton.setTextColor(defaultOmega);
				showResultButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_result));
		    }
				
			return true;
		}
	};
	
	/**
	 * Does nothing when no filter is set. Otherwise every label goes to "All", so
	 * initConditions("") yields null and an unfiltered load runs. The last picked names are not
	 * cleared.
	 */
	private void resetFilter()
	{
		if(conditions != null)
		{
			collectionSpinnerTextview.setText(collectionArray[1]);
			subCollectionSpinnerTextview.setText(subCollectionArray[1]);
			caseSpinnerTextview.setText(caseArray[1]);
			braceletSpinnerTextview.setText(braceletArray[1]);
			dialSpinnerTextview.setText(dialArray[1]);
			calibreSpinnerTextview.setText(calibreArray[1]);
			
			initConditions("");
			SearchFragment.WatchWithConditionsTask watchWithConditionsTask = new SearchFragment.WatchWithConditionsTask();
			watchWithConditionsTask.execute();
		}
	}
	
	/**
	 * Restores the real per-column touch listeners in place of the blocker installed by
	 * disableSpinnerTouch.
	 */
	private void enableSpinnerTouch()
	{
		collectionSpinner.setOnTouchListener(collectionSpinnerTouchListener);
		subCollectionSpinner.setOnTouchListener(subcollectionSpinnerTouchListener);
		caseSpinner.setOnTouchListener(caseSpinnerTouchListener);
		braceletSpinner.setOnTouchListener(braceletSpinnerTouchListener);
		dialSpinner.setOnTouchListener(dialSpinnerTouchListener);
		calibreSpinner.setOnTouchListener(calibreSpinnerTouchListener);
	}
	
	private void disableSpinnerTouch()
	{
		// One listener returns true for every event, so the spinners never see a touch and cannot
		// open while it is installed.
		View.OnTouchListener disableTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		
		collectionSpinner.setOnTouchListener(disableTouchListener);
		subCollectionSpinner.setOnTouchListener(disableTouchListener);
		caseSpinner.setOnTouchListener(disableTouchListener);
		braceletSpinner.setOnTouchListener(disableTouchListener);
		dialSpinner.setOnTouchListener(disableTouchListener);
		calibreSpinner.setOnTouchListener(disableTouchListener);
	}
	
	/**
	 * Linear, case-insensitive search; for example, "steel" is found in ["Case","All","Steel"].
	 */
	private Boolean arrayListContains(ArrayList<String> arrayList, String name)
	{
		Boolean found = false;
		for (String string : arrayList) {
			if(string.equalsIgnoreCase(name))
			{
				found = true;
				break;
			}
		}
		return found;
	}  
	
	/**
	 * Builds a WHERE fragment from the six labels, skipping any label equal to "All" and the
	 * column named by filterSetting. For example, with case "Steel" and bracelet "Leather strap"
	 * set, the result is "case_name = 'Steel' AND bracelet_name = 'leather strap'". A quote in a
	 * label is doubled, so it stays inside the SQL literal.
	 */
	private void initConditions(String filterSetting)
	{
		conditions = "";
		
		// A label is skipped if it reads "All" in any case, or if it is the column being touched.
		// The first column written opens the string and later ones are joined with " AND ". The
		// column texts here are what the restore patterns in initSpinnerWithCondition match.
		if(!collectionSpinnerTextview.getText().toString().equalsIgnoreCase("All") && !filterSetting.equalsIgnoreCase("collection"))
		{
			if(conditions.equalsIgnoreCase("")) conditions = conditions + "collection_name= '" + collectionSpinnerTextview.getText().toString().replace("'", "''") + "'";
			else conditions = conditions + " AND collection_name= '" + collectionSpinnerTextview.getText().toString().replace("'", "''") + "'";
		}
			
		if(!subCollectionSpinnerTextview.getText().toString().equalsIgnoreCase("All") && !filterSetting.equalsIgnoreCase("subcollection"))
		{
			if(conditions.equalsIgnoreCase("")) conditions = conditions + "subcollection_name = '" + subCollectionSpinnerTextview.getText().toString().replace("'", "''") + "'";
			else conditions = conditions + " AND subcollection_name = '" + subCollectionSpinnerTextview.getText().toString().replace("'", "''") + "'";
		}
		
		if(!caseSpinnerTextview.getText().toString().equalsIgnoreCase("All") && !filterSetting.equalsIgnoreCase("case"))
		{
			if(conditions.equalsIgnoreCase("")) conditions = conditions + "case_name = '" + caseSpinnerTextview.getText().toString().replace("'", "''") + "'";
			else conditions = conditions + " AND case_name = '" + caseSpinnerTextview.getText().toString().replace("'", "''") + "'";
		}
		
		if(!braceletSpinnerTextview.getText().toString().equalsIgnoreCase("All") && !filterSetting.equalsIgnoreCase("bracelet"))
		{
			// The whole label is lower-cased, not just its first letter, for example "Leather
			// Strap" becomes "leather strap".
			if(conditions.equalsIgnoreCase("")) conditions = conditions + "bracelet_name = '" + braceletSpinnerTextview.getText().toString().toLowerCase().replace("'", "''") + "'";
			else conditions = conditions + " AND bracelet_name = '" + braceletSpinnerTextview.getText().toString().toLowerCase().replace("'", "''") + "'";
		}
		
		if(!dialSpinnerTextview.getText().toString().equalsIgnoreCase("All") && !filterSetting.equalsIgnoreCase("dial"))
		{
			if(conditions.equalsIgnoreCase("")) conditions = conditions + "dial_name = '" + dialSpinnerTextview.getText().toString().replace("'", "''") + "'";
			else conditions = conditions + " AND dial_name = '" + dialSpinnerTextview.getText().toString().replace("'", "''") + "'";
		}
		
		if(!calibreSpinnerTextview.getText().toString().equalsIgnoreCase("All") && !filterSetting.equalsIgnoreCase("calibre"))
		{
			if(conditions.equalsIgnoreCase("")) conditions = conditions + "caliber_name = '" + calibreSpinnerTextview.getText().toString().replace("'", "''") + "'" ;
			else conditions = conditions + " AND caliber_name = '" + calibreSpinnerTextview.getText().toString().replace("'", "''") + "'" ;
		}
		
		// Null is returned only when nothing was added and no column was excluded. A touch that
		// excludes the one active column leaves "" instead, which the first-load restore in
		// initSpinnerWithCondition treats as a filter with no columns.
		if(conditions.equalsIgnoreCase("") && filterSetting.equalsIgnoreCase(""))
		{
			conditions = null;
		}
	}
	
    /**
     * Loads watchList for the value conditions holds when execute is called. Both fields are only
     * read and written on the main thread: the worker uses the task's own copies.
     */
    private class WatchWithConditionsTask extends AsyncTask<String, Void, Integer> {
    	protected String mError;
    	/**
    	 * Field initialisers run in the constructor on the main thread, so the query uses
    	 * conditions as it was at that moment, whatever changes later.
    	 */
    	private final String mConditions = conditions;
    	private List<Watch> mWatchList;
    	private final Context mContext = getActivity();
    	
		@Override
		protected Integer doInBackground(String... params) {
			
			// The activity is taken when the task is made, since the fragment may leave it while
			// the query runs.
			OmegaSQLiteHelper dbHelper = new OmegaSQLiteHelper(mContext);
			
			try {
				// Return code 1 carries the SQLException message to onPostExecute; 0 means
				// mWatchList holds the result.
				dbHelper.openDataBase();
			} catch (SQLException sqle) {
				this.mError = sqle.getMessage();
				return 1;
			}
			
			// The helper is closed only on this path; the open-failure path returns before
			// reaching it.
			mWatchList = dbHelper.getWatchWithConditions(mConditions);
			
			dbHelper.close();
			
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, so writing watchList and touching views here needs no
			// locking.
			switch (result) {
			case 0:
				watchList = mWatchList;
				// initSpinnerWithCondition needs an attached activity for getString and the
				// adapters. When the fragment has been detached, watchList is still updated but
				// nothing is rebuilt.
				if (getActivity() != null) {
					initSpinnerWithCondition();
				}
				break;

			case 1:
				// On failure watchList keeps its previous value, and spinner touches blocked by a
				// touch listener stay blocked, because only a successful rebuild schedules their
				// return.
				Log.e("dbHelper ERROR :", mError);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The dialog's OK needs no action: the result button has already re-armed itself after one
	 * second.
	 */
	@Override
	public void onDialogOKClick(NoticeDialogFragment dialog) {

	}
}
