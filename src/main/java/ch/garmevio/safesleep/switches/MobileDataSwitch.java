/*
 * Sleep-mode switch for mobile data that reads and changes the data state through non-public
 * framework methods found by reflection. The state is read through the connectivity manager's
 * getMobileDataEnabled. On FROYO the switch goes through the telephony manager's internal
 * ITelephony object, and on other versions through the connectivity manager's internal service and
 * its setMobileDataEnabled. switchState reports whether the call went through, and sleepModeOn
 * uses that result to undo the stored state.
 */
package ch.garmevio.safesleep.switches;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.safesleep.app.SafeSleepApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MobileDataSwitch extends Switchable {

	private ConnectivityManager mConnManager;
	private TelephonyManager mTelManager;

	/**
	 * Runtime classes kept for the reflective lookups in isInSleepMode and switchState.
	 */
	private Class mConnManagerClass;
	private Class mTelManagerClass;

	public MobileDataSwitch() {
		super(SwitchTypeEnum.MOBILE_DATA);

		Context context = SafeSleepApp.getAppContext();
		mConnManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
		mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		mConnManagerClass = mConnManager.getClass();
		mTelManagerClass = mTelManager.getClass();
	}

	/********************************************************************************************
	 * Implementation of virtual methods
	 ********************************************************************************************/

	@Override
	public boolean isAvailable() {

		return Tools.hasMobileInternet();
	}

	@Override
	public boolean isInSleepMode() {

		boolean enabled = true;
		try {
			// If the reflective call fails, enabled stays true, so a state that can't be read is
			// not taken for sleep mode.
			final Method method = mConnManagerClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			enabled = (Boolean) method.invoke(mConnManager);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return !enabled;
	}

	@Override
	public void sleepModeOn() {

		setPersistedSleepModeOn(true);
		// A failed switch leaves mobile data as it was, and so the stored state.
		if (!switchState(false))
			setPersistedSleepModeOn(false);
	}

	@Override
	public void sleepModeOff() {

		// Unlike sleepModeOn, this clears the stored state even if the switch fails.
		setPersistedSleepModeOn(false);
		switchState(true);
	}

	/********************************************************************************************
	 * Class body
	 ********************************************************************************************/

	/**
	 * @return false when the non-public method is missing or refused, so nothing was switched
	 */
	private boolean switchState(boolean enabled) {

		// Only API level 8 takes the telephony path; every other level uses the connectivity
		// service.
		if( Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ) {
			try {
				final Method getITelephonyMethod = mTelManagerClass.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				final Object objectITelephonyStub = getITelephonyMethod.invoke(mTelManager);
				// The stub's runtime class, so getDeclaredMethod finds only methods declared on
				// that exact class.
				final Class<?> classITelephony = Class.forName(objectITelephonyStub.getClass().getName());
				
				Method methodDataConnSwitch;
				if (enabled)
					methodDataConnSwitch = classITelephony.getDeclaredMethod("enableDataConnectivity");
				else
					methodDataConnSwitch = classITelephony.getDeclaredMethod("disableDataConnectivity");
				methodDataConnSwitch.setAccessible(true);
				methodDataConnSwitch.invoke(objectITelephonyStub);

			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure in the chain ends here, including a missing method or a null stub,
				// which throws at getClass.
				return false;
			}
		} else {
			try {
				final Field fieldService = mConnManagerClass.getDeclaredField("mService");
				fieldService.setAccessible(true);
				final Object objectService = fieldService.get(mConnManager);
				// getDeclaredMethod looks only at the exact runtime class of the service object.
				final Class<?> classService = Class.forName(objectService.getClass().getName());

				final Method methodMobileDataEnable = classService.getDeclaredMethod("setMobileDataEnabled", boolean.class);
				methodMobileDataEnable.setAccessible(true);
				methodMobileDataEnable.invoke(objectService, enabled);

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
