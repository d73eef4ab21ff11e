package ch.garmevio.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Load a bitmap from specified URL, with supporting caching
 */
public class BitmapDownloader {

	private DiskCache mDiskCache;								// Persistent cache device
	private MemoryCache mMemoryCache;						// Memory cache device

	// Constructor
	// Caches must be initialized outside
	public BitmapDownloader(DiskCache diskCache, MemoryCache memoryCache) {
		mDiskCache = diskCache;
		mMemoryCache = memoryCache;
	}

	// Main getter
	public void getBitmap(String url, GetBitmapListener listener, int id) {
		// Each call starts its own task, so several loads of the same URL can run at once and each
		// may download it.
		LoadBitmapAsyncTask task = new LoadBitmapAsyncTask();
		task.mUrl = url;
		task.mListener = listener;
		task.mId = id;
		task.execute();
	}
	
	// Give a bitmap by URL
	private Bitmap load(String url) {
		// Try to get bytes array from memory cache
		byte[] array = null;
		// Lookup order is memory, then disk, then network; either cache may be null and is then
		// skipped.
		if (mMemoryCache != null) {
			array = mMemoryCache.getFile(url);
		}
	
		// Try to get bytes array from disk cache
		if (array == null && mDiskCache != null) {
			array = mDiskCache.getFile(url);
		}
	
		// if not found - download
		if (array == null)
			array = download(url);

		// From bytes to bitmap
		Bitmap bm = byteArrayToBitmap(array);

		// if we have the bitmap
		if (bm != null) {

			// if memory cache exists, put it there
			if (mMemoryCache != null) {
				mMemoryCache.putFile(url, array);
			}

			// if persistent cache exists, put it there
			if (mDiskCache != null) {
				mDiskCache.putFile(url, array);
			}
			
		}

		// return what we have
		return bm;
	}

	// Conversion from bytes array to bitmap
	public Bitmap byteArrayToBitmap(byte[] array) {
		Bitmap bm = null;
		try {
			// A null array throws here and is caught, so a failed download ends as a null bitmap.
			bm = BitmapFactory.decodeByteArray(array, 0, array.length);
		} catch (Exception e) {
		}
		return bm;
	}

	// Download image by URL
	public byte[] download(String url) {
		byte[] array = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setUseCaches(true);
			conn.connect();
			// Closed also when a read fails part way.
			try (InputStream is = conn.getInputStream(); BufferedInputStream bis = new BufferedInputStream(is)) {
				// Starts empty and grows as chunks are appended; the response length is not used.
				ByteArrayBuffer baf = new ByteArrayBuffer(0);
				int current = 0;
				byte[] buf = new byte[1024];
				while ((current = bis.read(buf)) != -1) {
					baf.append(buf, 0, current);
				}
				array = baf.toByteArray();
			}
		} catch (IOException e) {
		}
		// Null when any IOException occurs, including on open or connect.
		return array;
	}
	
	// Asynchronous call
	private class LoadBitmapAsyncTask extends AsyncTask<Void, Void, Void> {
		public GetBitmapListener mListener;
		public String mUrl;
		public Bitmap mBitmap;
		public int mId;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; the caches are reached from here, so they must tolerate
			// background callers.
			mBitmap = load(mUrl);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On bitmap loaded, call listener
			if (mListener != null) {
				mListener.onBitmapArrived(mId, mBitmap);
			}
		}
	}

	// Listener specification
	public interface GetBitmapListener {
		void onBitmapArrived(int id, Bitmap bm);
	}
}
