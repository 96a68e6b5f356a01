package com.lorberex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.News;
import com.lorberex.android.objects.NewsItem;
import com.lorberex.android.utils.TaskManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * News list whose thumbnails come from cached ".omega" files or are queued on the TaskManager. It
 * has no row cap.
 */
public class NewsItemAdapter extends ArrayAdapter<News> implements TaskManager.TaskManagerListener {

    /** TaskManager to manage news images */
    private TaskManager   taskManager;
    
	public interface NewsItemAdapterListener {
		public void connexionError();
	}
	
    /** ArrayList of all news items */
    private ArrayList<News>	newsList;

    private Typeface   titleFont;
    /**
     * Fonts and sizes are applied only when a row is inflated, so setters called after rows exist
     * affect new rows only. The default size of 0 is passed to setTextSize as is.
     */
    private float      titleSize                 = 0;
    private Typeface   descriptionFont;
    private float      descriptionSize           = 0; 
    private Context    context;
    private String     localNewsFolderURL;
    private NewsItemAdapterListener mListener;

    public static class ViewHolder {
        public ProgressBar progress;
        public ImageView   iconCell;
        public TextView    titleCell;
        public TextView    descriptionCell;
	}

    
    /**
     * NewsItemAdapter class Constructor 
     * 
     * @param context
     * @param listener
     * @param textViewResourceId
     * @param news
     */
    public NewsItemAdapter (Context context, NewsItemAdapterListener listener, int textViewResourceId, ArrayList<News> news) {
        super (context, textViewResourceId, news);

        this.newsList = news;
        this.context = context;
		// The resource string must begin and end with a path separator, because names are appended
		// directly.
		localNewsFolderURL = Environment.getExternalStorageDirectory() + this.context.getResources().getString(R.string.local_img_news_path);
        taskManager = new TaskManager (this, localNewsFolderURL);
        mListener = listener;

    }

    public void setTitleFont (Typeface titleFont) {
        this.titleFont = titleFont;
    }
    
    public Typeface getTitleFont () {
        return titleFont;
    }
    
    public void setTitleSize (float titleSize) {
        this.titleSize = titleSize;
    }

    public float getTitleSize () {
        return titleSize;
    }
    
    public void setDescriptionFont (Typeface descriptionFont) {
        this.descriptionFont = descriptionFont;
    }

    public Typeface getDescriptionFont () {
        return descriptionFont;
    }
    
    public void setDescriptionSize (float descriptionSize) {
        this.descriptionSize = descriptionSize;
    }
    
    public float getDescriptionSize () {
        return descriptionSize;
    }
    
    @Override
    public int getCount() {
    	return newsList.size();
    }
    
    /**
     * Overriding of the getView function 
     * 
     * @param int position position of the cell
     * @param View convertView default view which will be used to make update of the cell
     * @param ViewGroup parent the parent of the list view (not used here)
     * 
     */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (null == v) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_view_cell_news, null);
			holder = new ViewHolder();
			holder.titleCell = (TextView) v.findViewById(R.id.news_title);
			holder.descriptionCell = (TextView) v.findViewById(R.id.news_description);
			holder.iconCell = (ImageView) v.findViewById(R.id.news_description_icon);
			holder.progress = (ProgressBar) v.findViewById(R.id.progress_description_icon);
			// Styling is set once per inflated row; recycled rows keep it.
			holder.titleCell.setTypeface(titleFont);
			holder.titleCell.setTextSize(titleSize);
			holder.descriptionCell.setTypeface(descriptionFont);
			holder.descriptionCell.setTextSize(descriptionSize);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		News news = newsList.get(position);
		
		if (news != null) {
			
			String date;
			
			if (news.getNewsDate() != null) {
				// Day, full English month name and four-digit year. UK locale keeps month names in
				// English regardless of the device language.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.UK);
				date = dateFormat.format(news.getNewsDate());
			} else {
				date = "unknown";
			}
			
			// The title view shows the date and the description view shows the news title.
			holder.titleCell.setText(date);
			holder.descriptionCell.setText(news.getNewsTitle());
			
			// The tag holds the image URL this recycled row last showed, and it goes to removeItem
			// before rebinding.
			if (holder.iconCell.getTag() != null) {
				taskManager.removeItem((String) holder.iconCell.getTag());
			}
			
			// getNewsImages serves as both the tag and the download URL.
			holder.iconCell.setTag(news.getNewsImages());
			holder.progress.setVisibility(View.VISIBLE);
			holder.iconCell.setImageDrawable(context.getResources().getDrawable(R.drawable.wait_icon));

			NewsItem newsItem = new NewsItem ();
			newsItem.setImageView(holder.iconCell);
			newsItem.setProgress(holder.progress);
			// No position is set, unlike the video list, because the cache name here does not use
			// it.
			newsItem.setView(v);

			
			// Uses the last path segment of the URL. The whole path is lowercased and ".jpg"
			// becomes ".omega", so "…/Watch.jpg" gives "watch.omega". News items sharing a file
			// name share one cache file.
			String localNewsImageUrl = localNewsFolderURL + news.getNewsImages ().substring (news.getNewsImages ().lastIndexOf ('/') + 1);
			localNewsImageUrl = localNewsImageUrl.toLowerCase().replace(".jpg", ".omega");
			File localNewsImage = new File(localNewsImageUrl);
			
			if (localNewsImage.exists()) {
				Bitmap newsBitmap = decodeSampledBitmapFromResource(localNewsImageUrl, 100, 100);
				if (newsBitmap != null) {
					holder.iconCell.setImageBitmap(newsBitmap);
					holder.iconCell.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
				} else {
					// A cached file that is not decoded is fetched again.
					taskManager.addItem(newsItem);
				}
			} else {
				taskManager.addItem(newsItem);
			}
		}

		return v;
	}
	
	/**
	 * Returns 0 when either side exceeds 2048, which means "skip decoding". Otherwise it returns
	 * the smaller of the rounded height and width ratios, and at least 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
	
		if (options.outWidth > 2048 || options.outHeight > 2048) {
			inSampleSize = 0;
		} else if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
	
			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = Math.max(1, heightRatio < widthRatio ? heightRatio : widthRatio);
		}
	
		return inSampleSize;
	}
	    
	/**
	 * The first pass reads bounds only, and the second decodes pixels unless the sample size is 0.
	 */
	private Bitmap decodeSampledBitmapFromResource(String file, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
	
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
	
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
		// Decode bitmap with inSampleSize set
		if (options.inSampleSize >= 1) {
			// Decode bitmap with calculated inSampleSize
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(file, options);
		}
	
		return bitmap;
	}
	
    /**
     * Passes the TaskManager's error callback to the listener.
     */
    public void connexionError() {
    	mListener.connexionError();
    }

}
