package ch.garmevio.safesleep.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.safesleep.R;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.MutableDateTime;

/**
 * Various methods of use for the application.<br>
 */
public class SafeSleepTools {

    private static final String DEBUG_TAG = SafeSleepTools.class.getSimpleName();


    /**
     * Optimize the displayed weekdays for the repeat
     * flag if it is checked for each day of the week, etc...
     *
     * @param weekDays A Set of weekdays (using Calendar, Calendar.SUNDAY, etc).
     * @return A String representing the optimized weekdays (for examples "Every day", or "Mon, Fri").
     */
    public static String optimizeWeekDayDisplayName(Set<Integer> weekDays, Context context) {
        // Reference sets built from Calendar constants (Sunday 1 to Saturday 7) to detect the
        // special repeat patterns by equality.
        TreeSet<Integer> allDays = new TreeSet<Integer>();
        TreeSet<Integer> weekdays = new TreeSet<Integer>();
        TreeSet<Integer> weekends = new TreeSet<Integer>();

        for (int i = Calendar.SUNDAY; i < Calendar.SATURDAY + 1; ++i) {
            allDays.add(i);

            if (i == Calendar.SATURDAY || i == Calendar.SUNDAY) {
                weekends.add(i);
            } else {
                weekdays.add(i);
            }
        }

        // Do a quick check to see if we have special repeats
        // If not, we'll have to do some more work to generate
        // the proper weekday text
        Resources res = context.getResources();
        StringBuilder days = new StringBuilder();

        // An empty set means the alarm does not repeat.
        if (weekDays.isEmpty()) {
            days.append(res.getString(R.string.q_no_repeat));
        } else if (weekDays.equals(allDays)) {
            days.append(res.getString(R.string.q_everyday));
        } else if (weekDays.equals(weekdays)) {
            days.append(res.getString(R.string.q_work_days));
        } else if (weekDays.equals(weekends)) {
            days.append(res.getString(R.string.q_weekends));
        } else {
            // Days are appended in the input set's iteration order; Sunday is skipped here and
            // placed at the start or end below.
            for (int i : weekDays) {
                if (i != Calendar.SUNDAY) {
                    // Looks up a string resource named by day number, e.g. "weekday_long_2"; a
                    // missing resource yields id 0 and getString then fails.
                    int resId = res.getIdentifier("weekday_long_" + i, "string", context.getPackageName());
                    days.append(res.getString(resId));
                    days.append(", ");
                }
            }
            if (weekDays.contains(Calendar.SUNDAY)) {
                int resId = res.getIdentifier("weekday_long_" + Calendar.SUNDAY, "string", context.getPackageName());
                int position = 0;
                // Sunday goes first unless the week starts on Monday, in which case it is appended
                // last.
                if (Tools.isFirstDayOfWeekMonday()) {
                    position = days.length();
                }
                days.insert(position, res.getString(resId) + ", ");
            }
            // Every name is followed by ", ", so the last two characters are always that
            // separator.
            days.delete(days.length() - 2, days.length()); // Remove the last comma
        }
        return days.toString();
    }

