package ch.garmevio.common.imageloader;

import java.util.HashMap;

/**
 * In-memory cache of downloaded files by URL; BitmapDownloader reaches it from background tasks,
 * so every access is synchronized.
 */
public class MemoryCache {

	/**
	 * Nothing is ever evicted, so the map grows with every new URL.
	 */
	private HashMap<String, byte[]> mFiles = new HashMap<String, byte[]>();

	// Get file from cache, null if not cached
	public synchronized byte[] getFile(String url) {
		return mFiles.get(url);
	}

	// Put file to cache, replacing an earlier one of the same URL
	public synchronized void putFile(String url, byte[] array) {
		// The array is stored as given, not copied.
		mFiles.put(url, array);
	}

}
