package ch.garmevio.common.aboutbox;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.tools.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutBox_AboutFragment extends Fragment {

    private ImageView mLogoAnimationImageView;

    private TextView mTeam;
    private TextView mCreditsText;
    private TextView mCreditsTop;

    private Button mTwitterButton;
    private Button mGarmevioWeb;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.aboutbox_about_fragment, container, false);

        findViews(v);
        setOnClickListeners();

        // The background has to be set before getBackground is read; the cast assumes the resource
        // is an animation list, and any other drawable type would throw ClassCastException here.
        mLogoAnimationImageView.setBackgroundResource(R.drawable.about_box_logo_animation);
        final AnimationDrawable animation = (AnimationDrawable) mLogoAnimationImageView.getBackground();
        animation.start();

        if (GarmevioApp.getAppContext().getAppStore().hideTwitter()) {
            mTwitterButton.setVisibility(View.GONE);
        }

        // Runs last because it writes into the text views bound by findViews.
        loadDataToTextViews();

        return v;
    }

    private void findViews(final View v) {
        mLogoAnimationImageView = (ImageView) v.findViewById(R.id.mLogoAnimationImageView);
        mTeam = (TextView) v.findViewById(R.id.mTeam);
        mTwitterButton = (Button) v.findViewById(R.id.mTwitterButton);
        mGarmevioWeb = (Button) v.findViewById(R.id.mGarmevioWeb);
        mCreditsText = (TextView) v.findViewById(R.id.mCreditsText);
        mCreditsTop = (TextView) v.findViewById(R.id.mCreditsTop);
    }

    private void setOnClickListeners() {
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Uri uri = Uri.parse("http://twitter.com/#!/example_vendor");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                AnalyticsManager.sendEvent("AboutTabButtonClick", "Twitter");
            }
        });
        mGarmevioWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Uri uri = Uri.parse("http://www.vendor.example");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                AnalyticsManager.sendEvent("AboutTabButtonClick", "Web");
            }
        });
    }

    private void loadDataToTextViews() {
        // Team
        final String[] team_array = GarmevioApp.getAppContext().getTeam();
        final StringBuilder team_str = new StringBuilder();
        // Joins names with a comma and a space, for example {"A", "B"} gives "A, B"; an empty
        // array leaves only the label and colon.
        for (int i = 0; i < team_array.length; i++) {
            if (i > 0) {
                team_str.append(", ");
            }
            team_str.append(team_array[i]);
        }
        mTeam.setText(getString(R.string.codeand) + ": " + team_str.toString());

        // Credits and licenses
        final String htmlHead = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>";
        final String htmlFoot = "</body></html>";
        final List<String> files = new ArrayList<>();
        // The four raw files are appended in this fixed order; when the store hides credits, the
        // list stays empty and the body is just the empty HTML wrapper.
        if (!GarmevioApp.getAppContext().getAppStore().hideAboutCreditsAndLicenses()) {
            files.add("about_credits");
            files.add("about_credits_common");
            files.add("about_licenses");
            files.add("about_licenses_common");
        }
        StringBuilder html = new StringBuilder(htmlHead);
        for (final String file : files) {
            final InputStream is = Tools.getFileFromResource(file, "raw");
            try {
                final String disclaimerCreditsAndLicences = Tools.convertStreamToString(is);
                html.append(disclaimerCreditsAndLicences);
            } catch (final Exception e) {
                // Any failure reading a listed file is rethrown unchecked with the file name, so a
                // missing resource stops the fragment's view creation rather than showing partial
                // credits.
                throw new RuntimeException("missing_file: " + file, e);
            }
        }
        html.append(htmlFoot);
        // Link removal runs on the whole assembled body, after every file and the footer are
        // appended; the header is built separately and is not touched.
        if (GarmevioApp.getAppContext().getAppStore().removeGooglePlayLinksFromCredits()) {
            html = removeGooglePlayLinks(html);
        }

        // Head
        final String htmlTop = htmlHead + "<h1>" + GarmevioApp.getAppContext().getAppName() + "</h1>" + "<p>" + (getString(R.string.about_box_version).replace("#", Tools.getAppVersion()))
                + " (" + GarmevioApp.getAppContext().getAppStore().getStoreName() + ")" + "</p>" + htmlFoot;
        // Every '#' in the version string resource is replaced with the app version, and the store
        // name follows in parentheses.
        mCreditsTop.setText(noTrailingWhiteLines(Html.fromHtml(htmlTop, null, new MyTagHandler())));

        // Display top and (scrollable) credits and licenses text
        mCreditsText.setText(noTrailingWhiteLines(Html.fromHtml(html.toString(), null, new MyTagHandler())));
        // LinkMovementMethod lets the anchors in both rendered texts respond to taps.
        mCreditsTop.setMovementMethod(LinkMovementMethod.getInstance());
        mCreditsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Strips all trailing \n characters from the text.
     */
    private static CharSequence noTrailingWhiteLines(CharSequence text) {
        // Removes only newline characters from the end, so "Text\n\n" becomes "Text"; spaces stay,
        // and an empty sequence is returned as is. Html.fromHtml ends block elements such as
        // paragraphs with newlines, which would otherwise leave blank space below the text.
        while (text.length() > 0) {
            final char last_char = text.charAt(text.length() - 1);
            if (last_char == '\n') {
                text = text.subSequence(0, text.length() - 1);
            } else {
                break;
            }
        }
        return text;
    }

    private static StringBuilder removeGooglePlayLinks(final StringBuilder html) {
        int pos;
        while ((pos = html.indexOf("market://")) >= 0) {

            // find enclosing <a>-tags
            int tag1_start = -1;
            int tag1_end = -1;
            int tag2_start = -1;
            int tag2_end = -1;
            int i;
            for (i = pos; i >= 0; i--) {
                if (html.charAt(i) == '<') {
                    tag1_start = i;
                    break;
                }
            }
            for (i = pos; i < html.length(); i++) {
                if (html.charAt(i) == '>') {
                    tag1_end = i;
                    break;
                }
            }
            // Starts at the opening tag's '>', so the search finds the first tag after it,
            // whatever that tag is.
            for (i = tag1_end; i < html.length(); i++) {
                if (html.charAt(i) == '<') {
                    tag2_start = i;
                    break;
                }
            }
            for (i = tag2_start; i < html.length(); i++) {
                if (html.charAt(i) == '>') {
                    tag2_end = i;
                    break;
                }
            }

            // delete enclosing <a>-tags, closing tag first so the opening tag's indices stay valid
            if (tag1_start >= 0 && tag1_end >= 0 && tag2_start >= 0 && tag2_end >= 0) {
                html.delete(tag2_start, tag2_end + 1).delete(tag1_start, tag1_end + 1);
            }
        }
        return html;
    }

}
