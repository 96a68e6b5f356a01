package com.lorberex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorberex.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImageManager {
	
	// The loader thread fills the map while the UI thread reads it.
	private Map<String, Bitmap> imageMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	private File cacheDir;
	
	private ImageQueue imageQueue = new ImageQueue();
	
	/**
	 * A single worker thread is used. It is started on the first queueImage call.
	 */
	private Thread imageLoaderThread = new Thread(new ImageQueueManager());
	
	public ImageManager(Context context){
		// Make background thread low priority, to avoid affecting UI performance
	    imageLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
	    
	 // Find the dir to save cached images
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        cacheDir = new File(Environment.getExternalStorageDirectory(),"data/omegaNews");
	    else
	        cacheDir = context.getCacheDir();
	    if(!cacheDir.exists()) cacheDir.mkdirs();
	}
	public void displayImage(String url, Activity activity, ImageView imageView, ProgressBar progress) {
	    // A url whose download failed is stored with a null bitmap. It is found here and is not
	    // queued again.
	    if (imageMap.containsKey(url)) {
	    	imageView.setImageBitmap(imageMap.get(url));
	    	progress.setVisibility(View.GONE);
	    } else {
	      queueImage(url, activity, imageView, progress);
	      imageView.setImageResource(R.drawable.wait_icon);
	      progress.setVisibility(View.VISIBLE);
	    }
	  }
	
	private void queueImage(String url, Activity activity, ImageView imageView, ProgressBar progress) {
	    // This ImageView might have been used for other images, so we clear 
	    // the queue of old tasks before starting.
	    ImageRef p = new ImageRef(url, imageView, progress);

	    synchronized (imageQueue.imageRefs) {
	      // Cleaned under the lock, as the loader thread pops from the same stack.
	      imageQueue.Clean(imageView);
	      // A Stack is used, so the most recently requested image is loaded first.
	      imageQueue.imageRefs.push(p);
	      // This wakes the loader thread waiting on the same monitor in ImageQueueManager.
	      imageQueue.imageRefs.notifyAll();
	    }

	    // Start thread if it's not started yet
	    if (imageLoaderThread.getState() == Thread.State.NEW)
	      imageLoaderThread.start();
	  }


	private class BitmapDisplayer implements Runnable {
	    Bitmap bitmap;
	    ImageView imageView;
	    ProgressBar progressBar;
	    public BitmapDisplayer(Bitmap b, ImageView i, ProgressBar p) {bitmap=b;imageView=i;progressBar = p;}
		@Override
		public void run() {
			// A null bitmap keeps the wait icon and leaves the progress bar visible.
			if (bitmap != null){
				imageView.setImageBitmap(bitmap);
				progressBar.setVisibility(View.GONE);
			}
		    else{
		        imageView.setImageResource(R.drawable.wait_icon);
		        progressBar.setVisibility(View.VISIBLE);
		    }
		}
	  }
	
	private Bitmap getBitmap(String url)
	{
		// Images are identified by the hashcode of their url.
	    String filename = String.valueOf(url.hashCode());
	    File f = new File(cacheDir, filename);
	    
	    // Is the bitmap in our cache?
	    Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
	    // decodeFile returns null when the file is missing or cannot be decoded. In that case the
	    // image is downloaded.
	    if(bitmap != null){
	        return bitmap;
	    }
	    
	    try{
	    	// Nope, have to download it
	        bitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
	        // save bitmap to cache for later
	        writeFile(bitmap, f);
	        return bitmap;
	    }catch (Exception ex){
           ex.printStackTrace();
           return null;
	    }
	}

	private void writeFile(Bitmap bmp, File f) {
	    FileOutputStream out = null;

	    try {
	      out = new FileOutputStream(f);
	      // PNG is lossless, so the quality value 80 has no effect.
	      bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    finally {
	      try { if (out != null ) out.close(); }
	      catch(Exception ex) {}
	    }
	}
	
	private class ImageQueue{
		
		private Stack<ImageRef> imageRefs = new Stack<ImageManager.ImageRef>();
		
		//removes all instances of this ImageView
		  public void Clean(ImageView view) {
		      	  // i advances only when nothing was removed, because a removal shifts the next
		      	  // element into index i.
		      	  for(int i = 0 ;i < imageRefs.size();){
		          if(imageRefs.get(i).imageView == view) imageRefs.remove(i);
		          else ++i;
		        }
		  }
	}
	
	private class ImageQueueManager implements Runnable {
	    @Override
	    public void run() {
	   	  try {
	   		while(true)
	          {
	            //thread waits until there are images in the 
	            //queue to be retrieved
	            synchronized(imageQueue.imageRefs)
	            {
	              // Checked under the lock, so a push and its notifyAll cannot fall between the
	              // check and the wait.
	              if(imageQueue.imageRefs.size() == 0)
	              {
		            	// wait releases the lock until queueImage calls notifyAll.
		            	imageQueue.imageRefs.wait();
	              }
	            }
	            
	            //When we have images to be loaded
	            ImageRef imageToLoad = null;
	            synchronized(imageQueue.imageRefs)
	            {
	              // Checked under the lock too, as Clean may have emptied the stack since.
	              if(imageQueue.imageRefs.size() != 0)
	            	  imageToLoad = imageQueue.imageRefs.pop();
	            }
	            if(imageToLoad != null)
	            {
	              
	              Bitmap bmp = getBitmap(imageToLoad.url);
	              imageMap.put(imageToLoad.url, bmp);
	              Object tag = imageToLoad.imageView.getTag();
	              
	              //Make sure we have the right view - thread safety defender
	              if(tag != null && ((String)tag).equals(imageToLoad.url))
	              {
	                BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp,imageToLoad.imageView, imageToLoad.progressBar);
	                // The view's context must be an Activity, since the bitmap has to be applied
	                // on the UI thread.
	                Activity a = (Activity)imageToLoad.imageView.getContext();
	                a.runOnUiThread(bmpDisplayer);
	              }
	            }

	            // The loop ends only on interrupt, either through this check or through
	            // InterruptedException while waiting.
	            if(Thread.interrupted())
	              break;
	          }
		} catch (InterruptedException e) {}
	    }
	}
	
	//stores list of images to download
	private class ImageRef
	{
	  public String url;
	  public ImageView imageView;
	  public ProgressBar progressBar;
	  public ImageRef(String u, ImageView i, ProgressBar p){
		  url=u;imageView=i;progressBar=p;
	  }
	}
}
