/*
 * Defines the profiles table layout and its column names, and lets SQLiteOpenHelper create or
 * migrate the database file. On a fresh install onCreate runs CREATE_SQL_STRING with all current
 * columns. On an older file, onUpgrade adds columns step by step until the layout matches
 * DB_VERSION.
 */
package ch.garmevio.safesleep.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileDatabaseHelper extends SQLiteOpenHelper {
	//Database info
	public static final String DB_NAME = "safe_sleep_profile.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Raising it calls
	 * onUpgrade with the stored value, so each raise needs a matching case there and the same
	 * columns in CREATE_SQL_STRING.
	 */
	public static final int DB_VERSION = 3;
	
	//Table name
	public static final String TABLE_NAME = "profiles";
	
	//Database fields
	public static final String KEY_ID = "_id";
	public static final String KEY_AIRPLANE_MODE = "use_airplane_mode";
	public static final String KEY_START_TIME = "start_time";
	public static final String KEY_END_TIME = "end_time";
	public static final String KEY_NOTIFY_START = "notification_on_start";
	public static final String KEY_NOTIFY_END = "notification_on_end";
	public static final String KEY_SOUND_START = "sound_on_start";
	public static final String KEY_SOUND_END = "sound_on_end";
	public static final String KEY_ALARM = "use_alarm";
	public static final String KEY_RINGTONE = "alarm_ringtone";
	public static final String KEY_VOLUME = "volume";
	public static final String KEY_REPEAT_COUNT = "repeat_count";
	public static final String KEY_SNOOZE_TIME = "snooze_time";
	public static final String KEY_DAYS = "active_days";
	/**
	 * The version 2 migration adds this column and the next three, with default 0 for rows that
	 * existed before.
	 */
	public static final String KEY_ONE_TIME_EVENT = "one_time_event";
	public static final String KEY_CURRENTLY_ACTIVE = "currently_active";
	public static final String KEY_NEXT_START = "next_start";
	public static final String KEY_NEXT_END = "next_end";
	/**
	 * The version 3 migration adds this column without a default, so migrated rows hold null here
	 * while KEY_STATUS gets 1.
	 */
	public static final String KEY_SWITCHES = "switches";
	public static final String KEY_STATUS = "status";
	
	//Create SQL string
	private static final String CREATE_SQL_STRING = "CREATE TABLE " + TABLE_NAME + " ( " 
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_AIRPLANE_MODE + " INTEGER, "
			+ KEY_START_TIME + " TEXT, "
			+ KEY_END_TIME + " TEXT, "
			+ KEY_NOTIFY_START + " INTEGER, "
			+ KEY_NOTIFY_END + " INTEGER, "
			+ KEY_SOUND_START + " INTEGER, "
			+ KEY_SOUND_END + " INTEGER, "
			+ KEY_ALARM + " INTEGER, "
			+ KEY_RINGTONE + " TEXT, "
			+ KEY_VOLUME + " INTEGER, "
			+ KEY_REPEAT_COUNT + " INTEGER, "
			+ KEY_SNOOZE_TIME + " INTEGER, "
			+ KEY_DAYS + " TEXT, "
			+ KEY_ONE_TIME_EVENT + " INTEGER, "
			+ KEY_CURRENTLY_ACTIVE + " INTEGER, "
			+ KEY_NEXT_START + " INTEGER, "
			+ KEY_NEXT_END + " INTEGER, "
			+ KEY_SWITCHES + " TEXT, "
			+ KEY_STATUS + " INTEGER "
			+ ");";

	public ProfileDatabaseHelper(Context context) {
		// The null factory gives default cursors. The file is opened on the first
		// getReadableDatabase or getWritableDatabase call, and that is when onCreate or onUpgrade
		// runs.
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh databases get the full version 3 layout at once, so onUpgrade never runs for them.
		// This statement must stay equal to what the migrations produce.
		db.execSQL(CREATE_SQL_STRING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Falls through so every later migration step runs as well
	    switch (oldVersion) {
	    	// A version 1 file runs both steps and ends with all twenty columns. A version 2 file
	    	// enters at case 2 and gets only the last two.
	    	case 1:
	    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_ONE_TIME_EVENT + " INTEGER DEFAULT 0;");
	    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_CURRENTLY_ACTIVE + " INTEGER DEFAULT 0;");
	    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_NEXT_START + " INTEGER DEFAULT 0;");
	    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_NEXT_END + " INTEGER DEFAULT 0;");
	    	case 2:
	    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_SWITCHES + " TEXT;");
	    		// Profiles from before this version were all enabled, as a new one is.
	    		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_STATUS + " INTEGER DEFAULT 1;");
	    		// Stored versions of 3 or higher match no case and leave the table unchanged.
	    		break; 
	    }
	}
	
	
}
