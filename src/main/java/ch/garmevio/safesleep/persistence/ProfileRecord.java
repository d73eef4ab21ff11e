/*
 * Holds one sleep profile row as flat fields that mirror the profiles table columns. Flags are
 * kept as 0/1 ints, times as text, and the day and switch sets as space-separated strings. A
 * record comes either from the no-argument constructor with defaults or from a Cursor positioned
 * on a row. It goes back to storage through getContentValues, which leaves out _id. Getters and
 * setters convert between the stored text and DateTime, Set<Integer> and SwitchWrapper on every
 * call instead of caching parsed objects. equals and hashCode work on these raw stored fields,
 * including the id.
 */
package ch.garmevio.safesleep.persistence;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ch.garmevio.safesleep.switches.SwitchFactory;
import ch.garmevio.safesleep.switches.SwitchModel;
import ch.garmevio.safesleep.switches.SwitchTypeEnum;
import ch.garmevio.safesleep.switches.SwitchWrapper;
import ch.garmevio.safesleep.switches.Switchable;
import ch.garmevio.safesleep.tools.SafeSleepTools;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * Data model corresponding to a database record
 * <p/>
 * Boolean values are stored as integer in the sqlite database. The member
 * field type is int, but the getters and setters are exposed as boolean.
 * <p/>
 * Times are kept as "HH:mm:ss" strings.
 */
