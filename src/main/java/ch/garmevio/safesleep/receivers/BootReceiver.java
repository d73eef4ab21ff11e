/*
 * After boot, refreshes all calendar events through EventManager and then passes each active
 * ProfileRecord from the DAO to AlarmManagerCenter.dispatch, so its scheduled broadcasts are set
 * up again.
 */
package ch.garmevio.safesleep.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.safesleep.managers.AlarmManagerCenter;
import ch.garmevio.safesleep.managers.EventManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// update all Calendar Events
		EventManager.INSTANCE.updateAllEvents();

		// update PendingIntents for all active ProfileRecords
		List<ProfileRecord> activatedProfiles = ProfileRecordDao.INSTANCE
				.getActiveRecords();
		// An empty list of active records schedules nothing.
		for (ProfileRecord pr : activatedProfiles) {
			AlarmManagerCenter.INSTANCE.dispatch(pr);
		}
	}

}
