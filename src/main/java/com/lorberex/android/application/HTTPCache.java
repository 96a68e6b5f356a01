package com.lorberex.android.application;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class HTTPCache {

    private static class HTTPCacheInstallerTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final HTTPCacheListener listener;
        private int maxSize = 0;

        HTTPCacheInstallerTask( Context context,
                                int maxSize,
                                HTTPCacheListener listener ) {
            this.context = context;
            this.maxSize = maxSize;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // The cache is installed once per process; a later call keeps the first cache and its
            // size, and still reports success.
            if (HttpResponseCache.getInstalled() == null) {
                Log.d("",  "installing cache..");
                try {
                    // MAXSIZE_AUTO (0) sizes the cache from the data partition: 1 MB times a
                    // factor from 1 to 10.
                    if (maxSize == MAXSIZE_AUTO) {
                        maxSize = 1024 * 1024; // 1MB (base)
                        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                        long diskSize = 0;
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                            try {
                                // The long getters need API 18; if they throw, diskSize stays 0
                                // and the base 1 MB is kept.
                                diskSize = stat.getBlockCountLong() * stat.getBlockSizeLong() / 1024L / 1024L;
                            } catch(Throwable e) {
                                Log.e("", "Error in disksize computation " + e);
                            }
                        } else {
                            // Casting to long before multiplying keeps the byte count from
                            // overflowing int on partitions over 2 GB.
                            diskSize = (long) stat.getBlockCount() * stat.getBlockSize() / 1024L / 1024L;
                        }

                        // this will increase maxSize depending on disk size
                        if( diskSize < 100 ) {
                            maxSize *= 1;
                        } else if( diskSize < 150 ) {
                            maxSize *= 2;
                        } else if( diskSize < 200 ) {
                            maxSize *= 3;
                        } else if( diskSize < 500 ) {
                            maxSize *= 5;
                        } else {
                            maxSize *= 10;
                        }
                    }

                    File httpCacheDir = new File(context.getCacheDir(), "http");
                    // An IOException here ends in onHTTPCacheInstallationFailed.
                    HttpResponseCache.install(httpCacheDir, maxSize);
                    // Integer division truncates the logged size to whole MB.
                    Log.d("",  "HTTP response cache installed (" + (maxSize/1024/1024) + " MB)");
                    return true;
                } catch (IOException e) {
                    Log.i("",  "HTTP response cache installation failed: " + e);
                    return false;
                }
            } else {
                Log.d("", "cache already installed");
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread; with a null listener the result is dropped.
            if( success ) {
                if( listener != null ) {
                    listener.onHTTPCacheInstalled();
                }
            } else {
                if( listener != null ) {
                    listener.onHTTPCacheInstallationFailed();
                }
            }
        }
    }

    public static final int MAXSIZE_AUTO = 0;
    public static final int MAXSIZE_5MB = 1024 * 1024 * 5;
    public static final int MAXSIZE_10MB = 1024 * 1024 * 10;
    public static final int MAXSIZE_20MB = 1024 * 1024 * 20;
    public static final int MAXSIZE_30MB = 1024 * 1024 * 30;

    public interface HTTPCacheListener {

        public void onHTTPCacheInstalled();
        public void onHTTPCacheInstallationFailed();
    };

    public static void install( Context context, int maxSize, HTTPCacheListener listener ) {
        // When cacheIsBuggy returns true no task runs, and neither listener callback fires.
        if( !cacheIsBuggy() ) {
            (new HTTPCacheInstallerTask(context, maxSize, listener)).execute();
        }
    }

    private static boolean cacheIsBuggy() {
        return Build.MANUFACTURER.equals("Genymotion");
    }

    public static void showStats( String tag ) {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if( cache != null ) {
            int hitCount = cache.getHitCount();
            int networkCount = cache.getNetworkCount();
            int requestCount = cache.getRequestCount();
            long size = cache.size();
            long maxSize = cache.maxSize();
            Log.d("", "HTTP cache stats [" + tag + "]; hitCount: " + hitCount + ", networkCount: " + networkCount + ", requestCount: " + requestCount + ", size: " + size + "/" + maxSize);
        }
    }

    public static void flush() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if( cache != null ) {
            cache.flush();
        }
    }
}
