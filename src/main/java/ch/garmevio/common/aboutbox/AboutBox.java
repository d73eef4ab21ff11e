/*
 * Shows the about screen in one of two forms, chosen from the application's store settings. When
 * market links are allowed, the activity shows three action bar tabs (feedback, more apps, about)
 * that stay in step with a ViewPager. Swiping the pager selects the tab at the same index, and
 * selecting a tab moves the pager and logs an analytics event. The "Tab" intent extra picks the
 * tab opened first. When market links are not allowed, the action bar is hidden and only the about
 * fragment is shown, in a separate layout.
 */
package ch.garmevio.common.aboutbox;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import ch.garmevio.common.R;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;

public class AboutBox extends SMTBaseActivity {

    /**
     * Values accepted in the "Tab" intent extra; they equal the positions the tabs get from the
     * order in which createTabs adds them.
     */
    public static final int TAB_FEED_BACK = 0;
    public static final int TAB_MORE_APPS = 1;
    public static final int TAB_ABOUT = 2;

    /**
     * Bound by findViews in onCreate before createTabs runs, and read later by every TabListener
     * to follow tab selections.
     */
    private ViewPager mPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_box);

        findViews();

        createTabs();
    }

    private void findViews() {
        mPager = (ViewPager) findViewById(R.id.pager);
    }

    protected void createTabs() {
        // The store settings decide the layout: tabs and pager are used only when market links may
        // be shown.
        if (!((GarmevioApp) getApplication()).getAppStore().noMarketLinks()) {
            // normal market-based app

            final ActionBar actionBar = getActionBar();

            // Tabs pager
            mPager.setAdapter(new AboutBoxPagerAdapter(this, getFragmentManager()));
            // Passes the pager position straight to the action bar, so pager page n and tab n must
            // stand for the same content.
            mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    super.onPageSelected(position);
                    actionBar.setSelectedNavigationItem(position);
                }
            });

            // Tabs
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            final ActionBar.Tab feedbackTab = actionBar.newTab().setCustomView(R.layout.about_box_tabtop_feedback)
                    .setTabListener(new TabListener<AboutBox_FeedbackFragment>(this, "feedback", AboutBox_FeedbackFragment.class));
            final ActionBar.Tab moreappsTab = actionBar.newTab().setCustomView(R.layout.about_box_tabtop_moreapps)
                    .setTabListener(new TabListener<AboutBox_MoreAppsFragment>(this, "moreapps", AboutBox_MoreAppsFragment.class));
            final ActionBar.Tab aboutTab = actionBar.newTab().setCustomView(R.layout.about_box_tabtop_about)
                    .setTabListener(new TabListener<AboutBox_AboutFragment>(this, "about", AboutBox_AboutFragment.class));
            // The add order fixes the tab positions (feedback 0, more apps 1, about 2), which
            // TabListener passes on to the pager.
            actionBar.addTab(feedbackTab);
            actionBar.addTab(moreappsTab);
            actionBar.addTab(aboutTab);

            // Open Tab from intent
            final Intent intent = getIntent();
            // A missing extra falls back to the feedback tab; a value outside 0 to 2 reaches the
            // default branch and selects nothing explicitly.
            final int extra_tab = intent.getIntExtra("Tab", TAB_FEED_BACK);
            switch (extra_tab) {
            case TAB_FEED_BACK:
                actionBar.selectTab(feedbackTab);
                break;
            case TAB_ABOUT:
                actionBar.selectTab(aboutTab);
                break;
            case TAB_MORE_APPS:
                actionBar.selectTab(moreappsTab);
                break;
            default:
                break;
            }

        } else {
            // no links -> no tab layout required
            setContentView(R.layout.about_box_no_links);
            // The no-links layout has no tabs, so the action bar is hidden entirely.
            getActionBar().hide();
            // The fragment is added directly into the container id of the no-links layout, which
            // must define that id. After a recreation the restored fragment is already there.
            if (getFragmentManager().findFragmentById(R.id.mForAboutBox) == null)
                getFragmentManager().beginTransaction().add(R.id.mForAboutBox, new AboutBox_AboutFragment()).commit();
        }

    }

    /**
     * Moves the pager to the selected tab's position and reports which tab was chosen, keyed by
     * the tag string given at construction; unselect and reselect do nothing.
     */
    public class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private final Activity mActivity;
        private final String mTag;
        private final Class<T> mClass;

        private Fragment mFragment;

        public TabListener(final Activity activity, final String tag, final Class<T> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
        }

        @Override
        public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {

            mPager.setCurrentItem(tab.getPosition());

            // Tags other than the three listed send no analytics event.
            switch (mTag) {
            case "feedback":
                AnalyticsManager.sendEvent("AboutBox Tab Selected", "TabDoYouLike");
                break;
            case "moreapps":
                AnalyticsManager.sendEvent("AboutBox Tab Selected", "TabMoreApps");
                break;
            case "about":
                AnalyticsManager.sendEvent("AboutBox Tab Selected", "TabAboutBox");
                break;
            }
        }

        @Override
        public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
        }
    }

}
