package com.lorberex.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorberex.android.R;
import com.lorberex.android.objects.Wallpaper;

import java.util.List;

/**
 * Pager with one wallpaper image per page. A tap anywhere on a page is reported through the
 * listener.
 */
public class WallPapersPageControllerAdapter extends PagerAdapter {

	public interface WallPapersPageControllerAdapterListener {
		public void pageIsTouchUp();
	}

	private List<Wallpaper> wallpapersList;
	private Context context;
	private WallPapersPageControllerAdapterListener mListener;

	public WallPapersPageControllerAdapter(Context context,
			WallPapersPageControllerAdapterListener listener,
			List<Wallpaper> wallpapersList) {
		super();
		this.context = context;
		this.wallpapersList = wallpapersList;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return wallpapersList.size();
	}

	public Wallpaper getItem(int position) {
		return wallpapersList.get(position);
	}

	/**
	 * Get rid of the pages that are swiped away
	 * */
	@Override
	public void destroyItem(ViewGroup container, int position,
			Object instantiatedItem) {
		View view = (View) instantiatedItem;
		container.removeView(view);
	}

	/**
	 * Make sure an object is a view. For our pager it is as simple as
	 * determining if the object is the same as the view
	 * */
	@Override
	public boolean isViewFromObject(View view, Object instantiatedItem) {
		return view == (instantiatedItem);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
		// keeping the existing views.
		return POSITION_NONE;
	}

	/**
	 * Instantiate the pager view - This is where all the action takes place
	 * here, we inflate the view, add the view to the container or parent and
	 * return the inflated view
	 * */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Use a layout inflator to inflate the view from the layout file
		// specified
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View wallPapersPage = inflater.inflate(R.layout.wallpapers, container,
				false);
		
		View.OnClickListener viewOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mListener is called on every tap with no null check, so it must be non-null.
				mListener.pageIsTouchUp();
			}
		};

		wallPapersPage.setOnClickListener(viewOnClickListener);
		
		ImageView wallPapersImageView = (ImageView) wallPapersPage
				.findViewById(R.id.WallpapersImageView);

		String imageName = wallpapersList.get(position).getName();
		// The drawable is looked up by the wallpaper's name. getIdentifier returns 0 when no
		// drawable has that name.
		int id = context.getResources().getIdentifier(imageName,
				"drawable", context.getPackageName());
		wallPapersImageView.setImageResource(id);

		// The page view doubles as its own key object. isViewFromObject compares by identity, and
		// destroyItem removes this same view.
		container.addView(wallPapersPage);
		return wallPapersPage;
	}

}
