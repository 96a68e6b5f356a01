/*
 * Backs a ViewPager with one detail page per Watch. instantiateItem inflates the page, fills its
 * labels, sets the arrow images and attaches touch listeners. The arrow listeners report back to
 * this adapter, which passes the page position on to the PagerAdapterListener. The scroll view
 * reports back through onScrollChanged, which switches the more/less button and its listener's
 * state. An optional favorites list, set with setFavoriteWatchList, decides whether a page shows a
 * favorites marker. The sort methods reorder the watch list in place and notify. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt with the new order.
 */
package com.lorberex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.ScrollViewExt;
import com.lorberex.android.objects.ScrollViewListener;
import com.lorberex.android.objects.Watch;
import com.lorberex.android.objects.WatchDetailsLeftArrowOnTouchListener;
import com.lorberex.android.objects.WatchDetailsMoreOnTouchListener;
import com.lorberex.android.objects.WatchDetailsRightArrowOnTouchListener;
import com.lorberex.android.ui.NavigationActivity;
import com.lorberex.android.ui.SearchActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the scroll and arrow callbacks itself, so every page's listeners report to this one
 * adapter.
 */
public class WatchesDetailsPageControllerAdapter extends PagerAdapter
		implements ScrollViewListener, WatchDetailsRightArrowOnTouchListener.RightArrowTouchUpListener,
		WatchDetailsLeftArrowOnTouchListener.LeftArrowTouchUpListener {

	

	/**
	 * Receives arrow taps together with the position of the page they came from.
	 */
	public interface PagerAdapterListener {
		
		public void onRightArrowTouchUp(int position);
		public void onLeftArrowTouchUp(int position);
	}

	private final Context mContext;
	/**
	 * This is the caller's own list, not a copy, so the sort methods reorder it for the caller
	 * too.
	 */
	private final List<Watch> watches;
	private final PagerAdapterListener mListener;
	private Typeface omegaBoldFont;
	private Typeface omegaRegularFont;
	/**
	 * Null until setFavoriteWatchList is called; while it is null, no page shows the favorites
	 * marker.
	 */
	private List<Watch> favoriteWatchList;

	public WatchesDetailsPageControllerAdapter(Context context, List<Watch> list, 
			PagerAdapterListener listener) {

		mContext = context;
		this.watches = list;
		this.mListener = listener;

		// Both fonts are loaded once and applied to every page's labels.
		this.omegaBoldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Bold.ttf");
		this.omegaRegularFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Regular.ttf");
	}

	@Override
	public int getCount() {
		return watches.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Not attached on inflate; the page is added to the container by hand just before it is
		// returned.
		View layout = inflater.inflate(R.layout.watch_details_test,
				container, false);

		final ImageView watchImage = (ImageView) layout.findViewById(R.id.watch_image);
		final ImageView watchPlus = (ImageView) layout.findViewById(R.id.watch_plus);
		final ScrollViewExt watchScroller = (ScrollViewExt) layout.findViewById(R.id.watch_scroller);
		final ImageView leftArrow = (ImageView) layout.findViewById(R.id.left_arrow);
		final ImageView rightArrow = (ImageView) layout.findViewById(R.id.right_arrow);
		final ProgressBar highlightsProgress = (ProgressBar) layout.findViewById(R.id.HighlightsProgress);
		final RelativeLayout watchPlusLayout = (RelativeLayout) layout.findViewById(R.id.watch_plus_layout);
		TextView watchId = (TextView) layout.findViewById(R.id.watch_id);
		TextView watchName = (TextView) layout.findViewById(R.id.watch_name);
		TextView watchReference = (TextView) layout.findViewById(R.id.watch_reference);
		TextView watchCollectionLabel = (TextView) layout.findViewById(R.id.watch_collection_label);
		TextView watchCollectionContent = (TextView) layout.findViewById(R.id.watch_collection_content);
		TextView watchVersionLabel = (TextView) layout.findViewById(R.id.watch_version_label);
		TextView watchVersionContent = (TextView) layout.findViewById(R.id.watch_version_content);
		TextView watchReferenceLabel = (TextView) layout.findViewById(R.id.watch_reference_label);
		TextView watchReferenceContent = (TextView) layout.findViewById(R.id.watch_reference_content);
		TextView watchHighlightsLabel = (TextView) layout.findViewById(R.id.watch_highlights_label);
		TextView watchHighlightsContent = (TextView) layout.findViewById(R.id.watch_highlights_content);
		TextView watchCrystalLabel = (TextView) layout.findViewById(R.id.watch_crystal_label);
		TextView watchCrystalContent = (TextView) layout.findViewById(R.id.watch_crystal_content);
		TextView watchCaseLabel = (TextView) layout.findViewById(R.id.watch_case_label);
		TextView watchCaseContent = (TextView) layout.findViewById(R.id.watch_case_content);
		TextView watchDialLabel = (TextView) layout.findViewById(R.id.watch_dial_label);
		TextView watchDialContent = (TextView) layout.findViewById(R.id.watch_dial_content);
		TextView watchWaterResistanceLabel = (TextView) layout.findViewById(R.id.watch_water_resistance_label);
		TextView watchWaterResistanceContent = (TextView) layout.findViewById(R.id.watch_water_resistance_content);
		TextView watchSizeLabel = (TextView) layout.findViewById(R.id.watch_size_label);
		TextView watchSizeContent = (TextView) layout.findViewById(R.id.watch_size_content);
		TextView watchMovementLabel = (TextView) layout.findViewById(R.id.watch_movement_label);
		TextView watchMovementContent = (TextView) layout.findViewById(R.id.watch_movement_content);
		LinearLayout isFavorites = (LinearLayout) layout.findViewById(R.id.isFavorites);

		// Resolved from the watch's image file name by getWatchResIdFromWatchPosition.
		int resId = getWatchResIdFromWatchPosition(position);

		watchImage.setImageResource(resId);

		// Starts in state 0. The same instance goes to the scroll view so that onScrollChanged can
		// change its state as the page scrolls.
		final WatchDetailsMoreOnTouchListener watchDetailsMoreOnTouchListener = new WatchDetailsMoreOnTouchListener(0,watchScroller, watchPlusLayout, watchPlus);
		watchPlusLayout.setOnTouchListener(watchDetailsMoreOnTouchListener);
		watchScroller.setScrollViewListener(this, watchPlus, watchDetailsMoreOnTouchListener);
		// Each arrow listener is given this adapter and the page position, so a tap can come back
		// through onRightArrowTouchUp or onLeftArrowTouchUp with its page.
		WatchDetailsRightArrowOnTouchListener watchDetailsRightArrowOnTouchListener = new WatchDetailsRightArrowOnTouchListener(this, position, this, rightArrow);
		rightArrow.setOnTouchListener(watchDetailsRightArrowOnTouchListener);
		WatchDetailsLeftArrowOnTouchListener watchDetailsLeftArrowOnTouchListener = new WatchDetailsLeftArrowOnTouchListener(this, position, leftArrow);
		leftArrow.setOnTouchListener(watchDetailsLeftArrowOnTouchListener);
		highlightsProgress.setVisibility(View.GONE);

		// Only the arrow images change at the ends; the listeners stay attached. With 5 watches,
		// page 0 gets the disabled left image and page 4 the disabled right one.
		if (position == 0) {

			leftArrow.setImageResource(R.drawable.watch_details_left_arrow_unabled);
		} else {

			leftArrow.setImageResource(R.drawable.watch_details_left_arrow);
		}

		if (position == getCount() - 1) {

			rightArrow.setImageResource(R.drawable.watch_details_right_arrow_unabled);
		} else {

			rightArrow.setImageResource(R.drawable.watch_details_right_arrow);
		}

		Watch currentWatch = watches.get(position);
		
		// Linear scan that compares uids ignoring case and stops at the first match.
		Boolean isFavorite = false;
		
		if(favoriteWatchList != null) {
			
			for(Watch currentFavoriteWatch : favoriteWatchList) {
				
				if(currentFavoriteWatch.getWatch_uid().equalsIgnoreCase(currentWatch.getWatch_uid())) {
					
					isFavorite = true;
					break;
				}
			}
		}
		
		// Only a favorite gets a visible marker with a click handler; otherwise the marker is
		// hidden and its handler cleared, since views may carry an earlier state.
		if(isFavorite) {
			
			isFavorites.setVisibility(View.VISIBLE);
			
			View.OnClickListener isFavoriteOnClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mContext != null) {
						
						// getClass().equals matches the exact activity class only, so a subclass
						// of either activity takes neither branch.
						if(mContext.getClass().equals(NavigationActivity.class)) {
							
							((NavigationActivity)mContext).onNavigationItemSelected(4);
						}
						else if(mContext.getClass().equals(SearchActivity.class)) {
							
							// commit() writes synchronously, so the flag is stored before
							// onBackPressed leaves the search screen.
							SharedPreferences settings = mContext.getSharedPreferences("OmegaPrefsFiles", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("seeMyFavorites", true);
							editor.commit();
							
							((SearchActivity)mContext).navigationPosition = 0;
							((SearchActivity)mContext).onBackPressed();
						}
					}
				}
			};
			
			isFavorites.setOnClickListener(isFavoriteOnClickListener);
		}
		else {
			
			// INVISIBLE keeps the marker's space in the layout, so the page does not shift.
			isFavorites.setVisibility(View.INVISIBLE);
			isFavorites.setOnClickListener(null);
		}

		watchId.setTypeface(omegaBoldFont);
		watchId.setTextSize(12.0f);
		
		// True only when the list holds exactly one watch. Both arrows are then hidden and the
		// collection name replaces the counter.
		if(position == 0 && position == getCount()-1) {
			
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
			watchId.setText(currentWatch.getCollection_name());
		}
		else {
			
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			// The counter is one-based: position 2 of 7 shows "3/7".
			watchId.setText((position + 1) + "/" + getCount());
		}
		
		watchName.setTypeface(omegaBoldFont);
		watchName.setTextSize(16.0f);
		watchName.setText(currentWatch.getCase_name() + " on "
				+ currentWatch.getBracelet_name());

		watchReference.setTypeface(omegaBoldFont);
		watchReference.setTextSize(10.0f);
		watchReference.setText("Ref: " + currentWatch.getReference_formatted());

		watchCollectionLabel.setTypeface(omegaBoldFont);

		watchCollectionContent.setTypeface(omegaRegularFont);
		watchCollectionContent.setText(currentWatch.getCollection_name());

		watchVersionLabel.setTypeface(omegaBoldFont);

		watchVersionContent.setTypeface(omegaRegularFont);
		watchVersionContent.setText(currentWatch.getCase_name() + " on "
				+ currentWatch.getBracelet_name());
		watchReferenceLabel.setTypeface(omegaBoldFont);

		watchReferenceContent.setTypeface(omegaRegularFont);
		watchReferenceContent.setText(currentWatch
				.getReference_formatted());

		watchHighlightsLabel.setTypeface(omegaBoldFont);

		watchHighlightsContent.setTypeface(omegaRegularFont);
		watchHighlightsContent.setText(currentWatch.getHighlights());
		watchCrystalLabel.setTypeface(omegaBoldFont);

		watchCrystalContent.setTypeface(omegaRegularFont);
		watchCrystalContent.setText(currentWatch.getCrystal_name());
		watchCaseLabel.setTypeface(omegaBoldFont);

		watchCaseContent.setTypeface(omegaRegularFont);
		watchCaseContent.setText(currentWatch.getCase_name());
		watchDialLabel.setTypeface(omegaBoldFont);

		watchDialContent.setTypeface(omegaRegularFont);
		watchDialContent.setText(currentWatch.getDial_name());
		watchWaterResistanceLabel.setTypeface(omegaBoldFont);

		watchWaterResistanceContent.setTypeface(omegaRegularFont);
		// For example, 100 and 330 give "100 m (330 feet)" followed by a newline.
		watchWaterResistanceContent.setText(currentWatch.getWatch_meters()
				+ " m " + "(" + currentWatch.getWatch_feet() + " feet)\n");

		watchSizeLabel.setTypeface(omegaBoldFont);

		watchSizeContent.setTypeface(omegaRegularFont);
		watchSizeContent.setText("Diameter: "
				+ currentWatch.getCase_diameter() + " mm");
		watchMovementLabel.setTypeface(omegaBoldFont);

		watchMovementContent.setTypeface(omegaRegularFont);
		// Three lines: caliber name, caliber description and "Power reserve: " with its value.
		watchMovementContent.setText("Caliber: " + currentWatch.getCaliber_name()
				+ "\n" + currentWatch.getCaliber_description() + "\nPower reserve: "+ currentWatch.getCaliber_power());

		container.addView(layout);

		return layout;
	}

	/**
	 * Strips the extension, so "watch.png" looks up the drawable "watch". The name must contain a
	 * '.', because lastIndexOf returns -1 otherwise and substring(0, -1) throws. getIdentifier
	 * returns 0 when no drawable has that name.
	 */
	private int getWatchResIdFromWatchPosition(int position) {
		
		String nameFile = watches.get(position).getImage_watch().substring(0, watches.get(position).getImage_watch().lastIndexOf('.'));
		return this.mContext.getResources().getIdentifier(nameFile,"drawable", this.mContext.getPackageName());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The inflated page view itself is the key returned by instantiateItem.
		return view == object;
	}

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy,
			ImageView moreInfosButton, WatchDetailsMoreOnTouchListener watchDetailsMoreOnTouchListener) {
		
		// The switch point is a third of the scroll view's height. At a height of 900, y ≥ 300
		// shows the less-info image and sets state 1; anything lower restores the more-info image
		// and state 0.
		if (y >= scrollView.getHeight() / 3) {
			
			moreInfosButton.setImageResource(R.drawable.watch_details_less_info);
			watchDetailsMoreOnTouchListener.setMoreLessInfos(1);				
		} else {
			
			moreInfosButton.setImageResource(R.drawable.watch_details_more_info);
			watchDetailsMoreOnTouchListener.setMoreLessInfos(0);
		}
	}

	public Watch getItem(int position) {

		return watches.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and re-instantiate every page on
		// notifyDataSetChanged, so new sort orders and favorites appear.
		return POSITION_NONE;
	}

	@Override
	public void onRightArrowTouchUp(int position) {
		
		mListener.onRightArrowTouchUp(position);
	}

	@Override
	public void onLeftArrowTouchUp(int position) {
		
		mListener.onLeftArrowTouchUp(position);
	}
	
	/**
	 * Does not notify; the list affects pages built afterwards, or all pages after the next
	 * notifyDataSetChanged.
	 */
	public void setFavoriteWatchList(List<Watch> favoriteWatchList) {
		
		this.favoriteWatchList = favoriteWatchList;
	}

	/**
	 * Collections.sort is stable, so the chained sorts build a compound order with the last sort
	 * as the primary key. The result is collection, then subcollection, then sub-subcollection
	 * ascending, and within equal names higher flagship values first.
	 */
	public void sortByCollection() {
		
		Collections.sort(watches, new Comparator<Watch>() {

			public int compare(Watch watch1, Watch watch2) {

				// Orders by descending flagship: a watch with 1 comes before one with 0.
				if(watch1.getFlagship() > watch2.getFlagship()) {

					return -1;
				} else if(watch1.getFlagship() < watch2.getFlagship()) {

					return 1;
				} else {

					return 0;
				}
			}
		});
		
		Collections.sort(watches, new Comparator<Watch>() {

			public int compare(Watch watch1, Watch watch2) {

				return watch1.getSubsubcollection_name().compareTo(watch2.getSubsubcollection_name());
			}
		});
		
		Collections.sort(watches, new Comparator<Watch>() {

			public int compare(Watch watch1, Watch watch2) {

				return watch1.getSubcollection_name().compareTo(watch2.getSubcollection_name());
			}
		});
		
		Collections.sort(watches, new Comparator<Watch>() {

			public int compare(Watch watch1, Watch watch2) {

				return watch1.getCollection_name().compareTo(watch2.getCollection_name());
			}
		});

		// Together with POSITION_NONE, this rebuilds every page in the new order.
		notifyDataSetChanged();
	}
	
	/**
	 * With both sorts stable, flagship descending ends up as the primary key and watch status,
	 * compared ascending, breaks ties.
	 */
	public void sortByDate() {
		
		Collections.sort(watches, new Comparator<Watch>() {

			public int compare(Watch watch1, Watch watch2) {

				return watch1.getWatch_status().compareTo(watch2.getWatch_status());
			}
		});

		Collections.sort(watches, new Comparator<Watch>() {

			public int compare(Watch watch1, Watch watch2) {

				if(watch1.getFlagship() > watch2.getFlagship()) {

					return -1;
				} else if(watch1.getFlagship() < watch2.getFlagship()) {

					return 1;
				} else {

					return 0;
				}
			}
		});
		
		// Same refresh as sortByCollection, so pages are rebuilt in the new order.
		notifyDataSetChanged();
	}
}
