/*
 * Shared string constants for time formatting, Intent extras, notification and alarm parameters
 * and switch identifiers; as interface fields they are all implicitly public, static and final.
 */
package ch.garmevio.safesleep.tools;

public interface SafeSleepConstants {

    // Time and date constants
    String TIME_FORMAT_LONG_24 = "HH:mm:ss";
    /**
     * Patterns use the standard date-format letters: HH is the 0-23 hour, h the 1-12 hour, mm
     * minutes, ss seconds, a the AM/PM marker and EEEE the full weekday name.
     */
    String TIME_FORMAT_SHORT_24 = "HH:mm";
    /**
     * getTimeFormatPattern picks this one for a 12-hour locale when the meridian is wanted, and
     * the next one when it is not.
     */
    String TIME_FORMAT_SHORT_12 = "h:mm a";
    String TIME_FORMAT_EXTRA_SHORT_12 = "h:mm";
    String TIME_WEEKDAY = "EEEE";
    String TIME_AM = "AM";
    String TIME_PM = "PM";

    // Extras for Intents
    String EXTRA_RECORD = "record";
    String EXTRA_SAVED_RECORD = "savedRecord";
    String EXTRA_DUPLICATE = "duplicate";
    String EXTRA_RESULT_RECORD = "resultRecord";
    String EXTRA_RECORD_ID = "recordId";
    String EXTRA_STATE = "state";

    // Notification parameters
    String NOTIF_SMALL_ICON = "smallIcon";
    String NOTIF_TICKER = "ticker";
    String NOTIF_CONTENT_TEXT = "contentText";
    String NOTIF_CONTENT_TITLE = "contentTitle";
    String NOTIF_ONGOING = "ongoing";
    String NOTIF_AUTO_CANCEL = "autoCancel";
    String NOTIF_SOUND_ENABLED = "soundEnabled";
    String NOTIF_SOUND_URI = "soundUri";
    String NOTIF_CODE = "notificationCode";
    String NOTIF_INTENT_CODE = "intentCode";

    // Alarm parameters
    String ALARM_PARAMS = "alarmParameters";
    String ALARM_RINGTONE = "alarmRingtone";
    String ALARM_SNOOZE_TIME = "snoozeTime";
    String ALARM_REPEAT_COUNT = "repeatCount";
    String ALARM_VOLUME = "volume";

    // Switches
    String SWITCH_WIFI = "wifi";
    String SWITCH_MOBILE_DATA = "mobile_data";
    String SWITCH_BLUETOOTH = "bluetooth";
    String SWITCH_AUTOSYNC = "autosync";
    String SWITCH_AIRPLANE_MODE = "airplane_mode";
    String SWITCH_SILENT_MODE = "silent_mode";
}
