/*
 * Stores whether the pro upgrade is bought as one int in the app's default shared preferences,
 * behind a single enum instance. writeState accepts only the pro or free constant, and isPurchased
 * treats a missing value as not purchased. Listeners registered here hear of every change to those
 * preferences, not only this key.
 */
package ch.garmevio.common.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.garmevio.common.app.GarmevioApp;

public enum PurchaseStateManager {
    
    INSTANCE;
    
    private static final String PURCHASE_STATE_PREF_KEY = "status";
    
    public static final int STATE_PRO = 1;
    public static final int STATE_DEFAULT = -1;
    public static final int STATE_FREE = -1;
    
    /**
     * Taken from the application context when the enum is first loaded; every preference access
     * goes through it.
     */
    private Context mContext = GarmevioApp.getAppContext();
    
    public void writeState(int state) {
        if (state == STATE_PRO || state == STATE_FREE) {
            // commit writes synchronously, so isPurchased sees the new value as soon as this
            // returns.
            getPrefs().edit().putInt(PURCHASE_STATE_PREF_KEY, state).commit();
        } else {
            throw new IllegalArgumentException(
                    "Invalid value for state. Allowed values are STATE_PRO and STATE_FREE");
        }
    }
    
    public boolean isPurchased() {
        boolean isPro = getPrefs().getInt(PURCHASE_STATE_PREF_KEY,
                STATE_DEFAULT) == STATE_PRO;
        return isPro;
    }
    
    public void registerPurchaseStateListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }
    
    public void unregisterPurchaseStateListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
    
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

}
