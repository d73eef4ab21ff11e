/*
 * Common start of the alarm receivers: reads the ProfileRecord sent in the "record" extra and
 * today's weekday into protected fields, which subclasses use after calling super.onReceive first.
 */
package ch.garmevio.safesleep.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.safesleep.persistence.ProfileRecord;

import java.util.Calendar;
import java.util.Set;

public class BaseReceiver extends BroadcastReceiver {

	protected ProfileRecord mRecord;
	protected Set<Integer> mActiveDays;
	protected int mCurrentWeekDay;
	protected boolean mSwitchesOn;

	@Override
	public void onReceive(Context context, Intent intent) {

		mRecord = (ProfileRecord) intent.getSerializableExtra("record");
		mActiveDays = mRecord.getDays();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is compared against the
		// record's day set.
		mCurrentWeekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

}
