/*
 * Shows a list of other apps loaded from a web URL that carries the device's locale, manufacturer,
 * model and API level. The downloaded text is cached in a private file, with its URL and download
 * time kept in SharedPreferences. loadData shows the cache when its URL matches the current one,
 * and starts a background download when the cache is missing, belongs to another URL or is older
 * than a day. DownloadMoreApps fetches on a worker thread, then saves and displays the result on
 * the main thread. Displaying parses the text into a header and AppItem rows, drops the running
 * app, and is skipped when the same text is already shown.
 */
package ch.garmevio.common.aboutbox;

import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.garmevio.common.R;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.links.MoreApps;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.Tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutBox_MoreAppsFragment extends ListFragment {

    public static final String APP_ICON_WEB_FOLDER = "http://www.vendor.example/appicons/";

    /**
     * The cached URL and download time live in these preferences and the downloaded text in the
     * file named below; saveCachedMoreApps writes both.
     */
    private static final String CACHE_PREFERENCES = "CACHE_PREFERENCES";
    private static final String CACHE_URL = "CACHE_URL";
    private static final String CACHE_TIME = "CACHE_TIME";

    private static final String MORE_APPS_CACHE_FILE = "AboutBox.MoreApps.Cache.File";

    /**
     * Static, so it is shared by every instance of this fragment in the process; it is set in
     * onPreExecute and cleared in onPostExecute, both on the main thread.
     */
    private static boolean mDownloading = false;

    /**
     * Hash of the text last turned into a list adapter; starts at 0.
     */
    private int mMoreAppsLoadedHash;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.aboutbox_moreapps_fragment, container, false);

        loadData();

        return v;
    }

    private void loadData() {
        final MoreAppsCache cached = getCachedMoreApps();
        // The URL includes the locale and device values, so a changed default locale makes the
        // cache count as belonging to another URL.
        if (cached.data != null && cached.url != null && cached.url.equals(getMoreAppsUrl())) {

            // use cache
            MoreAppsListView_load(cached.data);

            // download if the cache is out of date
            if (!cached.isTimeFresh()) {
                // A stale cache is still shown at once and is replaced when the download finishes.
                downloadMoreApps();
            }

        } else {
            downloadMoreApps();
        }
    }

    private void downloadMoreApps() {
        if (!mDownloading) {
            new DownloadMoreApps().execute();
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        openApp(((AppItemAdapter) l.getAdapter()).getItem(position));
    }

    private void openApp(final AppItem app) {
        AppLinks.openAppLink(getActivity(), app.url);
        AnalyticsManager.sendEvent("MoreApps", "OpenApp " + app.url);
    }

    private class MoreAppsCache {
        private static final long ONE_DAY = 24 * 60 * 60 * 1000;

        public String url;
        public String data;
        public long time;

        public boolean isTimeFresh() {
            final long diff = System.currentTimeMillis() - time;
            // ONE_DAY is 86,400,000 ms. The cache is fresh only strictly between 0 and one day:
            // saved at T, it is fresh at T plus 23 hours but not at T plus 25. A missing time of
            // 0, or a timestamp in the future, counts as stale.
            return diff < ONE_DAY && diff > 0;
        }

    }

    private MoreAppsCache getCachedMoreApps() {
        final MoreAppsCache cache = new MoreAppsCache();
        final SharedPreferences prefs = getActivity().getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
        cache.url = prefs.getString(CACHE_URL, "");

        try {
            final InputStream input = getActivity().openFileInput(MORE_APPS_CACHE_FILE);
            cache.data = Tools.convertStreamToString(input);

        } catch (final Exception e) {
            // An unreadable or absent file leaves data null, which makes loadData download.
            cache.data = null;
        }
        cache.time = prefs.getLong(CACHE_TIME, 0);
        return cache;
    }

    private String getMoreAppsUrl() {
        // Locale.toString uses underscores, so "en_US" becomes "en-US".
        String locale = Locale.getDefault().toString().replace("_", "-");
        String manufacturer = AndroidOsBuild.getManufacturer();
        String model = AndroidOsBuild.getModel();
        final int apiLevel = AndroidOsBuild.getVersionSdkInt();

        if (manufacturer == null) {
            manufacturer = "";
        }
        if (model == null) {
            model = "";
        }

        // fill placeholders in url
        String url = MoreApps.getMoreAppsUrl();
        // Replaces "##" with the locale as is, and the $bra, $dev and $api markers with
        // URL-encoded values; every Java platform must support UTF-8, so the catch is not expected
        // to run.
        url = url.replace("##", locale);
        try {
            url = url.replace("$bra", URLEncoder.encode(manufacturer, "UTF-8"));
            url = url.replace("$dev", URLEncoder.encode(model, "UTF-8"));
            url = url.replace("$api", URLEncoder.encode(String.valueOf(apiLevel), "UTF-8"));
        } catch (final UnsupportedEncodingException e) {
        }
        return url;
    }

    private class DownloadMoreApps extends AsyncTask<Void, Void, Void> {

        private String mData;
        private String mUrl;
        private long mTime;

        @Override
        protected void onPreExecute() {
            mDownloading = true;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // The URL and time are captured here so the saved cache records the URL that was
            // actually downloaded.
            mUrl = getMoreAppsUrl();
            mData = Tools.downloadFile(mUrl);
            mTime = System.currentTimeMillis();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Runs on the main thread; if the download returned null, getBytes throws inside the
            // try and the cache is kept as it was.
            saveCachedMoreApps(mUrl, mData, mTime);
            // MoreAppsListView_load ignores null data, so a failed download keeps the current
            // list.
            MoreAppsListView_load(mData);
            mDownloading = false;
        }
    }

    private void saveCachedMoreApps(final String url, final String data, final long time) {
        try {
            // Encoded before the file is opened, so null data leaves the cached file as it was.
            final byte[] b = data.getBytes("UTF-8");
            try (OutputStream output = getActivity().openFileOutput(MORE_APPS_CACHE_FILE, Context.MODE_PRIVATE)) {
                output.write(b);
                output.flush();
            }
            // Preferences are updated only after the file is written and closed without error; any
            // exception here is swallowed.
            final SharedPreferences prefs = getActivity().getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString(CACHE_URL, url);
            edit.putLong(CACHE_TIME, time);
            edit.commit();
        } catch (final Exception e) {
        }
    }

    private static class ParsedMoreAppsData {
        public String mParsedText;
        public List<AppItem> mParsedList;
    }

    /**
     * For "x\nNews|||||\nA\nB", the first line is ignored, the header becomes "News" and the list
     * holds items built from "A" and "B". Null data gives a null text and list; a single line
     * gives a null text and an empty list.
     */
    private ParsedMoreAppsData parseMoreAppsString(final String data) {

        final ParsedMoreAppsData parsed = new ParsedMoreAppsData();
        parsed.mParsedText = null;
        parsed.mParsedList = null;

        if (data != null) {

            // line 1 holds the header text, app entries start at line 2
            final String[] lines = data.split("\n");
            if (lines.length >= 2) {
                parsed.mParsedText = lines[1].replace("|||||", "");
            }

            parsed.mParsedList = new ArrayList<>();
            for (int i = 2; i < lines.length; i++) {
                parsed.mParsedList.add(new AppItem(lines[i]));
            }
        }
        return parsed;
    }

    private void MoreAppsListView_load(final String data) {
        try {
            if (data != null && mMoreAppsLoadedHash != data.hashCode()) {

                // parse data
                final ParsedMoreAppsData parsed = parseMoreAppsString(data);

                // delete current app
                final String packageName = getActivity().getPackageName();
                // Walks backwards so that removing an entry does not shift entries not yet
                // checked; an item is dropped when the package name contains its id.
                for (int i = parsed.mParsedList.size() - 1; i >= 0; i--) {
                    if (packageName.contains(parsed.mParsedList.get(i).id)) {
                        parsed.mParsedList.remove(i);
                    }
                }

                final AppItemAdapter adapter = new AppItemAdapter(getActivity(), parsed.mParsedList, parsed.mParsedText);
                setListAdapter(adapter);

                // The hash is stored only after the adapter is set, so a failure partway through
                // leaves the next call free to retry with the same data.
                mMoreAppsLoadedHash = data.hashCode();
            }
        } catch (final Exception e) {
        }
    }

}
