/*
 * ViewPager drives the adapter through shared state: instantiateItem and destroyItem queue their
 * work on mCurTransaction, which is started on first need. finishUpdate commits it and runs it at
 * once, so each fragment has created its view by the time isViewFromObject compares views.
 * setPrimaryItem keeps only the current page's menu visible and remembers that page in
 * mCurrentPrimaryItem.
 */
package ch.garmevio.common.aboutbox;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over the about box pages, which are android.app fragments: each page is added to
 * the pager once and then attached and detached, all changes of one update going through one
 * FragmentTransaction.
 */
public class AboutBoxPagerAdapter extends PagerAdapter {

    /**
     * Page order must match the tab order of AboutBox (TAB_FEED_BACK, TAB_MORE_APPS, TAB_ABOUT).
     */
    private static final Class<?>[] PAGES = {
            AboutBox_FeedbackFragment.class,
            AboutBox_MoreAppsFragment.class,
            AboutBox_AboutFragment.class
    };

    private final Activity mActivity;
    private final FragmentManager mFragmentManager;
    /**
     * The open transaction of the current update; it is null between finishUpdate and the next
     * instantiateItem or destroyItem.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * The page whose menu is visible; it stays null until setPrimaryItem first gets a page.
     */
    private Fragment mCurrentPrimaryItem;

    public AboutBoxPagerAdapter(final Activity activity, final FragmentManager fragmentManager) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // A page made before (e.g. before a configuration change) is found again by its tag.
        final String tag = makeFragmentTag(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // The fragment was detached by destroyItem, so attaching it rebuilds its view instead
            // of adding a second copy.
            mCurTransaction.attach(fragment);
        } else {
            // Fragment.instantiate builds the page from its class name, so each page class needs a
            // public no-argument constructor.
            fragment = Fragment.instantiate(mActivity, PAGES[position].getName());
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // A page starts with its menu hidden unless it is already primary; setPrimaryItem later
        // shows the chosen page's menu.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach, not remove, keeps the fragment in the manager under its tag, so instantiateItem
        // can find it and reattach it.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        final Fragment fragment = (Fragment) object;
        // Only a change of page toggles menus, so repeated calls with the same page do nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        if (mCurTransaction != null) {
            // This commit still goes through after the activity has saved its state, but changes
            // made then are not in that saved state.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * The tag depends on the pager and the page, e.g. view id 7 and position 1 give
     * "aboutbox:7:1". A recreated pager finds its old pages only if it keeps the same id.
     */
    private static String makeFragmentTag(final int viewId, final int position) {
        return "aboutbox:" + viewId + ":" + position;
    }
}
