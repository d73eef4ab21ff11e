/*
 * Records votes on known issues and sends each one to a feedback server in the background. A
 * private shared-preferences file maps each issue id to whether its upload has succeeded.
 * addReport adds an id as pending, and pushToServer starts one AsyncTask per pending id. Each task
 * sends an HTTP GET whose query carries the id and the phone info, then, back on the main thread,
 * clears the in-progress mark and, only on HTTP 200, marks the id as uploaded. Failed ids stay
 * pending and are retried by the next pushToServer.
 */
package ch.garmevio.common.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import ch.garmevio.common.app.GarmevioApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class FeedbackManager {
    private static final String POST_FEEDBACK_URL = "http://feedback.example/bugcounter";
    private static final String FEEDBACK_KNOWN_ISSUES_UPLOADED = "FEEDBACK_KNOWN_ISSUES_UPLOADED";
    /**
     * Ids whose upload is under way; only touched on the main thread.
     */
    private static final Set<String> sUploading = new HashSet<String>();

    public static void addReport(GarmevioApp app, String knownId) {
        SharedPreferences prefs = app.getSharedPreferences(FEEDBACK_KNOWN_ISSUES_UPLOADED, Context.MODE_PRIVATE);
        // An id that is already present keeps its stored state, so voting again on an uploaded id
        // sends nothing new.
        if (!prefs.contains(knownId)) {
            Editor edit = prefs.edit();
            edit.putBoolean(knownId, false);
            edit.commit();
        }
        // Also retries any earlier ids that are still pending.
        pushToServer(app);
    }

    public static void pushToServer(GarmevioApp app) {
        SharedPreferences prefs = app.getSharedPreferences(FEEDBACK_KNOWN_ISSUES_UPLOADED, Context.MODE_PRIVATE);
        Map<String, ?> map = prefs.getAll();
        Set<String> keys = map.keySet();
        // A task is started for each pending id that has no upload under way, so calls close
        // together upload an id only once.
        for (String k : keys) {
            boolean uploaded = prefs.getBoolean(k, false);
            // Set.add returns false when the id is already in flight, which is what skips it.
            if (!uploaded && sUploading.add(k)) {
                String url = getUrlForKnownIssueId(app, k);
                new UploadAsyncTask(app, k, url).execute();
            }
        }
    }

    private static String getUrlForKnownIssueId(GarmevioApp app, String knownIssueId) {
        String url = "";
        try {
            url = POST_FEEDBACK_URL;
            // Values are URL-encoded as form data, so an id "a b", for example, is sent as
            // VoteKnownIssue=a+b.
            url += "?VoteKnownIssue=" + URLEncoder.encode(knownIssueId, "UTF-8");

            LinkedHashMap<String, String> phone_info_map = app.getPhoneInfo();
            for (Iterator<Map.Entry<String, String>> it = phone_info_map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> pair = it.next();
                // Phone info entries whose key contains AppLink are left out; the rest follow in
                // the map's iteration order.
                if (!pair.getKey().contains("AppLink")) {
                    url += "&" + URLEncoder.encode(pair.getKey(), "UTF-8") + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            url = "";
        }
        return url;
    }

    private static class UploadAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private GarmevioApp mApp;
        private String mKnownIssueId;
        private String mKnownIssueUrl;

        public UploadAsyncTask(GarmevioApp app, String knownIssueId, String knownIssueUrl) {
            mApp = app;
            mKnownIssueId = knownIssueId;
            mKnownIssueUrl = knownIssueUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postToServer_WaitForFix(mApp, mKnownIssueUrl);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared on both success and failure, so a later push can start a failed id again.
            sUploading.remove(mKnownIssueId);
            if (result) {
                SharedPreferences prefs = mApp.getSharedPreferences(FEEDBACK_KNOWN_ISSUES_UPLOADED, Context.MODE_PRIVATE);
                Editor edit = prefs.edit();
                edit.putBoolean(mKnownIssueId, true);
                edit.commit();
            }
        }

        private boolean postToServer_WaitForFix(GarmevioApp app, String url) {
            boolean success = false;

            HttpParams httpParams = new BasicHttpParams();
            // A new client is created for each request and shut down in the finally block.
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpGet req = new HttpGet(url);

            try {
                HttpResponse res = httpClient.execute(req);
                // Only status 200 counts as success; any other status, or any exception thrown by
                // execute, leaves the result false.
                if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    success = true;
                }
            } catch (Exception e) {
            } finally {
                // Releases the connection and its response.
                httpClient.getConnectionManager().shutdown();
            }
            return success;
        }
    }
}
