package ch.garmevio.safesleep.managers;

import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.tools.SafeSleepTools;

import java.util.Set;

import org.joda.time.DateTime;

/**
 * Computes the next start and end of every enabled profile and stores them in next_start and
 * next_end. Long.MAX_VALUE means no event.
 */
public enum EventManager {

	INSTANCE;

	private static final long NO_EVENT = Long.MAX_VALUE;

	/** A week and a day covers every weekday, today's both now and a week on. */
	private static final int DAYS_TO_SCAN = 8;

	public void updateAllEvents() {
		DateTime now = DateTime.now();
		for (ProfileRecord record : ProfileRecordDao.INSTANCE.getActiveRecords()) {
			long nextStart;
			long nextEnd;
			if (record.isCurrentlyActive()) {
				// a one-time event starts once only; the running night keeps its end
				nextStart = record.isOneTimeEvent() ? NO_EVENT : getNextStart(record, now);
				nextEnd = getRunningEnd(record, now);
				// No running end in the scanned week, or it has passed: the stored end is kept.
				if (nextEnd == NO_EVENT) {
					nextEnd = record.getNextEndTimeMillis();
				}
			} else if (record.isAirplaneModeEnabled()) {
				nextStart = getNextStart(record, now);
				nextEnd = nextStart == NO_EVENT ? NO_EVENT
						: getEndAfter(record, new DateTime(nextStart)).getMillis();
			} else {
				// sleep mode off: the profile only rings, at its end time on each of its days
				nextStart = getNextOnDay(record, record.getEndTime(), now);
				// Start and end are the same ring time, so next_start always equals next_end here.
				nextEnd = nextStart;
			}

			// Writes only on change, saving a database update for every profile whose events stay
			// the same.
			if (nextStart != record.getNextStartTimeMillis()
					|| nextEnd != record.getNextEndTimeMillis()) {
				ProfileRecordDao.INSTANCE.updateEvents(record.getId(), nextStart, nextEnd);
			}
		}
	}

	private long getNextStart(ProfileRecord record, DateTime now) {
		return getNextOnDay(record, record.getStartTime(), now);
	}

	/** The first time of day after now on one of the profile's days (any day for a one-time event). */
	private long getNextOnDay(ProfileRecord record, DateTime time, DateTime now) {
		// With time on today's date, a Monday-only profile checked on Monday after its start time
		// finds next Monday at i = 7. With no days set, the result is NO_EVENT.
		for (int i = 0; i < DAYS_TO_SCAN; i++) {
			DateTime candidate = time.plusDays(i);
			if (candidate.isAfter(now) && isStartDay(record, candidate)) {
				return candidate.getMillis();
			}
		}
		return NO_EVENT;
	}

	/** The end of the night that started last (not after now), if that end is still to come. */
	private long getRunningEnd(ProfileRecord record, DateTime now) {
		DateTime start = record.getStartTime();
		// Goes back from today (i = 0) to seven days ago; the latest start not after now wins.
		for (int i = 0; i > -DAYS_TO_SCAN; i--) {
			DateTime candidate = start.plusDays(i);
			if (!candidate.isAfter(now) && isStartDay(record, candidate)) {
				DateTime end = getEndAfter(record, candidate);
				return end.isAfter(now) ? end.getMillis() : NO_EVENT;
			}
		}
		return NO_EVENT;
	}

	/** The first end time after the given start: the next day when it is not after the start. */
	private DateTime getEndAfter(ProfileRecord record, DateTime start) {
		DateTime endTime = record.getEndTime();
		// Seconds are taken from the end time, milliseconds set to 0.
		DateTime end = start.withTime(endTime.getHourOfDay(), endTime.getMinuteOfHour(),
				endTime.getSecondOfMinute(), 0);
		// Example: a start at 22:00 and an end at 06:30 give 06:30 the next day. An end equal to
		// the start gives a night of exactly 24 hours.
		if (!end.isAfter(start)) {
			end = end.plusDays(1);
		}
		return end;
	}

	private boolean isStartDay(ProfileRecord record, DateTime day) {
		// A one-time event counts every day as a start day.
		if (record.isOneTimeEvent()) {
			return true;
		}
		Set<Integer> days = record.getDays();
		return days.contains(SafeSleepTools.getNormalizedDayOfWeek(day));
	}
}