@SuppressLint("SimpleDateFormat")
public class ProfileRecord implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG = ProfileRecord.class.getSimpleName();

    /**
     * Set once in the static block below and used as the ringtone of every freshly constructed
     * record.
     */
    public static final String DEFAULT_ALARM_SOUND;

    static {
        // The parsed Uri is only turned back into a string, so the constant holds the text form
        // that goes into the alarm_ringtone column.
        Uri alarmSoundUri = Uri.parse(
                "android.resource://ch.garmevio.safesleep.free/2131099653"
        );
        DEFAULT_ALARM_SOUND = alarmSoundUri.toString();
    }

    private long mId;
    /**
     * Each int flag here holds 1 for on and 0 for off. The boolean getters test for exactly 1, so
     * any other stored value reads as off.
     */
    private int mAirplaneMode;
    /**
     * Clock times without a date. getTime attaches them to the current normalized date each time
     * they are read.
     */
    private String mStartTime;
    private String mEndTime;
    private int mNotifyStart;
    private int mNotifyEnd;
    private int mSoundStart;
    private int mSoundEnd;
    private int mAlarm;
    private String mRingtone;
    private int mVolume;
    private int mRepeatCount;
    private int mSnoozePeriod;
    /**
     * Day codes separated by spaces, as written by setDays. The empty string means no days.
     */
    private String mDays;
    private int mOneTimeEvent;
    private int mCurrentlyActive;
    /**
     * Millisecond times of the next start and end. A new record sets both to Long.MAX_VALUE, so
     * they never win a smallest-value comparison against a real time.
     */
    private long mNextStartTimeMillis;
    private long mNextEndTimeMillis;
    private int mStatus;
    /**
     * Switch states as key=boolean pairs separated by single spaces, in the form built by
     * setSwitches.
     */
    private String mSwitches;

    /**
     * Builds an unsaved profile with id 0 and these defaults: 23:00:00 to 7:00:00 on every
     * weekday, with airplane mode, start notification, end notification, start sound and alarm on.
     * Volume is 50, repeat count 3, snooze 4, and status is enabled. The end text has no leading
     * zero. getTime still reads it, because it parses each part as an integer, but equals compares
     * the raw text.
     */
    public ProfileRecord() {
        mId = 0;
        mAirplaneMode = 1;
        mStartTime = "23:00:00";
        mEndTime = "7:00:00";
        mNotifyStart = 1;
        mNotifyEnd = 1;
        mSoundStart = 1;
        mSoundEnd = 0;
        mAlarm = 1;
        mRingtone = DEFAULT_ALARM_SOUND;
        mVolume = 50;
        mRepeatCount = 3;
        mSnoozePeriod = 4;
        mOneTimeEvent = 0;
        mCurrentlyActive = 0;
        mNextStartTimeMillis = Long.MAX_VALUE;
        mNextEndTimeMillis = Long.MAX_VALUE;
        mStatus = 1;
        // A TreeSet iterates in ascending order, so setDays writes the codes sorted.
        Set<Integer> days = new TreeSet<Integer>(Arrays.asList(

                SafeSleepTools.WeekDay.SUNDAY.getCode(),
                SafeSleepTools.WeekDay.MONDAY.getCode(),
                SafeSleepTools.WeekDay.TUESDAY.getCode(),
                SafeSleepTools.WeekDay.WEDNESDAY.getCode(),
                SafeSleepTools.WeekDay.THURSDAY.getCode(),
                SafeSleepTools.WeekDay.FRIDAY.getCode(),
                SafeSleepTools.WeekDay.SATURDAY.getCode()
        ));
        setDays(days);
        // Stores the default switches in text form through the same serializer that later saves
        // edits.
        setSwitches(SwitchWrapper.getDefaultSwitchWrapper());
    }

    /**
     * Reads every column by name from the cursor's current row, so the caller must already have
     * moved the cursor onto a row. Text fields are copied raw, so a malformed value only shows up
     * when a getter parses it.
     */
    public ProfileRecord(Cursor pCursor) {
        mId = pCursor.getLong(pCursor.getColumnIndex("_id"));
        mAirplaneMode = pCursor.getInt(pCursor
                .getColumnIndex("use_airplane_mode"));
        mStartTime = pCursor.getString(pCursor
                .getColumnIndex("start_time"));
        mEndTime = pCursor.getString(pCursor
                .getColumnIndex("end_time"));
        mNotifyStart = pCursor.getInt(pCursor
                .getColumnIndex("notification_on_start"));
        mNotifyEnd = pCursor.getInt(pCursor
                .getColumnIndex("notification_on_end"));
        mSoundStart = pCursor.getInt(pCursor
                .getColumnIndex("sound_on_start"));
        mSoundEnd = pCursor.getInt(pCursor
                .getColumnIndex("sound_on_end"));
        mAlarm = pCursor.getInt(pCursor
                .getColumnIndex("use_alarm"));
        mRingtone = pCursor.getString(pCursor
                .getColumnIndex("alarm_ringtone"));
        mVolume = pCursor.getInt(pCursor
                .getColumnIndex("volume"));
        mRepeatCount = pCursor.getInt(pCursor
                .getColumnIndex("repeat_count"));
        mSnoozePeriod = pCursor.getInt(pCursor
                .getColumnIndex("snooze_time"));
        mOneTimeEvent = pCursor.getInt(pCursor
                .getColumnIndex("one_time_event"));
        mCurrentlyActive = pCursor.getInt(pCursor
                .getColumnIndex("currently_active"));
        mNextStartTimeMillis = pCursor
                .getLong(pCursor
                        .getColumnIndex("next_start"));
        mNextEndTimeMillis = pCursor
                .getLong(pCursor
                        .getColumnIndex("next_end"));
        mStatus = pCursor.getInt(pCursor
                .getColumnIndex("status"));
        mDays = pCursor.getString(pCursor
                .getColumnIndex("active_days"));
        mSwitches = pCursor.getString(pCursor
                .getColumnIndex("switches"));
    }

    /**
     * Maps each field except _id to its column name. Because the id is left out, an insert or
     * update through these values never writes the _id column.
     */
    public ContentValues getContentValues() {

        ContentValues result = new ContentValues();

        result.put("use_airplane_mode", mAirplaneMode);
        result.put("start_time", mStartTime);
        result.put("end_time", mEndTime);
        result.put("notification_on_start", mNotifyStart);
        result.put("notification_on_end", mNotifyEnd);
        result.put("sound_on_start", mSoundStart);
        result.put("sound_on_end", mSoundEnd);
        result.put("use_alarm", mAlarm);
        result.put("alarm_ringtone", mRingtone);
        result.put("volume", mVolume);
        result.put("repeat_count", mRepeatCount);
        result.put("snooze_time", mSnoozePeriod);
        result.put("one_time_event", mOneTimeEvent);
        result.put("currently_active", mCurrentlyActive);
        result.put("next_start",
                mNextStartTimeMillis);
        result.put("next_end", mNextEndTimeMillis);
        result.put("status", mStatus);
        result.put("active_days", mDays);
        result.put("switches", mSwitches);

        return result;
    }

    public long getId() {
        return mId;
    }

    public void setId(long pId) {
        mId = pId;
    }

    public boolean isAirplaneModeEnabled() {
        return mAirplaneMode == 1;
    }

    public void setAirplaneModeEnabled(boolean pAirplaneMode) {
        mAirplaneMode = pAirplaneMode ? 1 : 0;
    }

    public DateTime getStartTime() {
        return getTime(mStartTime);
    }

    /* Maps HH:mm:ss onto the normalized current date. */
    private DateTime getTime(String time) {
        // Example: "23:00:00" splits into 23, 0 and 0, which become the hour, minute and second of
        // the date-time that getNormalizedDateTime(true) returns. Fields not set here keep that
        // base value.
        String[] numbers = time.split(":");
        MutableDateTime result = SafeSleepTools
                .getNormalizedDateTime(true).toMutableDateTime();
        result.setHourOfDay(Integer.parseInt(numbers[0]));
        result.setMinuteOfHour(Integer.parseInt(numbers[1]));

        // old HH:mm values lack the seconds part
        try {
            // For an old value such as "7:30" the array has only two entries, so this throws. The
            // exception is logged, and the seconds keep the base value.
            result.setSecondOfMinute(Integer.parseInt(numbers[2]));
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(LOG_TAG, "Time had old HH:mm format", e);
        }

        return result.toDateTime();
    }

    public void setStartTime(DateTime pStartTime) {
        // Only the time of day is kept, so the date part of the argument is lost.
        mStartTime = pStartTime.toString("HH:mm:ss");
    }

    public DateTime getEndTime() {
        return getTime(mEndTime);
    }

    public void setEndTime(DateTime pEndTime) {
        mEndTime = pEndTime.toString("HH:mm:ss");
    }

    public boolean isNotifyStartEnabled() {
        return mNotifyStart == 1;
    }

    public void setNotifyStartEnabled(boolean pNotifyStart) {
        mNotifyStart = pNotifyStart ? 1 : 0;
    }

    public boolean isNotifyEndEnabled() {
        return mNotifyEnd == 1;
    }

    public void setNotifyEndEnabled(boolean pNotifyEnd) {
        mNotifyEnd = pNotifyEnd ? 1 : 0;
    }

    public boolean isSoundStartEnabled() {
        return mSoundStart == 1;

    }

    public void setSoundStartEnabled(boolean pSoundStart) {
        mSoundStart = pSoundStart ? 1 : 0;
    }

    public boolean isSoundEndEnabled() {
        return mSoundEnd == 1;
    }

    public void setSoundEndEnabled(boolean pSoundEnd) {
        mSoundEnd = pSoundEnd ? 1 : 0;
    }

    public boolean isAlarmEnabled() {
        return mAlarm == 1;
    }

    public void setAlarmEnabled(boolean pAlarm) {
        mAlarm = pAlarm ? 1 : 0;
    }

    public String getRingtone() {
        return mRingtone;
    }

    public void setRingtone(String pRingtone) {
        mRingtone = pRingtone;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int pVolume) {
        mVolume = pVolume;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    public void setRepeatCount(int pRepeatCount) {
        mRepeatCount = pRepeatCount;
    }

    public int getSnoozePeriod() {
        return mSnoozePeriod;
    }

    public void setSnoozePeriod(int pSnoozePeriod) {
        mSnoozePeriod = pSnoozePeriod;
    }

    /**
     * Parses mDays into a sorted set. Example: "1 2 7 " splits into 1, 2 and 7, because split
     * drops the trailing empty string. An empty string returns the immutable empty set. A token
     * that fails to decode, such as the empty token between two spaces, is skipped after its stack
     * trace is printed.
     */
    public Set<Integer> getDays() {
        Set<Integer> result = Collections.emptySet();
        if (mDays.length() != 0) {
            String[] intStrings = mDays.split(" ");
            result = new TreeSet<Integer>();
            for (String intString : intStrings) {
                try {
                    result.add(Integer.decode(intString));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Writes each code followed by one space, so {1, 7} becomes "1 7 " and an empty set gives "".
     * The order follows the set's iterator, and equals compares this text, so the same days in a
     * different order count as a different record.
     */
    public void setDays(Set<Integer> pDays) {
        if (pDays.isEmpty()) {
            mDays = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int day : pDays) {
                sb.append(day);
                sb.append(" ");
            }
            mDays = sb.toString();
        }
    }

    public boolean isOneTimeEvent() {
        return mOneTimeEvent == 1;
    }

    public void setOneTimeEvent(boolean pOneTimeEvent) {
        mOneTimeEvent = pOneTimeEvent ? 1 : 0;
    }

    public boolean isCurrentlyActive() {
        return mCurrentlyActive == 1;
    }

    public void setCurrentlyActive(boolean pCurrentlyActive) {
        mCurrentlyActive = pCurrentlyActive ? 1 : 0;
    }

    public long getNextStartTimeMillis() {
        return mNextStartTimeMillis;
    }

    public void setNextStartTimeMillis(long pNextStartTimeMillis) {
        mNextStartTimeMillis = pNextStartTimeMillis;
    }

    public long getNextEndTimeMillis() {
        return mNextEndTimeMillis;
    }

    public void setNextEndTimeMillis(long pNextEndTimeMillis) {
        mNextEndTimeMillis = pNextEndTimeMillis;
    }

    /**
     * Rebuilds a SwitchWrapper from the stored text. Splitting on a space or '=' turns "k1=true
     * k2=false" into k1, true, k2, false, which are read as key/value pairs. The loop bound
     * ignores an unpaired last token. Null or empty text yields the default wrapper.
     */
    public SwitchWrapper getSwitches() {
        SwitchWrapper result = null;
        if (mSwitches != null && mSwitches.length() != 0) {
            String[] tokens = mSwitches.split(" |=");

            Map<String, SwitchModel> switchModelMap = new HashMap<String, SwitchModel>();
            for (int i = 0; i < tokens.length - 1; i += 2) {
                String key = tokens[i];
                // parseBoolean gives false for anything other than "true" in any letter case.
                boolean previouslyInSleepMode = Boolean.parseBoolean(tokens[i + 1]);

                // Each key is mapped back through SwitchTypeEnum to a switch from SwitchFactory.
                // If a key repeats, the map keeps its last pair.
                Switchable switchable = SwitchFactory.getSwitch(SwitchTypeEnum.valueByKey(key));
                switchModelMap.put(key, new SwitchModel(switchable, previouslyInSleepMode));
            }
            result = new SwitchWrapper(switchModelMap);
        } else {
            result = SwitchWrapper.getDefaultSwitchWrapper();
        }

        return result;
    }

    /**
     * Writes key=value pairs in the iteration order of the wrapper's map, separated by single
     * spaces. The stored text, and therefore equals, depends on that order.
     */
    public void setSwitches(SwitchWrapper switchWrapper) {
        Map<String, SwitchModel> switchModelMap = switchWrapper.getSwitchModelMap();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, SwitchModel> entry : switchModelMap.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue().wasPreviouslyInSleepMode());
            sb.append(" ");
        }
        // Removes the trailing space. An empty map leaves an empty string, which getSwitches reads
        // back as the default wrapper rather than an empty one.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        mSwitches = sb.toString();
    }

    public boolean isStatusEnabled() {
        return mStatus == 1;
    }

    public void setStatusEnabled(boolean pStatus) {
        mStatus = pStatus ? 1 : 0;
    }

    /**
     * @param pDuration Minutes till wakeup
     */
    public static ProfileRecord getRecordForQuickSleep(int pDuration) {
        // Example: with now at 22:15 and pDuration 90, start is 22:15 and end is 23:45. Only clock
        // times are stored, so 23:30 plus 60 minutes stores an end of 00:30.
        DateTime now = SafeSleepTools
                .getNormalizedDateTime(false);

        // Starts from the defaults and turns the record into an active one-time event with no
        // alarm, no weekdays and no start or end sound. The record is not saved here, so its id
        // stays 0 and both next times stay at Long.MAX_VALUE.
        ProfileRecord sleepNow = new ProfileRecord();
        sleepNow.setStatusEnabled(true);
        sleepNow.setStartTime(now);
        sleepNow.setEndTime(now.plusMinutes(pDuration));
        sleepNow.setOneTimeEvent(true);
        sleepNow.setCurrentlyActive(true);
        sleepNow.setAlarmEnabled(false);
        sleepNow.setDays(Collections.<Integer>emptySet());
        sleepNow.setSoundStartEnabled(false);
        sleepNow.setSoundEndEnabled(false);

        return sleepNow;
    }

    /**
     * Combines the same fields that equals checks in the multiply-by-31 pattern, so equal records
     * hash alike. Each long is folded to an int by XOR of its high and low halves.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mAirplaneMode;
        result = prime * result + mAlarm;
        result = prime * result + mCurrentlyActive;
        result = prime * result + ((mDays == null) ? 0 : mDays.hashCode());
        result = prime * result + ((mEndTime == null) ? 0 : mEndTime.hashCode());
        result = prime * result + (int) (mId ^ (mId >>> 32));
        result = prime * result + (int) (mNextEndTimeMillis ^ (mNextEndTimeMillis >>> 32));
        result = prime * result + (int) (mNextStartTimeMillis ^ (mNextStartTimeMillis >>> 32));
        result = prime * result + mNotifyEnd;
        result = prime * result + mNotifyStart;
        result = prime * result + mOneTimeEvent;
        result = prime * result + mRepeatCount;
        result = prime * result + ((mRingtone == null) ? 0 : mRingtone.hashCode());
        result = prime * result + mSnoozePeriod;
        result = prime * result + mSoundEnd;
        result = prime * result + mSoundStart;
        result = prime * result + ((mStartTime == null) ? 0 : mStartTime.hashCode());
        result = prime * result + mStatus;
        result = prime * result + ((mSwitches != null) ? mSwitches.hashCode() : 0);
        result = prime * result + mVolume;
        return result;
    }

    /**
     * Compares the raw stored text, not parsed values. For example, "7:00:00" and "07:00:00"
     * differ. The id is included, so an unsaved copy with id 0 never equals the saved row it was
     * copied from.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProfileRecord other = (ProfileRecord) obj;
        if (mAirplaneMode != other.mAirplaneMode)
            return false;
        if (mAlarm != other.mAlarm)
            return false;
        if (mCurrentlyActive != other.mCurrentlyActive)
            return false;
        if (mDays == null) {
            if (other.mDays != null)
                return false;
        } else if (!mDays.equals(other.mDays))
            return false;
        if (mEndTime == null) {
            if (other.mEndTime != null)
                return false;
        } else if (!mEndTime.equals(other.mEndTime))
            return false;
        if (mId != other.mId)
            return false;
        if (mNextEndTimeMillis != other.mNextEndTimeMillis)
            return false;
        if (mNextStartTimeMillis != other.mNextStartTimeMillis)
            return false;
        if (mNotifyEnd != other.mNotifyEnd)
            return false;
        if (mNotifyStart != other.mNotifyStart)
            return false;
        if (mOneTimeEvent != other.mOneTimeEvent)
            return false;
        if (mRepeatCount != other.mRepeatCount)
            return false;
        if (mRingtone == null) {
            if (other.mRingtone != null)
                return false;
        } else if (!mRingtone.equals(other.mRingtone))
            return false;
        if (mSnoozePeriod != other.mSnoozePeriod)
            return false;
        if (mSoundEnd != other.mSoundEnd)
            return false;
        if (mSoundStart != other.mSoundStart)
            return false;
        if (mStartTime == null) {
            if (other.mStartTime != null)
                return false;
        } else if (!mStartTime.equals(other.mStartTime))
            return false;
        if (mStatus != other.mStatus)
            return false;
        if (mSwitches == null) {
            if (other.mSwitches != null)
                return false;
        } else if (!mSwitches.equals(other.mSwitches))
            return false;
        if (mVolume != other.mVolume)
            return false;
        return true;
    }
}
