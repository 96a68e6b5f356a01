/*
 * Pager adapter with one page per image URL. Each page inflates the news_images layout and loads
 * its URL into an AsyncImageView. The page hides its progress bar once loading ends, whether or
 * not it succeeded, and reports a tap on the page through pageIsTouchUp. The object the pager
 * tracks for each page is the inflated view itself.
 */
package com.lorberex.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorberex.android.R;
import com.lorberex.android.application.AsyncImageView;

import java.util.List;

public class NewsImagesPageControllerAdapter extends PagerAdapter {
	
	public interface NewsImagesPageControllerAdapterListener {
		public void connexionError();
		public void pageIsTouchUp();
	}
	
	private Context context;
	private NewsImagesPageControllerAdapterListener  mListener;
	private List<String> newsImagesList;
	
	public NewsImagesPageControllerAdapter (Context context, NewsImagesPageControllerAdapterListener listener, List<String> newsImagesList) {
		this.mListener = listener;
		this.newsImagesList = newsImagesList;
		this.context = context;
	}
	
	
	public String getItem (int position) {
		return newsImagesList.get (position);
	}
 
	@Override
	public int getCount() {
		return newsImagesList.size();
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, so it is removed from the container
		// directly.
		View view = (View)object;
		container.removeView (view);
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition (Object object) {
		// POSITION_NONE makes the pager drop and rebuild its pages on notifyDataSetChanged, so a
		// changed image list is redrawn.
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
 
	    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view =  layoutInflater.inflate(R.layout.news_images, container, false);
	    view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View clickedView) {
				mListener.pageIsTouchUp();
			}
	    });
	    
	    final AsyncImageView imageView = (AsyncImageView) view.findViewById (R.id.NewsImageView);
	    final ProgressBar progress = (ProgressBar) view.findViewById(R.id.NewsImageViewProgressBar);
	    imageView.setImageUrl (newsImagesList.get (position));
	    imageView.setOnImageLoadedListener(new AsyncImageView.OnImageLoadedListener() {
			@Override
			public boolean onImageLoaded(boolean success) {
				progress.setVisibility(View.GONE);
				return false;
			}
		}) ;
		// The page is added to the container before it is returned, and isViewFromObject then
		// matches it by identity.
		container.addView(view);
		 
		return view;
	}
	
}
