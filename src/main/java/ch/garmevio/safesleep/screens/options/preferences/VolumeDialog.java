/*
 * Seek-bar preference for alarm volume as a percentage from 0 to 100. It applies the value to the
 * alarm stream as the bar moves, and it can play the selected sound as a preview. Binding the
 * dialog wires the play button, sets the stream volume from the current value, and readies a
 * looping MediaPlayer on the alarm stream with the sound URI from the hosting activity. The play
 * button toggles between playing and stopping and swaps its text and icon through two maps keyed
 * by the playing state. Dismissing the dialog stops and releases the player.
 */
package ch.garmevio.safesleep.screens.options.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.screens.options.AlarmPreferenceActivity;

import java.util.HashMap;
import java.util.Map;

public class VolumeDialog extends SeekBarDialog {
	/**
	 * Used as the label format in place of a string resource.
	 */
	private final static String VOLUME_FORMAT_STRING = "#1%";
	
	private AlarmPreferenceActivity mActivity;

	private Button mBtnPlay;
	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	private boolean mIsPlaying;
	private Map<Boolean, String> mStateStrings;
	private Map<Boolean, Integer> mStateDrawables;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( mIsPlaying )
				mPlayer.stop();
			else
				playSound();
			// After the toggle, the button shows stop text and a pause icon while playing, and
			// play text and icon otherwise.
			mIsPlaying = !mIsPlaying;
			
			mBtnPlay.setText(mStateStrings.get(mIsPlaying));
			mBtnPlay.setCompoundDrawablesWithIntrinsicBounds(mStateDrawables.get(mIsPlaying), 0, 0, 0);
		}
	};
	
	public VolumeDialog(Context context) {
		super(context, null);
		// The context must be an AlarmPreferenceActivity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (AlarmPreferenceActivity)context;
		mFormatString = VOLUME_FORMAT_STRING;
		// mIncrementer is left at 0, so progress equals the percentage.
		mMax=100;
	}

	public VolumeDialog(Context context, int iconId) {
		super(context, iconId);
		mActivity = (AlarmPreferenceActivity)context;
		mFormatString = VOLUME_FORMAT_STRING;
		mMax=100;
	}

	public VolumeDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (AlarmPreferenceActivity)context;
		mFormatString = VOLUME_FORMAT_STRING;
		mMax=100;
	}

	public VolumeDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (AlarmPreferenceActivity)context;
		mFormatString = VOLUME_FORMAT_STRING;
		mMax=100;
	}

	@Override
	protected void onBindDialogView(View view) {
		// The base binding comes first, so the seek bar and label are set up before the play
		// controls.
		super.onBindDialogView(view);
		
		mBtnPlay = (Button) view.findViewById(R.id.mBtnPlay);
		mBtnPlay.setOnClickListener(mClickListener);

		mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		// Applies the current value to the alarm stream as soon as the dialog opens.
		setVolume();

		mPlayer = new MediaPlayer();
		// Plays on the alarm stream, so the preview follows the volume that setVolume sets.
		mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		mPlayer.setLooping(true);
		try {
			// A failure here is only logged; playSound then plays nothing.
			mPlayer.setDataSource(mActivity, Uri.parse(mActivity.getSelectedSoundUriString()));
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		
		// Each binding starts in the stopped state with a new player.
		mIsPlaying = false;
		mStateStrings = new HashMap<Boolean, String>();
		mStateStrings.put(true, mActivity.getResources().getString(R.string.btn_stop));
		mStateStrings.put(false, mActivity.getResources().getString(R.string.btn_play));
		
		mStateDrawables = new HashMap<Boolean, Integer>();
		mStateDrawables.put(true, android.R.drawable.ic_media_pause);
		mStateDrawables.put(false, android.R.drawable.ic_media_play);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// stop can throw if the player never started; release runs all the same.
		try { 
			mPlayer.stop();
		} catch( IllegalStateException ex ) {
			ex.printStackTrace();
		} finally {
			// Released whether or not stop succeeded; the next binding creates a new player.
			mPlayer.release();
		}
	}

	private void playSound() {
		try {
			// prepare runs on every play because a stopped MediaPlayer must be prepared again
			// before start.
			mPlayer.prepare();
			mPlayer.seekTo(0);
			// Started only once prepared: a sound that can't be read or prepared is not played.
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setVolume() {
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		float percent = mValue / 100f;
		// Scales the percentage to the stream's steps and truncates: with 7 steps, 50% gives
		// (int)3.5 = 3.
		int volume = (int)(maxVolume * percent);
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		// Each slider move changes the alarm stream volume immediately, not only on OK.
		setVolume();
	}

}