    /**
     * Optimize the displayed time
     * (Example : 180 seconds will be "3 minutes", etc...)
     *
     * @param totalSeconds The total seconds to display
     * @param context      The App context
     * @return the optimized display time
     */
    public static String optimizeTimeDisplay(int totalSeconds, Context context) {
        // Splits seconds into parts, e.g. 90061 gives 1 day, 1 hour, 1 minute and 1 second.
        int days = totalSeconds / (3600 * 24);
        int daysRemainder = totalSeconds % (3600 * 24);

        int hours = daysRemainder / 3600;
        int hoursRemainder = daysRemainder % 3600;

        int minutes = hoursRemainder / 60;
        int seconds = hoursRemainder % 60;

        Resources res = context.getResources();
        StringBuilder displayTime = new StringBuilder();

        // Check if >= 1 day
        if (days > 0) {
            displayTime.append(days);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_day, days));
            displayTime.append(" ");
            displayTime.append(hours);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_hour, hours));
            displayTime.append(" ");
            displayTime.append(minutes);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_minute, minutes));
        }
        // Check if >= 1 hour
        else if (hours > 0) {
            displayTime.append(hours);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_hour, hours));
            displayTime.append(" ");
            displayTime.append(minutes);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_minute, minutes));
        }
        // Check if > 15 minutes
        else if (minutes > 15) {
            displayTime.append(minutes);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_minute, minutes));
        }
        // Check if between 15 and 1 minutes
        else if (minutes > 0) {
            displayTime.append(minutes);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_minute, minutes));
            displayTime.append(" ");
            displayTime.append(seconds);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_second, seconds));
        }
        // Only seconds
        else {
            displayTime.append(seconds);
            displayTime.append(" ");
            displayTime.append(res.getQuantityString(R.plurals.quantity_second, seconds));
        }
        return displayTime.toString();
    }

    /**
     * Shift the days to one day in future. (Used for "tomorrow" feature)
     *
     * @param originalDays The days to shift
     * @return one day in future
     */
    public static Set<Integer> shiftDaysForTomorrow(Set<Integer> originalDays) {
        TreeSet<Integer> result = new TreeSet<Integer>();
        for (int day : originalDays) {
            // Saturday wraps to Sunday; every other day moves to the next Calendar value.
            if (day == Calendar.SATURDAY) {
                result.add(Calendar.SUNDAY);
            } else {
                result.add(day + 1);
            }
        }
        return result;
    }

    /**
     * Returns the time format pattern, ex. "h:mm a"
     *
     * @param useMeridian A boolean value to specify whether to use the meridian field in the time format which represents
     *                    AM/PM; this will be ignored if the current locale's time format is a 24 hour template
     * @return the time format pattern
     */
    public static String getTimeFormatPattern(boolean useMeridian) {
        // The 24-hour setting overrides useMeridian.
        if (Tools.is24HourFormat()) {
            return SafeSleepConstants.TIME_FORMAT_SHORT_24;
        } else if (useMeridian) {
            return SafeSleepConstants.TIME_FORMAT_SHORT_12;
        } else {
            return SafeSleepConstants.TIME_FORMAT_EXTRA_SHORT_12;
        }
    }

    /**
     * Given the raw text, format it using the list of parameters and return the result.
     * The parameters are using the tag #1, #2 ... and will be replaced with their coresponding String.
     * So for example the string #1 will be replaced with the String in the args[0].
     *
     * @param rawString The raw string result as extracted from strings.xml
     * @param args      List of String that will replace the # signs.
     * @return The formated string which replaced # arguments with values.
     */
    public static String formatStringResource(String rawString, String... args) {
        String result = rawString;
        // At least one replacement is required; otherwise IllegalArgumentException is thrown.
        if (args.length == 0) {
            String message = "Replacements aray must be present";
            Log.e(DEBUG_TAG, message);
            throw new IllegalArgumentException(message);
        }
        // Tags are replaced in ascending order, so "#1" also matches the start of "#10" and above
        // once there are ten or more arguments.
        for (int i = 1; i <= args.length; i++) {
            String tag = "#" + i;
            result = result.replace(tag, args[i - 1]);
        }
        return result;
    }

    /**
     * A datetime which is normalized to "now" without milliseconds and optionally seconds.
     *
     * @param removeSeconds as well?
     * @return the normalised datetime
     */
    public static DateTime getNormalizedDateTime(boolean removeSeconds) {
        return getNormalizedDateTime(DateTime.now(), removeSeconds);
    }

    /**
     * We need to have our own week days enum instead of joda's one
     * because that enum is weired (Monday is 1 ... Sunday is 7)
     *
     * @param dateTime from which we extracy the weekday
     * @return the day of the week set
     */
    public static int getNormalizedDayOfWeek(DateTime dateTime) {
        // Converts Joda numbering (Monday 1 to Sunday 7) to Calendar numbering (Sunday 1 to
        // Saturday 7), e.g. Monday 1 becomes 2.
        if (dateTime.getDayOfWeek() == DateTimeConstants.SUNDAY) {
            return WeekDay.SUNDAY.getCode();
        } else {
            return dateTime.getDayOfWeek() + 1;
        }
    }

    /**
     * The days of the week in correct order (Sunday to Saturday)
     */
    public enum WeekDay {
        /**
         * Codes match Calendar day constants: Sunday is 1, then each Joda value plus one.
         */
        SUNDAY(1), MONDAY(DateTimeConstants.MONDAY + 1), TUESDAY(
                DateTimeConstants.TUESDAY + 1), WEDNESDAY(DateTimeConstants.WEDNESDAY + 1), THURSDAY(
                DateTimeConstants.THURSDAY + 1), FRIDAY(DateTimeConstants.FRIDAY + 1), SATURDAY(
                DateTimeConstants.SATURDAY + 1);

        private int code;

        WeekDay(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Normalize a DateTime, setting the milliseconds to 0 and optionally the seconds
     *
     * @param dateTime for which we should calculate the normalized one
     * @param removeSeconds
     * @return the normalized dateTime
     */
    public static synchronized DateTime getNormalizedDateTime(DateTime dateTime, boolean removeSeconds) {
        // Works on a mutable copy, leaving the DateTime passed in unchanged.
        MutableDateTime m = dateTime.toMutableDateTime();
        m.setMillisOfSecond(0);
        if (removeSeconds) {
            m.setSecondOfMinute(0);
        }
        return m.toDateTime();
    }
}
