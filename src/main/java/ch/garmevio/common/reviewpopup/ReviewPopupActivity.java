/*
 * Shows the review prompt and turns each of its four buttons into a decision stored by
 * ReviewPopupManager. Creating the screen drops the title bar, looks up the buttons and wires one
 * listener to each, hides the thank-you text when the app has ads, and puts the store's name into
 * the review button's label. Leave-review, never-ask and problem all set the manager to never ask
 * again before doing their own action. Remind-later only closes the screen, because the manager
 * has already reset its wait when the popup button opened this screen.
 */
package ch.garmevio.common.reviewpopup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ch.garmevio.common.R;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

public class ReviewPopupActivity extends SMTBaseActivity {

    private Button mLeaveReviewButton;
    private Button mRemindLaterButton;
    private Button mNeverAskButton;
    private Button mProblemButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; the platform throws if it is
        // called after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.review_popup_activity);

        // The listeners are attached to the fields that findViews fills, so these two calls must
        // stay in this order.
        findViews();
        setOnClickListeners();

        // With ads enabled the thank-you text is hidden, and it is shown otherwise.
        boolean ads_enabled = ((GarmevioApp)getApplication()).adsEnabled();
        findViewById(R.id.mProThanksTextView)
        .setVisibility(ads_enabled ? View.GONE : View.VISIBLE);

        ((Button)findViewById(R.id.mLeaveReviewButton))
        .setText(getString(R.string.leave_review_market).replace("#1", GarmevioApp.getAppContext().getAppStore().getStoreName()));

        AnalyticsManager.sendEvent("ReviewPopup", "PopupOpened");
    }


    private void findViews() {
        mLeaveReviewButton = (Button) findViewById(R.id.mLeaveReviewButton);
        mRemindLaterButton = (Button) findViewById(R.id.mRemindLaterBuuton);
        mNeverAskButton = (Button) findViewById(R.id.mNeverAskButton);
        mProblemButton = (Button) findViewById(R.id.mProblemButton);
    }


    private void setOnClickListeners() {
        mLeaveReviewButton.setOnClickListener(new LeaveReviewClickListener());
        mRemindLaterButton.setOnClickListener(new RemindLaterClickListener());
        mNeverAskButton.setOnClickListener(new NeverAskClickListener());
        mProblemButton.setOnClickListener(new ProblemClickListener());
    }


    private class LeaveReviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marking "never" before leaving for the store keeps the popup button from returning
            // once the user has chosen to review.
            ReviewPopupManager.INSTANCE.neverAskMore(ReviewPopupActivity.this);
            AppLinks.openAppLink(ReviewPopupActivity.this, AppLinks.getThisAppLink());
            AnalyticsManager.sendEvent("ReviewPopup", "Review");
        }
    }

    /**
     * The manager's remindLater already ran when the popup button was tapped, so closing is enough
     * to restart the 14-day and 10-launch wait.
     */
    private class RemindLaterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class NeverAskClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ReviewPopupManager.INSTANCE.neverAskMore(ReviewPopupActivity.this);
            AnalyticsManager.sendEvent("ReviewPopup", "NeverAsk");
            finish();
        }
    }

    private class ProblemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reporting a problem also stops future prompts; the screen stays open while the app's
            // standard problem flow runs.
            ReviewPopupManager.INSTANCE.neverAskMore(ReviewPopupActivity.this);
            ((GarmevioApp)getApplication()).problemStandard(ReviewPopupActivity.this);
            AnalyticsManager.sendEvent("ReviewPopup", "Problem");
        }
    }

}
