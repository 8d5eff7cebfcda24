/*
 * Lazily builds one Volley queue and ImageLoader shared by every caller, with recent bitmaps kept
 * in an in-memory LRU map keyed by URL.
 */
package com.chen.mullistdemo.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app; the loader keeps recent bitmaps in
 * memory.
 */
public class VolleyTool {
	private static VolleyTool mInstance;
	private ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			// sizeOf is not overridden, so 20 counts entries, not bytes: the 21st distinct URL
			// evicts the least recently used bitmap.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Synchronized so two first callers can't build two queues; the context matters only on that
	 * first call and is ignored afterwards.
	 */
	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyTool(context);
		}
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
