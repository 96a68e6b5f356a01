/*
 * Binds up to moreVideosLimit VideoJsonObject entries to list rows, each showing a title, a
 * formatted duration and a thumbnail. getView reuses row views through a ViewHolder, builds the
 * duration text from a count of seconds, and looks for a cached thumbnail file whose name comes
 * from the thumbnail URL and the row position. A cache file that decodes is shown at once, scaled
 * down by decodeSampledBitmapFromResource. In any other case a NewsItem holding the row's views is
 * handed to the TaskManager created in the constructor, which uses the same cache folder.
 */
package com.lorberex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorberex.android.R;
import com.lorberex.android.objects.NewsItem;
import com.lorberex.android.objects.VideoJsonObject;
import com.lorberex.android.utils.TaskManager;

import java.io.File;
import java.util.List;

/**
 * Shows at most moreVideosLimit videos from the list. Each thumbnail comes from a cache file under
 * the local videos folder when that file exists and decodes; otherwise the row is queued on the
 * TaskManager.
 */
public class ListViewVideosAdapter extends BaseAdapter implements TaskManager.TaskManagerListener {
    
    /** TaskManager to manage videos */
    private TaskManager					taskManager;

	public interface ListViewVideosAdapterListener {
		public void connexionError();
	}

	private Context				context;
	private Typeface			boldFont;
	private Typeface			regularFont;
	private List<VideoJsonObject>	videosArrayList;
	/**
	 * This is the number of rows getCount reports. Changing it through setMoreVideosLimit does not
	 * refresh the list by itself.
	 */
	private int					moreVideosLimit			= 10;
	private String				localOmegaVideosFolderURL;
	private ListViewVideosAdapterListener	mListener;

	public static class ViewHolder {
		public ProgressBar	progress;
		public ImageView	iconCell;
		public TextView		descriptionCell;
		public TextView		timeCell;
	}

	public ListViewVideosAdapter(Context context, ListViewVideosAdapterListener listener, List<VideoJsonObject> videosArrayList) {
		this.context = context;
		// The cache folder is the external storage root plus a resource string. getView appends
		// file names to it directly, with no separator added.
		localOmegaVideosFolderURL = Environment.getExternalStorageDirectory() + this.context.getResources().getString(R.string.local_img_omega_videos_path);
		this.videosArrayList = videosArrayList;
        // The TaskManager gets this adapter as its listener and the same folder that getView
        // checks for cached thumbnails.
        taskManager = new TaskManager (this, localOmegaVideosFolderURL);
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Bold.ttf");
		regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/OmegaCT-Regular.ttf");
		mListener = listener;
	}

	@Override
	public int getCount() {
		// The count is the smaller of moreVideosLimit and the list size. For example, a limit of
		// 10 gives 4 with 4 videos and 10 with 25 videos.
		int count = 0;

		if (moreVideosLimit > videosArrayList.size())
			count = videosArrayList.size();

		else if (moreVideosLimit <= videosArrayList.size())
			count = moreVideosLimit;

		return count;
	}

	@Override
	public Object getItem(int position) {
		return videosArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (null == v) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_view_cell_title_description_time_icon_solo, null);
			holder = new ViewHolder();
			holder.iconCell = (ImageView) v.findViewById(R.id.description_icon);
			holder.descriptionCell = (TextView) v.findViewById(R.id.title);
			holder.descriptionCell.setTypeface(boldFont);
			holder.timeCell = (TextView) v.findViewById(R.id.description);
			holder.timeCell.setTypeface(regularFont);
			holder.progress = (ProgressBar) v.findViewById(R.id.progress_description_icon);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		VideoJsonObject videoJsonObject = (VideoJsonObject) getItem(position);

