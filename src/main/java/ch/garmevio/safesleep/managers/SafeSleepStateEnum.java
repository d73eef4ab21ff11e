package ch.garmevio.safesleep.managers;

/**
 * The states the home screen shows: no profile, sleeping, awake before a sleep profile, awake
 * before an alarm-only profile.
 */
public enum SafeSleepStateEnum {
	NONE, SLEEPING, AWAKE, AWAKE_WITH_ACTIVE_ALARM
}
