/*
 * Gives the app one shared access point to the profiles table through the ContentResolver and
 * ProfileContentProvider.CONTENT_URI. Each public method first calls init, which lazily takes the
 * application context. It then builds either a selection string or an id-suffixed URI and hands it
 * to query, insert, update or delete. Reads turn cursor rows into ProfileRecord objects. Writes
 * send either a whole record's ContentValues or only the changed columns. No method here catches
 * exceptions.
 */
package ch.garmevio.safesleep.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import ch.garmevio.safesleep.app.SafeSleepApp;

import java.util.ArrayList;
import java.util.List;

/**
 * CRUD functionality for the profiles in the database
 */
public enum ProfileRecordDao {

    /**
     * The single enum constant acts as a process-wide instance. Its two fields are filled on first
     * use by init.
     */
    INSTANCE;

    private ContentResolver mContentResolver;
    private Context mContext;

    /**
     * Leaves out one-time events and lists the highest id first.
     */
    public CursorLoader getContentForMainList() {
        init();

        return new CursorLoader(mContext,
                ProfileContentProvider.CONTENT_URI, null,
                "one_time_event = 0 ",
                null, "_id DESC");
    }

    public void deleteById(long pId) {
        init();

        // Appending the id to CONTENT_URI targets one row without any extra selection.
        mContentResolver.delete(
                Uri.parse(ProfileContentProvider.CONTENT_URI + "/" + pId),
                null, null
        );
    }

    public long insert(ProfileRecord pProfileRecord) {
        init();

        ContentValues recordContent = pProfileRecord.getContentValues();
        Uri insertedItem = mContentResolver.insert(
                ProfileContentProvider.CONTENT_URI, recordContent
        );
        // The new row id is read from the last path segment of the URI that the provider returns.
        return Integer.decode(insertedItem.getLastPathSegment());
    }

    public void update(ProfileRecord pProfileRecord) {
        init();

        // Sends every column except _id, so each stored field of that row takes the record's
        // current value.
        update(pProfileRecord.getId(), pProfileRecord.getContentValues());
    }

    public ProfileRecord getRecordById(long pId) {
        init();

        return singleRecordOrNull(pId, null);
    }

    public List<ProfileRecord> getActiveRecords() {
        init();

        return listActiveRecords(null);
    }

    /**
     * @return The enabled record that is currently active, or null
     */
    public ProfileRecord getCurrentlyActiveRecord() {
        init();

        String query = "status = 1 AND " +
                "currently_active = 1";
        // If more than one row matches, only the first row the cursor yields is returned.
        return singleRecordOrNull(null, query);
    }

    /**
     * @return The active sleep profile which will start next.
     */
    public ProfileRecord getNextRecord() {
        init();

        // If no row has status 1, MIN returns NULL. The comparison then matches nothing and the
        // result is null. The outer filter keeps a disabled row with the same time out.
        String subquery = "( SELECT MIN(" + "next_start" + ")" +
                " FROM " + "profiles" +
                " WHERE " + "status" + " = 1 )";
        // When two enabled rows share the smallest next_start, both match, and singleRecordOrNull
        // returns whichever the cursor yields first.
        String query = "status = 1 AND next_start"
                + " = " + subquery;

        return singleRecordOrNull(null, query);
    }

    /**
     * @return The active sleep profile which will end next and has the
     * alarm enabled
     */
    public ProfileRecord getNextRecordWithAlarm() {
        init();

        String subquery = "( SELECT MIN(" + "next_end" + ")" +
                " FROM " + "profiles" +
                " WHERE " + "status" + " = 1" +
                " AND " + "use_alarm" + " = 1 )";
        // Follows the pattern of getNextRecord, but requires the alarm to be on both inside and
        // outside the subquery. The smallest next_end is therefore taken only among enabled alarm
        // profiles.
        String query = "status = 1 AND use_alarm = 1 AND next_end"
                + " = " + subquery;

        return singleRecordOrNull(null, query);

    }

    public void updateStatus(long pId, boolean pStatus) {
        init();

        int status = pStatus ? 1 : 0;
        ContentValues content = new ContentValues();
        // Only the status column is sent, so the other columns of the row are left untouched.
        content.put("status", status);
        update(pId, content);
    }

    public void updateActivityStatus(long pId, boolean pCurrentlyActive) {
        init();

        int activity = pCurrentlyActive ? 1 : 0;
        ContentValues content = new ContentValues();
        content.put("currently_active", activity);
        update(pId, content);
    }

    public void updateEvents(long pId, long pNextStartTime, long pNextEndTime) {
        init();

        ContentValues content = new ContentValues();
        // Only the two time columns change. The caller supplies both values, in the same
        // millisecond units that ProfileRecord keeps.
        content.put("next_start", pNextStartTime);
        content.put("next_end", pNextEndTime);
        update(pId, content);
    }

    public void deleteOneTimeEvent() {
        init();

        // Removes every one-time row at once, whatever its id.
        mContentResolver.delete(
                ProfileContentProvider.CONTENT_URI,
                "one_time_event = 1",
                null
        );
    }

    private List<ProfileRecord> listActiveRecords(String pWhereClause) {
        String query = (pWhereClause == null ? "" : pWhereClause);
        // The caller's clause is appended right after "status = 1 " with no operator in between,
        // so it must start with one such as AND. A null clause keeps just the status filter.
        String selection = "status = 1 " + query;
        Cursor cursor = mContentResolver.query(
                ProfileContentProvider.CONTENT_URI, null, selection, null, null
        );
        List<ProfileRecord> result = new ArrayList<>();
        // A fresh cursor sits before the first row, so moveToNext both advances and reports
        // whether a row remains.
        while (cursor.moveToNext()) {
            result.add(new ProfileRecord(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * With an id, the query goes to the row URI; otherwise it goes to the table URI with the given
     * clause. Returns the first row, or null when there is none.
     */
    private ProfileRecord singleRecordOrNull(Long pId, String pWhereClause) {
        ProfileRecord result = null;
        Uri uri = ProfileContentProvider.CONTENT_URI;
        if (pId != null) {
            uri = Uri.parse(ProfileContentProvider.CONTENT_URI + "/" + pId);
        }

        Cursor cursor = mContentResolver.query(
                uri, null, pWhereClause, null, null
        );

        if (cursor.moveToNext()) {
            result = new ProfileRecord(cursor);
        }
        cursor.close();

        return result;
    }

    private void update(Long pId, ContentValues pContentValues) {
        // Targets one row through the id in the URI and passes no selection.
        mContentResolver.update(
                Uri.parse(ProfileContentProvider.CONTENT_URI + "/" + pId),
                pContentValues, null, null
        );
    }

    private void init() {

        // Runs the lookup only while mContext is null, so later calls reuse the same resolver.
        // Both fields are set together here.
        if (mContext == null) {
            mContext = SafeSleepApp.getAppContext();
            mContentResolver = mContext.getContentResolver();
        }
    }
}