		if (videoJsonObject != null) {
			holder.progress.setVisibility(View.VISIBLE);
			holder.descriptionCell.setText(videoJsonObject.getTitle());

			// getDuration holds a whole number of seconds as text, and parseInt throws on a value
			// that is not numeric. For example, 3725 gives hours 1, remainder 125, mins 2 and secs
			// 5, which is shown as 01:02:05.
			int hours = Integer.parseInt(videoJsonObject.getDuration()) / 3600;
			int remainder = Integer.parseInt(videoJsonObject.getDuration()) - hours * 3600;
			int mins = remainder / 60;
			remainder = remainder - mins * 60;
			int secs = remainder;

			// Formats are HH:MM:SS with hours, MM:SS with minutes only, and 00:SS with seconds
			// only, so a duration of 0 shows "00:00".
			if (hours > 0) {
				String timeHour;

				if (hours < 10) {
					timeHour = "0" + hours + ":";
				} else {
					timeHour = hours + ":";
				}

				if (mins < 10) {
					timeHour = timeHour + "0" + mins + ":";
				} else {
					timeHour = timeHour + mins + ":";
				}

				if (secs < 10) {
					timeHour = timeHour + "0" + secs;
				} else {
					timeHour = timeHour + secs;
				}

				holder.timeCell.setText(timeHour);
			} else if (mins > 0) {
				String timeMin;

				if (mins < 10) {
					timeMin = "0" + mins + ":";
				} else {
					timeMin = mins + ":";
				}

				if (secs < 10) {
					timeMin = timeMin + "0" + secs;
				} else {
					timeMin = timeMin + secs;
				}

				holder.timeCell.setText(timeMin);

			} else {
				if (secs < 10) {
					holder.timeCell.setText("00:" + "0" + secs);
				} else {
					holder.timeCell.setText("00:" + secs);
				}
			}

            // The ImageView's tag holds the thumbnail URL of the row it last showed. On a recycled
            // view, that URL is removed from the TaskManager before the tag is replaced.
            if (holder.iconCell.getTag () != null) {
                taskManager.removeItem ((String)holder.iconCell.getTag ());
            }

            holder.iconCell.setTag (videoJsonObject.getThumb());
            holder.progress.setVisibility (View.VISIBLE);
            // The wait icon and the visible progress bar stay until a cached bitmap is set below.
            // Otherwise the queued NewsItem carries these views to the TaskManager.
            holder.iconCell.setImageDrawable (context.getResources ().getDrawable (R.drawable.wait_icon));
            
            NewsItem omegaVideoItem = new NewsItem ();
			omegaVideoItem.setImageView(holder.iconCell);
			omegaVideoItem.setProgress(holder.progress);
			omegaVideoItem.setView(v);
			omegaVideoItem.setPosition(position);
			
			// The cache name is the URL's last path segment, or the whole URL if it has no '/'.
			// The whole path is then lowercased, and every '.jpg' is replaced by the position plus
			// '.omega'. For example, '.../Clip.JPG' at position 3 gives folder + 'clip3.omega'.
			String localOmegaVideoImageUrl = localOmegaVideosFolderURL + videoJsonObject.getThumb ().substring (videoJsonObject.getThumb ().lastIndexOf ('/') + 1);
			localOmegaVideoImageUrl = localOmegaVideoImageUrl.toLowerCase().replace(".jpg", "" + position + ".omega");
			File localOmegaVideoImage = new File(localOmegaVideoImageUrl);
			
			if (localOmegaVideoImage.exists()) {
				Bitmap omegaVideoBitmap = decodeSampledBitmapFromResource(localOmegaVideoImageUrl, 100, 100);
				// A null bitmap (unreadable file, or a side over 2048) queues a download, which
				// replaces the file.
				if (omegaVideoBitmap != null) {
					holder.iconCell.setImageBitmap(omegaVideoBitmap);
					holder.iconCell.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
				} else {
					taskManager.addItem(omegaVideoItem);
				}
			} else {
				taskManager.addItem(omegaVideoItem);
			}
		}

		return v;
	}
	
	/**
	 * Returns 1 when the image fits within the request and 0 when either side is over 2048.
	 * Otherwise it returns the smaller rounded ratio: 640 wide by 360 high against 100x100 gives
	 * min(round 3.6 = 4, round 6.4 = 6) = 4. A side below half the request can round to 0; for
	 * example, 200 high by 40 wide gives min(2, 0) = 0.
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
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
	
		return inSampleSize;
	}
	    
	/**
	 * Decodes in two passes: the first reads only the bounds into options, and the second decodes
	 * with the chosen inSampleSize. It returns null when that size is 0 or when the file cannot be
	 * decoded.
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
	
	public int getMoreVideosLimit() {
		return moreVideosLimit;
	}

	public void setMoreVideosLimit(int moreVideosLimit) {
		this.moreVideosLimit = moreVideosLimit;
	}

    /**
     * Forwards a connection error to the listener passed to the constructor.
     */
    public void connexionError() {
        mListener.connexionError();
    }
    
}
