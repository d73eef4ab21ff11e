/*
 * Sleep-mode switch for the ringer: sleep mode means the ringer is silent, and the on and off
 * methods record the state and set the ringer to silent or normal.
 */
package ch.garmevio.safesleep.switches;

import android.content.Context;
import android.media.AudioManager;

import ch.garmevio.safesleep.app.SafeSleepApp;

public class SilentModeSwitch extends Switchable {

	private AudioManager mAudioManager;

	public SilentModeSwitch() {
		super(SwitchTypeEnum.SILENT_MODE);

		mAudioManager = (AudioManager) SafeSleepApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/********************************************************************************************
	 * Implementation of virtual methods
	 ********************************************************************************************/

	@Override
	public boolean isAvailable() {
		// Offered on every device, with no check.
		return true;
	}

	@Override
	public boolean isInSleepMode() {

		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	@Override
	public void sleepModeOn() {

		setPersistedSleepModeOn(true);
		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	@Override
	public void sleepModeOff() {

		setPersistedSleepModeOn(false);
		// This always sets normal ringing, not the mode in use before sleep mode, so a device that
		// was on vibrate comes back ringing.
		mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
}
