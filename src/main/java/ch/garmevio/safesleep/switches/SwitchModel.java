/*
 * Pairs a switch with a flag for whether it was in sleep mode, with both fields changeable through
 * plain getters and setters.
 */
package ch.garmevio.safesleep.switches;

public class SwitchModel {
	private Switchable mSwitchable;
	/**
	 * Set only by the constructor and setter; nothing here asks the switch for it.
	 */
	private boolean mPreviouslyInSleepMode;

	public SwitchModel(Switchable switchable, boolean inSleepMode) {
		super();
		this.mSwitchable = switchable;
		this.mPreviouslyInSleepMode = inSleepMode;
	}

	public Switchable getSwitchable() {
		return mSwitchable;
	}

	public void setSwitchable(Switchable switchable) {
		this.mSwitchable = switchable;
	}

	public boolean wasPreviouslyInSleepMode() {
		return mPreviouslyInSleepMode;
	}

	public void setPreviouslyInSleepMode(boolean inSleepMode) {
		this.mPreviouslyInSleepMode = inSleepMode;
	}
}
