/*
 * Downloads news item images one at a time, saves each into a local folder and shows it in the
 * item's image view. addItem queues an item and starts the loader when it is idle. startLoader
 * hands the head of the queue to a LoadImagesThumbTask, whose onPostExecute calls startLoader
 * again, so tasks chain until the queue empties and loaderIsRunning returns to false. A network or
 * IO failure reaches the listener through connexionError.
 */
package com.lorberex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorberex.android.objects.NewsItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskManager {


	public interface TaskManagerListener{
		public void connexionError();
	}



	private ArrayList<NewsItem> newsItemArrayList = new ArrayList<NewsItem>();
	private Boolean loaderIsRunning = false;
	private String localFolderURL;
	private TaskManagerListener mListener;

	// Constructor
	public TaskManager (TaskManagerListener listener, String localFolderUrl )
	{
		localFolderURL = localFolderUrl;
		mListener = listener;
	}


	public void addItem(NewsItem newsItem)
	{	
		newsItemArrayList.add(newsItem);

		// Start Loader only if it was not already started
		if (!loaderIsRunning)
			startLoader();

	}


	// Removes the queued items whose image tag matches the given url
	public void removeItem(String newsItemUrl)
	{	
		// An item matches when its image view's tag, which must be a String, equals the url
		// ignoring case. Each match leaves the live queue while the loop walks the copy.
		ArrayList<NewsItem> newsItemArrayListTemp = (ArrayList<NewsItem>) newsItemArrayList.clone();
		// Iterate over a copy so items can be removed from the queue
		for (NewsItem newsItem : newsItemArrayListTemp) {
			ImageView iv = newsItem.getImageView();
			if (iv != null) {	
				if (((String)iv.getTag()).equalsIgnoreCase(newsItemUrl)) {
					newsItemArrayList.remove(newsItem);
				}	  
			}
			
		}
	}

	public void startLoader() {
		// This is the only place the flag changes. addItem calls it only while the flag is false,
		// so adding items does not start a second chain.
		if (newsItemArrayList.size() != 0) { 
			this.loaderIsRunning = true;
			NewsItem newsItem = newsItemArrayList.get(0);
			newsItemArrayList.remove(0);
			new LoadImagesThumbTask().execute(newsItem);

		} else {
			this.loaderIsRunning = false;
		}
	}

	private class LoadImagesThumbTask extends AsyncTask<Object, Integer, Integer> {

		private Bitmap mResultBitmap;
		private String localUrl;
		private String url;
		private NewsItem newsItem;
		private String mError;
		private InputStream instream;
		private OutputStream output;

		public LoadImagesThumbTask() {
			instream = null;
			output = null;
		}


		private void checkLocalDir(String url) {
			String urlSubString = url.substring(0, url.lastIndexOf("/") + 1);
			File dir = new File(urlSubString);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		private void saveToFile(String url, Bitmap result) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(url);
				result.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
			} finally {
				IOUtils.closeQuietly(out);
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			newsItem = (NewsItem)params[0];
			if(newsItem.getImageView() != null) {
				try {
					url = (String)newsItem.getImageView().getTag();
					// The local name is the folder plus the url's last segment, all lowercased,
					// with ".jpg" replaced by the position and ".omega". With folder
					// "/sdcard/news/", a url ending "/Photo.JPG" and position 3,
					// "/sdcard/news/photo.jpg" becomes "/sdcard/news/photo3.omega". A name without
					// ".jpg" keeps its extension.
					if(newsItem.getPosition() != null)
						localUrl = (localFolderURL + url.substring(url.lastIndexOf('/') + 1)).toLowerCase().replace(".jpg",newsItem.getPosition()+".omega");
					else 
						localUrl = (localFolderURL + url.substring(url.lastIndexOf('/') + 1)).toLowerCase().replace(".jpg",".omega");

					HttpGet httpRequest = new HttpGet(URI.create(url));
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
					instream = bufHttpEntity.getContent();

					// If the data cannot be decoded, the bitmap is null and compress in saveToFile
					// throws, which saveToFile swallows, so nothing is written or shown.
					mResultBitmap = BitmapFactory.decodeStream(instream);

					checkLocalDir(localUrl);
					saveToFile(localUrl, mResultBitmap);
					
				} catch (IllegalArgumentException e) {
					Log.e("News Images Task Manager", "IllegalArgumentException : "+e.getMessage());
					this.mError = e.getMessage();
					return 0;

				} catch (MalformedURLException e) {
					Log.e("News Images Task Manager", "MalformedURLException : "+e.getMessage());
					this.mError = e.getMessage();
					return 1;

				} catch (IOException e) {
					Log.e("News Images Task Manager", "IOException : "+e.getMessage());
					this.mError = e.getMessage();
					return 1;

				} finally {
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(instream);
				}
			}
			return 0;
		}

        @Override
        protected void onPostExecute(Integer results) {
        	if (newsItem.getProgress() != null) { newsItem.getProgress().setVisibility(View.GONE); }
			switch (results) {
			case 0: 
				// The tag is read again because the view may have been given another url during
				// the download; the bitmap is set only if it still matches. With no image view,
				// mResultBitmap stays null and the check stops before using the view.
				if (mResultBitmap != null && ((String)newsItem.getImageView().getTag()).equalsIgnoreCase(url)) {
					newsItem.getImageView().setImageBitmap(mResultBitmap);
					newsItem.getImageView().setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				Log.e("ERROR TaskManager : ", ""+mError);
				mListener.connexionError();
			}
			
			newsItem.getView().postInvalidate();
			// Starts the next queued item, or marks the loader idle.
			startLoader();
        }
	}
}
