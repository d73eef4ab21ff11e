/*
 * Base Application that stores itself in a static field on creation, so the static helpers
 * (getAppContext, isFree, isPro, interstitial timing) can reach it from anywhere. onCreate
 * registers a lifecycle callback that sends screen views, pushes feedback, records the first-run
 * time once and reports the package name once. Subclasses supply the store, billing, IAB details
 * and app-specific features. The problem, FAQ and phone-info getters each build a fresh collection
 * through a protected add* hook that subclasses can extend. The static methods dereference
 * sContext, so they need onCreate to have run first.
 */
package ch.garmevio.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import ch.garmevio.common.R;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.FeedbackManager;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.feedback.ProblemFaqListActivity;
import ch.garmevio.common.feedback.ProblemKnownListActivity;
import ch.garmevio.common.feedback.ProblemReportActivity;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.IabDetails;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.common.tools.RootedDevice;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class GarmevioApp extends Application {

	protected static final String VADIM = "Alex Morgan";
	protected static final String OLEG = "Sam Turner";
	protected static final String CRISTINA = "Jamie Collins";
	protected static final String SANTIAGO = "Robin Hayes";
	protected static final String VALENTIN = "Casey Brooks";

	/**
	 * Assigned in onCreate and null before it.
	 */
	private static GarmevioApp sContext;

	private static final String PREF_KEY_FIRST_RUN_TIME = "KEY_FIRST_RUN_TIME";
	/**
	 * Three hours; isGoodTimeToShowInterstitialSinceFirstRun returns true only once strictly more
	 * than this has passed since the stored first-run time.
	 */
	private static final long SHOW_INTERSTITIAL_DELAY_AFTER_FIRST_RUN = 3 * DateUtils.HOUR_IN_MILLIS;
	private static final String PREF_KEY_PACKAGE_NAME_WAS_REPORTED = "KEY_PACKAGE_NAME_WAS_REPORTED";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because the preference reads below and in the helper methods
		// go through sContext.
		sContext = this;

		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

		// Upload feedback to the server
		FeedbackManager.pushToServer(this);

		long now = System.currentTimeMillis();

		// save the first run time
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
		// 0 is the default for an absent key, so it means "never run"; the timestamp is written
		// once and kept across later launches.
		long firstRunTime = prefs.getLong(PREF_KEY_FIRST_RUN_TIME, 0);
		if (firstRunTime == 0) {
			firstRunTime = now;
			prefs.edit()
					.putLong(PREF_KEY_FIRST_RUN_TIME, firstRunTime)
					.commit();
		}

		// report the package name
		if (packageNameWasNotReported())
			reportPackageName();

	}

	/**
	 * True until reportPackageName has stored its flag.
	 */
	private boolean packageNameWasNotReported() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
		return !prefs.getBoolean(PREF_KEY_PACKAGE_NAME_WAS_REPORTED, false);
	}

	/**
	 * The flag is only set after sendEvent returns, so if sending throws, the flag stays unset and
	 * onCreate retries on the next launch.
	 */
	public void reportPackageName() {
		try {
			AnalyticsManager.sendEvent("PackageName", getPackageName());
			PreferenceManager.getDefaultSharedPreferences(sContext).edit().putBoolean(PREF_KEY_PACKAGE_NAME_WAS_REPORTED, true).apply();
		} catch (Exception e) {
		}
	}

	private class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Screen views are sent only for non-debug builds, named by the activity's fully
			// qualified class name.
			if (!SignatureManager.isDebug()) {
				// send screen_view event for class of activity
				AnalyticsManager.sendScreenView(activity.getClass().getName());
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	}

	/**
	 * With no stored time firstRunTime is 0, so the difference is the whole epoch time and the
	 * result is true. Example: first run at T gives false at T+2h, false at exactly T+3h, and true
	 * at T+3h+1ms.
	 */
	public static boolean isGoodTimeToShowInterstitialSinceFirstRun() {
		long now = System.currentTimeMillis();
		long firstRunTime = PreferenceManager.getDefaultSharedPreferences(sContext).getLong(PREF_KEY_FIRST_RUN_TIME, 0);
		return now - firstRunTime > SHOW_INTERSTITIAL_DELAY_AFTER_FIRST_RUN;
	}

	public static GarmevioApp getAppContext() {
		return sContext;
	}

	public abstract boolean isIabSupported();

	public abstract boolean adsEnabled();

	public abstract String getSharePictureURL();

	public abstract IabDetails getIabDetails();

	public abstract AppStore getAppStore();

	public abstract String[] getTeam();

	public abstract List<String> getProFeaturesAppSpecific();

	public abstract Class<? extends AbstractBillingActivity> getBillingActivity();

	/**
	 * Order is fixed: remove-ads first, then the subclass's features, then support-us last.
	 */
	public List<String> getProFeaturesAll() {
		List<String> features = new ArrayList<String>();
		features.add(getString(R.string.buy_pro_remove_ads));
		features.addAll(getProFeaturesAppSpecific());
		features.add(getString(R.string.buy_pro_support_us));
		return features;
	}

	@Deprecated
	public Class<? extends Activity> getHomeClass() {
		return null;
	}

	/**
	 * Known issues win over FAQ entries, and the report form is the fallback when both lists are
	 * empty. Each check builds a new list through the add* hooks.
	 */
	public void problemStandard(Context context) {
		// display the most appropriate activity for the user

		boolean hasKnownIssues = getKnownIssueEntries().size() > 0;
		boolean hasFaqEntries = getFaqEntries().size() > 0;

		Class<? extends Activity> clazz;

		if (hasKnownIssues)
			clazz = ProblemKnownListActivity.class;
		else if (hasFaqEntries)
			clazz = ProblemFaqListActivity.class;
		else
			clazz = ProblemReportActivity.class;

		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);

	}

	public void problemReport(Context context) {
		Intent intent = new Intent(context, ProblemReportActivity.class);
		context.startActivity(intent);

	}

	/**
	 * Decided by package suffix through isFree; any package not ending in .free gets the pro name.
	 */
	public String getAppName() {
		return isFree() ? getAppNameFreeVersion() : getAppNameProVersion();
	}

	/**
	 * The resource is looked up by name at run time; getIdentifier returns 0 when no such string
	 * exists, which gives an empty name.
	 */
	public String getAppNameFreeVersion() {
		int appName_id = getResources().getIdentifier("app_name_free", "string", getPackageName());
		return appName_id > 0 ? getString(appName_id) : "";
	}

	public String getAppNameProVersion() {
		int appName_id = getResources().getIdentifier("app_name_pro", "string", getPackageName());
		return appName_id > 0 ? getString(appName_id) : "";
	}

	// Extract general package name: substring before the last dot
	public String getGeneralPackageName() {
		// Example: a.b.c.free gives a.b.c.
		String packageName = getPackageName();
		return packageName.substring(0, packageName.lastIndexOf("."));
	}

	/**
	 * Both checks read only the package suffix, so at most one of them is true, and both are false
	 * for any other suffix.
	 */
	public static boolean isFree() {
		String packageName = getAppContext().getPackageName();
		return packageName != null ? packageName.endsWith(".free") : false;
	}

	public static boolean isPro() {
		String packageName = getAppContext().getPackageName();
		return packageName != null ? packageName.endsWith(".pro") : false;
	}

	/**
	 * Build.TIME is when the OS image was built; it is formatted as year, month and day joined by
	 * dashes.
	 */
	private String getPhoneBuildTimeStr() {
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(Build.TIME);
		return Tools.formatDateYYYY_MM_DD(date, "-");
	}

	/**
	 * The LinkedHashMap keeps these keys in insertion order, which is the order callers see; an
	 * override can call super and then append its own entries.
	 */
	protected void addPhoneInfo(LinkedHashMap<String, String> list) {
		list.put("AppID", getPackageName());
		list.put("AppLink", AppLinks.getThisAppLink());
		list.put("AppVersion", Tools.getAppVersion());
		list.put("Store", getAppStore().getStoreName());
		list.put("Locale", Locale.getDefault().toString());
		list.put("Device", AndroidOsBuild.getManufacturer() + " - " + AndroidOsBuild.getModel());
		list.put("API Level", "" + AndroidOsBuild.getVersionSdkInt());
		list.put("Android", Build.VERSION.RELEASE);
		list.put("Rooted", RootedDevice.isDeviceRooted()?"YES":"NO");
		
		// Additional device info
		list.put("Board", Build.BOARD);
		list.put("Build.Device", Build.DEVICE);
		list.put("Hardware", Build.HARDWARE);
		list.put("Product", Build.PRODUCT);
		list.put("Brand", Build.BRAND);
		list.put("Time", getPhoneBuildTimeStr());
		list.put("OnExternalStorage", Tools.isInstalledOnExternalStorage() ? "YES" : "NO");
	}

	/**
	 * Only installs on external storage get the widget entry, which is what makes problemStandard
	 * open the known-issues list for them.
	 */
	protected void addKnownIssues(List<KnownEntry> list) {
		if (Tools.isInstalledOnExternalStorage()) {
			KnownEntry knownIssueWidget = new KnownEntry(
					getString(R.string.common_known_issue_widget_question),
					getString(R.string.common_known_issue_widget_answer),
					"common_known_issue_widget_question");
			list.add(knownIssueWidget);
		}
	}

	/**
	 * Empty by default, so without known issues problemStandard falls through to the report form
	 * unless a subclass adds entries here.
	 */
	protected void addFaqEntries(List<FaqEntry> list) {
	}

	/**
	 * Each getter like this one makes a new collection per call and fills it through the matching
	 * hook, so overriding the hook changes what every caller sees.
	 */
	public LinkedHashMap<String, String> getPhoneInfo() {
		LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
		addPhoneInfo(list);
		return list;
	}

	public List<KnownEntry> getKnownIssueEntries() {
		List<KnownEntry> list = new ArrayList<KnownEntry>();
		addKnownIssues(list);
		return list;
	}

	public List<FaqEntry> getFaqEntries() {
		List<FaqEntry> list = new ArrayList<FaqEntry>();
		addFaqEntries(list);
		return list;
	}

}
