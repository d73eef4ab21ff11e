package ch.garmevio.common.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.widget.Toast;

import ch.garmevio.common.app.GarmevioApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers shared by the apps; each one reads the application context through
 * GarmevioApp.getAppContext().
 */
public class Tools {

	public static boolean is24HourFormat() {
		return android.text.format.DateFormat.is24HourFormat(GarmevioApp.getAppContext());
	}

	public static boolean isFirstDayOfWeekMonday() {
		return Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek() == Calendar.MONDAY;
	}

	// The device has a mobile data network (it may be switched off)
	public static boolean hasMobileInternet() {
		ConnectivityManager cm = (ConnectivityManager) GarmevioApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
	}

	public static float dpToPx(int dp) {
		// Example: 16 dp on a screen of density 2.0 gives 32.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				GarmevioApp.getAppContext().getResources().getDisplayMetrics());
	}

	public static int clamp(int value, int min, int max) {
		// Example: clamp(15, 0, 10) gives 10. When min exceeds max, the result is always min.
		return Math.max(min, Math.min(max, value));
	}

	public static boolean isOrientationPortrait() {
		return GarmevioApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isScreenSmall() {
		// The mask keeps only the size bits of screenLayout.
		int size = GarmevioApp.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isInstalledOnExternalStorage() {
		return (GarmevioApp.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	// The versionName of the app, or "" if it cannot be read
	public static String getAppVersion() {
		GarmevioApp app = GarmevioApp.getAppContext();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// For example 2014, March 5 and "-" give "2014-03-05"
	public static String formatDateYYYY_MM_DD(GregorianCalendar date, String separator) {
		// Calendar.MONTH counts from 0, hence + 1. Locale.US keeps the digits ASCII whatever the
		// device locale.
		return String.format(Locale.US, "%04d%s%02d%s%02d", date.get(Calendar.YEAR), separator,
				date.get(Calendar.MONTH) + 1, separator, date.get(Calendar.DAY_OF_MONTH));
	}

	// Replaces #1, #2 ... of the string resource with args[0], args[1] ...
	public static String formatMessage(int resId, String... args) {
		String result = GarmevioApp.getAppContext().getString(resId);
		for (int i = 1; i <= args.length; i++) {
			result = result.replace("#" + i, args[i - 1]);
		}
		return result;
	}

	public static void messageToast(String message) {
		// Like every Toast, this must be called on a thread with a Looper, normally the main
		// thread.
		Toast.makeText(GarmevioApp.getAppContext(), message, Toast.LENGTH_LONG).show();
	}

	public static void messageToastShort(int resId) {
		Toast.makeText(GarmevioApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
	}

	// Opens a resource found by its name and type, e.g. ("about_credits", "raw")
	public static InputStream getFileFromResource(String name, String type) {
		GarmevioApp app = GarmevioApp.getAppContext();
		// getIdentifier returns 0 for an unknown name, and openRawResource(0) then throws
		// Resources.NotFoundException.
		int id = app.getResources().getIdentifier(name, type, app.getPackageName());
		return app.getResources().openRawResource(id);
	}

	// Reads the whole stream as UTF-8 text and closes it
	public static String convertStreamToString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count;
			while ((count = is.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when reading or decoding fails.
			is.close();
		}
	}

	// The body of the answer as text, or null if the download fails or the status is not 200
	public static String downloadFile(String url) {
		// Each call builds its own client, which the finally block shuts down, so no connection
		// outlives the call.
		HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		try {
			HttpResponse res = httpClient.execute(new HttpGet(url));
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(res.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
		} finally {
			// Releases the connection and its response.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached on any exception and on any status other than 200, so the caller cannot tell the
		// two apart.
		return null;
	}

}
