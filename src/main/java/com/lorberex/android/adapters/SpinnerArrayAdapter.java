/*
 * Turns a string array into spinner rows, where row 0 is a header that cannot be picked and uses
 * its own layout, and every other row uses a middle layout. The closed view and the dropdown both
 * go through getCustomView, which sets the title, applies the bold font and colors the marked row
 * red and the rest black. A row can be marked by index through setSelectedItemId or by title
 * through setSelectedItemName. When a title is set, it decides the color and the index no longer
 * matters. Neither setter refreshes the adapter, so a new mark shows the next time rows are drawn.
 */
package com.lorberex.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorberex.android.R;

public class SpinnerArrayAdapter extends ArrayAdapter<Object> {
	
	/**
	 * Kept so getCustomView can inflate rows and resolve colors.
	 */
	Context context;
    /**
     * The same array is handed to super; getCustomView indexes it by position, so it must hold a
     * title for every row, including the header at 0.
     */
    String[] titleArray;
    Typeface boldFont;
    /**
     * Defaults to 0, the header index, which getCustomView never colors, so no row is marked by
     * index until the setter is called.
     */
    int selectedItemId;
    /**
     * Null means coloring depends only on selectedItemId.
     */
    String selectedItemName;
    
    public SpinnerArrayAdapter(Context context, int textViewResourceId,
                    String[] objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.titleArray = objects;  
            // Loaded once per adapter and shared by every row.
            this.boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Bold.ttf");
    }     

    public void setSelectedItemId(int selectedItemId) {
    	this.selectedItemId = selectedItemId;
    }
    
    public void setSelectedItemName(String selectedItemName) {
    	this.selectedItemName = selectedItemName;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// Sends the closed view through the same builder as the dropdown, so the collapsed spinner
    	// looks like the matching dropdown row.
    	return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	
    	return getCustomView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
    	// The first row is a header and cannot be selected
    	if(position == 0)	{
    		// Returning false for row 0 keeps the header in the dropdown but stops it from being
    		// chosen.
    		return false;
    	}
    	else	{
    		return true;
    	}
    }
    
    public View getCustomView(int position, View convertView, ViewGroup parent) {
    	
    	// convertView is never reused, so each call inflates a new row and a header layout can
    	// never be recycled into a middle position.
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View row;
    	
    	if(position == 0)	{
    		row = inflater.inflate(R.layout.spinner_cell_title_header, parent, false);
    	}
    	else	{
    		row = inflater.inflate(R.layout.spinner_cell_title_middle, parent, false);
    	}
    		
	    TextView titleTextView = (TextView) row.findViewById(R.id.title);
	    titleTextView.setText(titleArray[position]);
	    titleTextView.setTypeface(boldFont);
	    
	    // The index check skips 0. For example, an id of 3 turns row 3 red and leaves the others
	    // black, while an id of 0 marks nothing.
	    if(selectedItemId == position && selectedItemId != 0) {
	    	titleTextView.setTextColor(context.getResources().getColor(R.color.red_omega));
	    }
	    else {
	    	titleTextView.setTextColor(context.getResources().getColor(android.R.color.black));	
	    }
	    // Runs after the index check and overwrites its color. The comparison ignores case, so a
	    // name of "paris" marks a row titled "Paris".
	    if(selectedItemName != null) {
	    	if(selectedItemName.equalsIgnoreCase(titleArray[position])) {
			    	titleTextView.setTextColor(context.getResources().getColor(R.color.red_omega));
		    }
		    else {
		    	titleTextView.setTextColor(context.getResources().getColor(android.R.color.black));	
		    }
	    }
	    
	    return row;
    }
 }
