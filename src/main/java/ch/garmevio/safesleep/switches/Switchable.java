package ch.garmevio.safesleep.switches;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.garmevio.safesleep.app.SafeSleepApp;

/**
 * Generic interface which describes a switch of the phone
 */
public abstract class Switchable {

    private SwitchTypeEnum switchType;

    /**
     * Name prefix to save in prefs state of switch
     * (to distinguish it from other pref entries)
     */
    private static final String KEY_PREFIX = "STATE_";

    /**
     * Resolved once per instance when constructed, so the app context must already be available.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SafeSleepApp.getAppContext());

    protected Switchable(SwitchTypeEnum switchType) {
        this.switchType = switchType;
    }

    /**
     * Is the switch available on this device?
     *
     * @return is available?
     */
    public abstract boolean isAvailable();

    /**
     * Is the switch in sleep mode?
     *
     * @return is in sleep mode?
     */
    public abstract boolean isInSleepMode();


    /**
     * Set the sleep mode of the switch to on.
     */
    public abstract void sleepModeOn();

    /**
     * Set the sleep mode of the switch to off.
     */
    public abstract void sleepModeOff();

    /**
     * The key combines the prefix with the enum name, e.g. "STATE_WIFI"; renaming an enum constant
     * orphans its stored value.
     */
    protected void setPersistedSleepModeOn(boolean sleepModeOn) {
        // commit() writes synchronously, so the value is stored before the switch state is changed
        // by the caller.
        prefs.edit().putBoolean(KEY_PREFIX + switchType.name(), sleepModeOn).commit();
    }

    /**
     * Previous sleep mode.
     * ('Was the switch already put in sleep mode by the user?')
     *
     * @return the previous sleep mode 
     */
    public boolean isPersistedSleepModeOn() {
        // Defaults to false when nothing has been stored for this switch yet.
        return prefs.getBoolean(KEY_PREFIX + switchType.name(), false);
    }
}
