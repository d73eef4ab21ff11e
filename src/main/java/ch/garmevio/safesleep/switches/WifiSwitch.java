/*
 * Wi-Fi switch whose sleep mode means Wi-Fi is disabled; turning sleep mode on or off first stores
 * the requested state in preferences, then toggles the radio through the system WifiManager.
 */
package ch.garmevio.safesleep.switches;

import android.content.Context;
import android.net.wifi.WifiManager;

import ch.garmevio.safesleep.app.SafeSleepApp;

public class WifiSwitch extends Switchable {


    /**
     * Fetched when the object is constructed, so the application context must already be
     * available.
     */
    private WifiManager mWifiManager = (WifiManager) SafeSleepApp.getAppContext().getSystemService(Context.WIFI_SERVICE);

    public WifiSwitch() {
        super(SwitchTypeEnum.WIFI);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isInSleepMode() {
        return !mWifiManager.isWifiEnabled();
    }

    @Override
    public void sleepModeOn() {
        setPersistedSleepModeOn(true);
        mWifiManager.setWifiEnabled(false);
    }

    @Override
    public void sleepModeOff() {
        setPersistedSleepModeOn(false);
        mWifiManager.setWifiEnabled(true);
    }
}
