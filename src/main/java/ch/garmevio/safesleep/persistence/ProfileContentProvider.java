/*
 * Exposes the profiles table of ProfileDatabaseHelper through content URIs: CONTENT_URI names the
 * whole table, and one extra path segment names a single row by _id. onCreate registers both URI
 * patterns on the shared static matcher and creates the helper. Each of query, insert, update and
 * delete matches the URI first and then acts on the table. Query tags its cursor with the
 * requested URI, and the write methods call notifyChange on their URI after changing at least one
 * row, so cursors registered on that URI learn to reload. A URI that matches neither pattern is
 * logged.
 */
package ch.garmevio.safesleep.persistence;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class ProfileContentProvider extends ContentProvider {
	private static final String DEBUG_TAG = ProfileContentProvider.class.getSimpleName();
	
	public static final String AUTHORITY = "ch.garmevio.safesleep.profile_provider";
	private static final String BASE_PATH = "profiles";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	
	/**
	 * The matcher returns these codes; they only need to differ from each other and from NO_MATCH,
	 * which is -1.
	 */
	private static final int SINGLE_ENTRY = 1;
	private static final int ALL_ENTRIES = 10;
	
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private ProfileDatabaseHelper mDbHelper;
	
	@Override
	public boolean onCreate() {
		//Init URIMatcher
		sUriMatcher.addURI(AUTHORITY, BASE_PATH, ALL_ENTRIES);
		// The '*' wildcard matches any one segment, so both profiles/5 and profiles/abc reach
		// SINGLE_ENTRY; the segment is only ever used as a quoted literal.
		sUriMatcher.addURI(AUTHORITY, BASE_PATH + "/*", SINGLE_ENTRY);
		
		//Init database
		mDbHelper = new ProfileDatabaseHelper(getContext());
		
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(ProfileDatabaseHelper.TABLE_NAME);
		
		int uriType = sUriMatcher.match(uri);
		String id;
		
		switch (uriType) {
			case SINGLE_ENTRY:
				id = uri.getLastPathSegment();
				// sqlEscapeString wraps the segment in single quotes and doubles any quote inside
				// it, so profiles/5 adds _id = '5'; the builder joins this with the caller's
				// selection using AND.
				queryBuilder.appendWhere(ProfileDatabaseHelper.KEY_ID + " = " + DatabaseUtils.sqlEscapeString(id));
				break;
			case ALL_ENTRIES:
				//nothing to do
				break;
			default:
				Log.e(DEBUG_TAG, "Unkown URI " + uri);
				break;
		}
		
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the request URI lets the notifyChange calls in insert, update and delete on
		// that URI reach this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = 0;
		
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		int uriType = sUriMatcher.match(uri);
		switch (uriType) {
			case ALL_ENTRIES:
				try {
					// insertOrThrow returns the new row id. On a constraint failure the exception
					// is logged, id stays 0 and no change is announced.
					id = db.insertOrThrow(ProfileDatabaseHelper.TABLE_NAME, null, values);
				} catch (SQLiteConstraintException ex) {
					Log.e(DEBUG_TAG, ex.getMessage(), ex);	
				}
				break;
			default:
				Log.e(DEBUG_TAG, "Unkown URI " + uri);
				break;
		}
		// Open cursors and loaders on the profiles follow the change.
		if (id > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		
		// The returned path carries the new id, for example profiles/7. It is profiles/0 when
		// nothing was inserted or the URI named a single row.
		return Uri.parse(BASE_PATH + "/" + id);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		int uriType = sUriMatcher.match(uri);
		String id;
		
		switch (uriType) {
			case SINGLE_ENTRY:
				id = DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
				if (TextUtils.isEmpty(selection)) {
					// With no extra selection the row is chosen by _id alone, and no arguments are
					// bound.
					rowsUpdated = db.update(ProfileDatabaseHelper.TABLE_NAME, values, ProfileDatabaseHelper.KEY_ID + " = " + id, null);
				} else {
					// A caller selection narrows the single-row match with AND. Its ? placeholders
					// take selectionArgs, because the id itself is inlined as a literal.
					rowsUpdated = db.update(ProfileDatabaseHelper.TABLE_NAME, values, ProfileDatabaseHelper.KEY_ID + " = " + id + " AND " + selection, selectionArgs);
				}
				break;
			case ALL_ENTRIES:
				rowsUpdated = db.update(ProfileDatabaseHelper.TABLE_NAME, values, selection, selectionArgs);
				break;
			default:
				Log.e(DEBUG_TAG, "Unkown URI " + uri);
				break;
		}
		// Observers hear of the change only when at least one row was updated.
		if (rowsUpdated > 0)
			getContext().getContentResolver().notifyChange(uri, null);
			
		return rowsUpdated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		int uriType = sUriMatcher.match(uri);
		String id;
		
		switch (uriType) {
			case SINGLE_ENTRY:
				id = DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
				if (TextUtils.isEmpty(selection)) {
					rowsDeleted = db.delete(ProfileDatabaseHelper.TABLE_NAME, ProfileDatabaseHelper.KEY_ID + " = " + id, null);
				} else {
					rowsDeleted = db.delete(ProfileDatabaseHelper.TABLE_NAME, ProfileDatabaseHelper.KEY_ID + " = " + id + " AND " + selection, selectionArgs);
				}
				break;
			case ALL_ENTRIES:
				// A null selection deletes every profile row.
				rowsDeleted = db.delete(ProfileDatabaseHelper.TABLE_NAME, selection, selectionArgs);
				break;
			default:
				Log.e(DEBUG_TAG, "Unkown URI " + uri);
				break;
		}
		if (rowsDeleted > 0)
			getContext().getContentResolver().notifyChange(uri, null);
			
		return rowsDeleted;
	}
	
	
}
