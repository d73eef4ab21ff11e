/*
 * Starts a sleep profile when its start broadcast arrives. After the same weekday check as the end
 * receiver, it marks the profile active in ProfileManager, wakes the screen and applies the
 * profile's switches. It then posts a start notification if enabled, with sound only when the
 * record asks for it.
 */
package ch.garmevio.safesleep.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.garmevio.safesleep.managers.NotificationCenter;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.managers.ScreenLockManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.switches.SwitchFactory;
import ch.garmevio.safesleep.switches.SwitchModel;
import ch.garmevio.safesleep.switches.SwitchTypeEnum;

import java.util.Map;

public class OnReceiver extends BaseReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (!mRecord.isOneTimeEvent()) { // recurring event
			if (!mActiveDays.contains(mCurrentWeekDay)) {
				return;
			}
		}
		ProfileManager.INSTANCE.onProfileActivityChange(mRecord.getId(), true);

		ScreenLockManager.INSTANCE.temporaryWake();

		mRecord.getSwitches().sleepModeOn();
		// Runs after sleepModeOn, so its Bluetooth change is the last one applied.
		adjustAirplaneModeBehavior(mRecord);

		if (mRecord.isNotifyStartEnabled()) {
			Bundle params = new Bundle();
			if (mRecord.isSoundStartEnabled()) {
				params.putBoolean("soundEnabled", true);
			}
			NotificationCenter.INSTANCE.makeNotification(NotificationCenter.SLEEP_STARTED, params);
		}
	}

	// airplane mode without bluetooth in the profile: switch bluetooth back off
	private void adjustAirplaneModeBehavior(ProfileRecord record) {
		Map<String, SwitchModel> switchMap = mRecord.getSwitches()
				.getSwitchModelMap();
		// Only the presence of the keys matters; the switch models themselves are not inspected.
		if (switchMap.containsKey("airplane_mode")
				&& !switchMap.containsKey("bluetooth")) {
			SwitchFactory.getSwitch(SwitchTypeEnum.BLUETOOTH).sleepModeOff();
		}
	}

}
