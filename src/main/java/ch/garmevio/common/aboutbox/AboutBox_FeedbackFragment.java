/*
 * Shows the feedback tab: a button that opens ShareActivity, a button that hands problem reports
 * to the application object, a get-pro button, and a list of pro features. The get-pro button
 * opens the billing activity when in-app billing is supported, and otherwise the pro version's
 * store link; its label is chosen by the same check. Every button click also sends an analytics
 * event. onResume decides whether the pro offer or a thank-you text is shown, depending on whether
 * ads are enabled.
 */
package ch.garmevio.common.aboutbox;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.ShareActivity;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import java.util.List;

public class AboutBox_FeedbackFragment extends Fragment {

    private TextView mProThanksTextView;
    private ViewGroup mForProFeatures;

    private Button mLikeButton;
    private Button mProblemButton;
    private Button mGetPro;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.aboutbox_feedback_fragment, container, false);

        findViews(v);
        setClickListeners();
        generateTextViews(inflater);

        // Uses the same isIabSupported check as the click handler, so the label matches what a
        // click will open.
        mGetPro.setText((GarmevioApp.getAppContext().isIabSupported()) ? R.string.get_pro_features : R.string.get_pro_button);

        return v;
    }

    private void setClickListeners() {
        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getActivity(), ShareActivity.class);
                startActivity(intent);
                AnalyticsManager.sendEvent("FeedbackButtonClick", "LikeThisApp");
            }
        });
        mProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GarmevioApp.getAppContext().problemStandard(getActivity());
                AnalyticsManager.sendEvent("FeedbackButtonClick", "Problem");
            }
        });
        mGetPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (GarmevioApp.getAppContext().isIabSupported()) {
                    startActivity(new Intent(getActivity(), GarmevioApp.getAppContext().getBillingActivity()));
                } else {
                    getPro();
                }
                AnalyticsManager.sendEvent("FeedbackButtonClick", "BuyPro");
            }
        });
    }

    /**
     * Builds the store URL for the pro version of the current app and lets AppLinks open it.
     */
    protected void getPro() {
        // open the store link of this app
        final String url = AppLinks.getAppLink(AppLinks.getThisApp(), AppLinks.VERSION_PRO);
        AppLinks.openAppLink(getActivity(), url);
    }

    private void generateTextViews(final LayoutInflater inflater) {
        final List<String> features = GarmevioApp.getAppContext().getProFeaturesAll();
        for (final String feature : features) {
            // Inflating with no parent means the template root's layout_ attributes are not
            // applied; addView then gives the row the container's default layout parameters.
            final View featureView = inflater.inflate(R.layout.about_box_feedback_feature_template, null);
            final TextView textView = (TextView) featureView.findViewById(R.id.mFeatureText);
            textView.setText(feature);
            // Rows are added in the order getProFeaturesAll returns them.
            mForProFeatures.addView(featureView);
        }
    }

    private void findViews(final View v) {
        mProThanksTextView = (TextView) v.findViewById(R.id.mProThanksTextView);
        mForProFeatures = (ViewGroup) v.findViewById(R.id.mForProFeatures);
        mLikeButton = (Button) v.findViewById(R.id.mLikeButton);
        mGetPro = (Button) v.findViewById(R.id.mGetPro);
        mProblemButton = (Button) v.findViewById(R.id.mProblemButton);
    }

    /**
     * Visibility is reset on every resume rather than once in onCreateView, so a change to
     * adsEnabled while the fragment was paused shows when it returns. With ads enabled, the pro
     * button and feature list show and the thanks text hides; otherwise the reverse.
     */
    @Override
    public void onResume() {
        super.onResume();

        // App ads enabled?
        final boolean ads_enabled = GarmevioApp.getAppContext().adsEnabled();

        // Switch visibility
        mGetPro.setVisibility(ads_enabled ? View.VISIBLE : View.GONE);
        mProThanksTextView.setVisibility(ads_enabled ? View.GONE : View.VISIBLE);
        mForProFeatures.setVisibility(ads_enabled ? View.VISIBLE : View.GONE);
    }
}
