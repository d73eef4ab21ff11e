package ch.garmevio.common.imageloader;

import android.content.Context;
import android.text.format.Time;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stored on device persistent cache
 */
public class DiskCache {

	// Definition of cached file
	public static class CachedFile {
		public String url;
		public String fileName;
		public long lastAccess;

		// Mark record as just accessed
		void accessNow() {
			Time now = new Time();
			now.setToNow();
			lastAccess = now.toMillis(true);
		}
	}

	/**
	 * Once the index passes this count, putFile trims it to 150 entries (200 * 3 / 4).
	 */
	private static final int MAX_FILES = 200;				// Max files count that we allow in cache
	private ArrayList<CachedFile> mIndex = new ArrayList<CachedFile>();		// Cache index
	private String mIndexFile;								// Name of index file
	private Context mContext;								// Application context

	// Constructor
	public DiskCache(Context context, String index_file) {
		mContext = context;
		mIndexFile = index_file;
		// A missing or unreadable index file leaves an empty index rather than failing.
		loadIndex();
	}

	// Serialize index to JSON
	private synchronized void saveIndex() {
		File indexFile = getIndexFile();
	
		// If index file not exists - create it
		if (!indexFile.exists()) {
			try {
				indexFile.createNewFile();
			} catch (Exception e) {
			}
		}

		// Convert JSONArray to index file
		try (FileOutputStream fos = new FileOutputStream(indexFile)) {
			// Always stored as UTF-8, matching the decoding in loadIndex.
			byte[] buffer = indexToString().getBytes("UTF-8");
			fos.write(buffer);
		} catch (Exception e) {
		}
	}

	// Load index from JSON file
	private synchronized void loadIndex() {
		File indexFile = getIndexFile();
		try (FileInputStream fis = new FileInputStream(indexFile)) {
			ByteArrayBuffer baf = new ByteArrayBuffer(0);
			int current = 0;
			byte[] buf = new byte[1024];
			while ((current = fis.read(buf)) != -1) {
				baf.append(buf, 0, current);
			}
			byte[] buffer = baf.toByteArray();
			String s = new String(buffer, "UTF-8");
			stringToIndex(s);
		} catch (Exception e) {
			// Any read or parse error drops every entry; the files those entries named are left on
			// disk.
			mIndex.clear();
		}
	}

	// Put file to cache
	public synchronized void putFile(String url, byte[] array) {
		// Find if exists
		int position = findFile(url);
		CachedFile record = null;
		// If has file
		if (position >= 0) {
			// Get record
			record = mIndex.get(position);
			// Update last access
			record.accessNow();
		}
		else {
			// If not exists - create new record
			record = new CachedFile();
			// Update last access
			record.accessNow();
			record.url = url;
			// Choose name for cache file
			record.fileName = getRootPath() + "fb_c_" + (mIndex.size() + 1) + System.currentTimeMillis();
			// Add to the index
			mIndex.add(record);
			// Save index file
			saveIndex();
		}
		// Save current cache file
		// An existing entry keeps its file name, so its content is overwritten in place.
		File file = new File(record.fileName);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(array);
		} catch (Exception e) {
			// A failed write leaves no entry and no partial file, so a later load downloads again.
			file.delete();
			mIndex.remove(record);
			saveIndex();
		}
		
		// Free the cache
		if (mIndex.size() > MAX_FILES)
			clearCache(MAX_FILES * 3 / 4);
	}

	// Get file from cache
	public synchronized byte[] getFile(String url) {
		// Find if exists
		int position = findFile(url);
		// If has file
		if (position >= 0) {
			// Get file
			return getFile(position);
		}
		else
			return null;
	}

	// Check by URL is file exists
	public synchronized int findFile(String url) {
		// Rereading first lets several DiskCache objects that share one index file see each
		// other's changes, but any unsaved changes in this one are lost.
		loadIndex();
		// Look for the file
		for (int i = 0; i < mIndex.size(); i++) {
			// An entry loaded without a "url" key has a null url and throws here.
			if (mIndex.get(i).url.equals(url)) {
				// If found - update last access
				mIndex.get(i).accessNow();
				// Save index
				saveIndex();
				// Return position
				return i;
			}
		}
		return -1;
	}

	// Get file from cache by position
	public synchronized byte[] getFile(int position) {
		// Open cache file			
		try {
			// The position must be valid for the current index; a bad position or missing file
			// gives null.
			File file = new File(mIndex.get(position).fileName);
			try (FileInputStream fis = new FileInputStream(file)) {
				ByteArrayBuffer baf = new ByteArrayBuffer(0);
				int current = 0;
				byte[] buf = new byte[1024];
				while ((current = fis.read(buf)) != -1) {
					baf.append(buf, 0, current);
				}
				return baf.toByteArray();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// Serialize index to JSONArray
	private synchronized String indexToString() {
		JSONArray array = new JSONArray();
		for (CachedFile cached_file : mIndex) {
			JSONObject object = new JSONObject();
			try {
				object.put("url", cached_file.url);
				object.put("fileName", cached_file.fileName);
				object.put("lastAccess", cached_file.lastAccess);
			} catch (Exception e) {
			}
			array.put(object);
		}
		return array.toString();
    }
	
	// Deserialize index from JSONArray
	private synchronized void stringToIndex(String s) {
		// A parse failure part way through keeps the entries read so far.
		mIndex.clear();
		try {
			JSONArray array = new JSONArray(s);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				CachedFile cached_file = new CachedFile();
				try {
					cached_file.url = object.getString("url");
					cached_file.fileName = object.getString("fileName");
					// Entries missing a field are still added, with nulls or a zero access time.
					cached_file.lastAccess = object.getLong("lastAccess");
				} catch (Exception e) {
				}
				mIndex.add(cached_file);
			}
		} catch (Exception e) {
		}
	}
	
	// Where we store cache
	private String getRootPath() {
		String root = mContext.getCacheDir().getAbsolutePath();
		if (!root.endsWith("/"))
			root += "/";
		return root;
	}
	
	// Get index file
	private File getIndexFile() {
		return new File(getRootPath() + mIndexFile);
	}

	// Order index by last access, most recent first
	private static class LastAccessComparator implements Comparator<CachedFile> {
		public int compare(CachedFile object1, CachedFile object2) {
			// Newest first, so the oldest entries end up at the tail, where clearCache removes
			// them.
			return object1.lastAccess > object2.lastAccess ?  -1 : (object1.lastAccess < object2.lastAccess ? 1 : 0);
		}
	}
	
	// Free cache memory
	private synchronized void clearCache(int new_size) {
		loadIndex();
		LastAccessComparator comparator = new LastAccessComparator();
		Collections.sort(mIndex, comparator);
		
		// Drop old files
		for (int i = mIndex.size() - 1; i >= new_size; i--) {
			String fileName = mIndex.get(i).fileName;
			File file = new File(fileName);
			file.delete();
			mIndex.remove(i);
		}
		saveIndex();
	}
	
	// Clear entire cache
	public void clear() {
		// With size 0 every file and every index entry is removed.
		clearCache(0);
	}
	
	// Get access to cache index
	public ArrayList<CachedFile> getIndex() {
		// The live list is returned, not a copy, so callers must not change it and must not
		// iterate it while a put runs.
		return mIndex;
	}

}
