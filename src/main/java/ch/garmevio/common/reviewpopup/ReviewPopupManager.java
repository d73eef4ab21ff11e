/*
 * Decides when to show a review prompt and stores that decision in SharedPreferences, so it
 * survives restarts. Each isTimeToShow call counts one launch. While the state is waiting, it
 * answers true only after at least 10 launches and more than 14 days since the last show.
 * getButton sets the state to visible and hands out a lamp button. A tap on that button opens
 * ReviewPopupActivity, removes the button and restarts the wait. neverAskMore sets a final state
 * that makes isTimeToShow return false.
 */
package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ch.garmevio.common.app.GarmevioApp;

import java.lang.ref.WeakReference;

public enum ReviewPopupManager {

    INSTANCE;

    private static final String PREFERENCES_NAME = "REVIEW_POPUP_MANAGER_PREFERENCES";
    private static final String KEY_STATE ="KEY_STATE";
    private static final String KEY_LAST_SHOW = "KEY_LAST_SHOW";
    private static final String KEY_LAUNCHES = "KEY_LAUNCHES";

    private static final int STATE_WAITING = 1;
    private static final int STATE_VISIBLE = 2;
    private static final int STATE_NEVER   = 3;

    /**
     * 14*24*60*60*1000 is 1,209,600,000, which still fits in int arithmetic before it is widened
     * to long.
     */
    private static final long WAIT_PERIOD   = 14*24*60*60*1000;     //14 days 
    private static final long WAIT_LAUNCHES = 10;                   // 10 launches

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ReviewPopupActivity.class);
            v.getContext().startActivity(intent);
            // The button is removed and the wait is reset as soon as the prompt opens, whatever
            // the user then picks.
            removeButtonFromParent();
            remindLater();
        }
    };

    private int mState;
    private long mLastShow;
    private int mLaunches;
    /**
     * Held weakly, so a closed screen and its button are not kept alive by this singleton.
     */
    private WeakReference<ReviewPopupButton> mButton = new WeakReference<ReviewPopupButton>(null);


    /**
     * This runs on first access to INSTANCE, so GarmevioApp.getAppContext() must already be
     * usable. A missing last-show time is stored as now, so the 14 days count from first use.
     */
    ReviewPopupManager() {
        SharedPreferences prefs = GarmevioApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mState = prefs.getInt(KEY_STATE, STATE_WAITING);
        mLastShow = prefs.getLong(KEY_LAST_SHOW, 0);
        if (mLastShow == 0)
            setLastShow(System.currentTimeMillis());
        mLaunches = prefs.getInt(KEY_LAUNCHES, 0);
    }

    private void setState(int state) {
        mState = state;
        SharedPreferences prefs = GarmevioApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(KEY_STATE, state);
        // commit writes synchronously, so the new value is on disk before the call returns.
        ed.commit();
    }

    private void setLastShow(long time) {
        mLastShow = time;
        SharedPreferences prefs = GarmevioApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong(KEY_LAST_SHOW, time);
        ed.commit();
    }

    private void setLaunches(int val) {
        mLaunches = val;
        SharedPreferences prefs = GarmevioApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(KEY_LAUNCHES, val);
        ed.commit();
    }

    private void removeButtonFromParent() {
        ReviewPopupButton button = mButton.get();
        if (button != null) {
            ViewParent parent = button.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(button);
            }
        }
    }


    /**
     * Each call counts as a launch and is saved, even in the never or visible state. Example: with
     * 9 stored launches and a last show 15 days ago, the count becomes 10 and the result is true.
     */
    public boolean isTimeToShow() {
        boolean ret = false; 

        setLaunches(mLaunches+1);

        ret = true;
        switch(mState) {
        case STATE_WAITING:
            boolean wait_launches_passed = mLaunches >= WAIT_LAUNCHES;
            // This is a strict comparison, so the wait has to exceed exactly 14 days.
            boolean wait_period_passed = System.currentTimeMillis() - mLastShow > WAIT_PERIOD;
            ret = wait_launches_passed && wait_period_passed;
            break;
        case STATE_NEVER:
            ret = false;
            break;
        case STATE_VISIBLE:
            // Once shown, the button keeps being offered on each launch until it is tapped or
            // "never" is chosen.
            ret = true;
            break;
        default:
            ret = false;
            break;
        }

        return ret;
    }


    public ReviewPopupButton getButton(Context context) {

        setState(STATE_VISIBLE);

        // Each screen gets a button made with its own context; the same screen reuses its button.
        ReviewPopupButton button = mButton.get();
        if (button == null || button.getContext() != context) {
            button = new ReviewPopupButton(context);
            button.setOnClickListener(mButtonClickListener);
            mButton = new WeakReference<ReviewPopupButton>(button);
        }

        // A View can have only one parent, and adding one that still has a parent throws.
        // Detaching it here lets the caller add it to a new layout.
        removeButtonFromParent();

        return button;
    }


    /**
     * Sets the launch count back to 0 and the time to now, so both conditions have to be met
     * again.
     */
    private void remindLater() {
        setLastShow(System.currentTimeMillis());
        setLaunches(0);
        setState(STATE_WAITING);
    }


    public void neverAskMore(Context context) {
        setState(STATE_NEVER);
    }

}
