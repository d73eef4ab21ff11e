/*
 * Drives the home screen: it shows the profile list and a top panel whose state and live countdown
 * come from the currently active or next profile record. A loader feeds the list's cursor adapter,
 * while a content observer on the profile provider calls resetState whenever profile data changes.
 * onStart and onResume also call resetState, and onPause stops the countdown. The quick-sleep
 * button and context menu send user actions to ProfileManager or open the entry editor. Subclasses
 * supply initIab, which runs last in onCreate, after the views and the list are set up.
 */
package ch.garmevio.safesleep.screens.home;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.activities.SMTBaseFragmentActivity;
import ch.garmevio.common.reviewpopup.ReviewPopupButton;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.common.tools._DebugCommon;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.managers.SafeSleepStateEnum;
import ch.garmevio.safesleep.persistence.ProfileContentProvider;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.screens.options.EntryOptionActivity;
import ch.garmevio.safesleep.tools.SafeSleepTools;
import ch.garmevio.safesleep.tools._Debug;
import ch.garmevio.safesleep.views.CheckableLinearLayout;

import java.util.Calendar;

public abstract class BaseHomeScreenActivity extends SMTBaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private static final String DEBUG_TAG = BaseHomeScreenActivity.class.getSimpleName();
	
	/**
	 * Called once at the end of onCreate, after findViews, so implementations can look up views
	 * from the inflated layout.
	 */
	protected abstract void initIab();
	
	private SafeSleepProfileAdapter mAdapter;
	
	private LinearLayout mLayoutSleepState;
	private LinearLayout mLayoutAwakeState;
	private LinearLayout mLayoutAlarmState;
	private RelativeLayout mLayoutTop;
	private RelativeLayout mLayoutReviewPopup;
	
	private TextView mTxtTimer;	
	private TextView mTxtNoRecord;
	private TextView mTxtQuickSleep;
	private ImageButton mBtnInfo;
	
	private CheckableLinearLayout mBtnQuickSleep;
	
	private ListView mListEntries;
	private LoaderManager mLoaderManager;
	private CountDownTimer mNextEventCountDown;
	private EventChangeObserver mEventChangeObserver;
	/**
	 * Last text written by the countdown; onTick sets it before copying it into mTxtTimer.
	 */
	private String mStringTimerValue;
	
	private ProgressBar mBarLoading;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
        //Close the activity if not root.
        if (!isTaskRoot()) {
        	finish();
			return;
		}
        
		setContentView(R.layout.activity_home);
		findViews();
		fillData();
		
		registerForContextMenu(mListEntries);
		
		mEventChangeObserver = new EventChangeObserver(new Handler());
		getContentResolver().registerContentObserver(ProfileContentProvider.CONTENT_URI, true, mEventChangeObserver);
		initReviewButton();
		initIab();
		
		// Debug builds get a visible marker: the header turns red 4.5 seconds after creation, and
		// an alert is shown.
		if (_Debug.hasDebugFlags() || _DebugCommon.hasDebugFlags()) {
			new Handler().postDelayed(mDebugDefaceTask, 4500);
			_DebugCommon.showDebugAlert(this);
		}
    }    
        
    @Override
    protected void onStart() {
    	super.onStart();
    	resetState();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Restarting loader 0 requeries the list each time the screen returns to the foreground.
    	mLoaderManager.restartLoader(0, null, this);
    	// Rebuilds the state and its countdown, which onPause cancelled.
    	resetState();
    	
    	// The info button is hidden while initReviewButton's popup button is in the review
    	// container, and shown otherwise.
    	mBtnInfo.setVisibility(mLayoutReviewPopup.getChildCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }
    
    @Override
    protected void onPause() {
    	// Stops onTick from updating the timer text while the screen is not visible. onResume
    	// starts a new countdown.
    	if (mNextEventCountDown != null)
    		mNextEventCountDown.cancel();
		super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Only a root instance created the loader and registered the observer, so only a root
    	// instance releases them.
    	if (isTaskRoot()) {
	    	mLoaderManager.destroyLoader(0);
	    	
	    	getContentResolver().unregisterContentObserver(mEventChangeObserver);
    	}
    	super.onDestroy();
    }

    public void onClickAddEntryButton(View view) {
	    startActivity(new Intent(this, EntryOptionActivity.class));
    }
    
    public void onClickInfoButton(View view) {
    	startActivity(new Intent(this, AboutBox.class));
    }

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    // The DAO builds the loader itself; this activity only passes its cursors to the adapter.
	    return ProfileRecordDao.INSTANCE.getContentForMainList();
    }

	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter starts with a null cursor in fillData and receives each loaded cursor here.
		mAdapter.swapCursor(data);
    }

	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
	    mAdapter.swapCursor(null);
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    
	    // Position 0 is the header view that findViews adds, so long-pressing it adds no menu
	    // items.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    //0 is the list header
	    if (info.position != 0)
	    	inflater.inflate(R.menu.entry_context_menu, menu);
    }

	@Override
    public boolean onContextItemSelected(MenuItem item) {
	    // info.id is the row id that the cursor adapter reports for the pressed entry. That same
	    // id is sent to delete, edit or duplicate.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    switch(item.getItemId()) {
	    	case R.id.menuDelete:
	    		ProfileManager.INSTANCE.onProfileDelete(info.id);
	    		break;
	    	case R.id.menuEdit:
	    		startActivityForEdit(info.id);
	    		break;
	    	case R.id.menuDupe:
	    		// Duplication opens the editor on the source record, with the duplicate flag set
	    		// to true.
	    		Intent intent = new Intent(this, EntryOptionActivity.class);
	    		intent.putExtra("recordId", info.id);
	    		intent.putExtra("duplicate", true);
				startActivity(intent);
	    		break;
	    	default:
	    		break;
	    }
	    // The item is handled above, but the result still comes from the superclass.
	    return super.onContextItemSelected(item);
    }    
    
    void setQuickSleepChecked(boolean checked) {
    	mBtnQuickSleep.setChecked(checked);
    }
    
    void showLoadingBar() {
    	// Hides every state panel and the empty-list text. Only resetState's SLEEPING branch hides
    	// the bar again.
    	mTxtNoRecord.setVisibility(View.GONE);
    	mLayoutSleepState.setVisibility(View.GONE);
		mLayoutAwakeState.setVisibility(View.GONE);
		mLayoutAlarmState.setVisibility(View.GONE);
    	mBarLoading.setVisibility(View.VISIBLE); 
    }
    
    private View.OnClickListener mClickQuickSleep = new View.OnClickListener() {

    	@Override
        public void onClick(View view) {
    		// A checked button gets unchecked at once and opens the dialog; the dialog's confirm
    		// button checks it again when sleep starts. An unchecked button stops the running
    		// quick sleep.
    		Checkable quickSleep = (Checkable) view;
	        if (quickSleep.isChecked()) {
	        	setQuickSleepChecked(false);
	        	new QuickSleepDialog(BaseHomeScreenActivity.this).show();
	        } else {
	        	ProfileManager.INSTANCE.stopQuickSleep(true);
	        }
        }
    	
    };
    
    private void fillData() {
    	// The loader is created only on the first call. Later restarts go through restartLoader in
    	// onResume.
    	if (mLoaderManager == null) {
	    	mLoaderManager = getLoaderManager();
	    	mLoaderManager.initLoader(0, null, this);
    	}
    	
    	// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its own cursor, separately from
    	// the EventChangeObserver that resetState uses.
    	mAdapter = new SafeSleepProfileAdapter(this, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    	mListEntries.setAdapter(mAdapter);
    	mListEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
            public void onItemClick(AdapterView<?> parent, View aView, int pos, long id) {
	    	    startActivityForEdit(id);
            }
    	});
    }    
    
    /**
     * EntryOptionActivity is passed only the record id, with no duplicate flag, so it edits that
     * record.
     */
    private void startActivityForEdit(long id) {
    	Intent intent = new Intent(this, EntryOptionActivity.class);
		intent.putExtra("recordId", id);
		startActivity(intent);
    }
    
	private void findViews() {
		mListEntries = (ListView) findViewById(R.id.mListEntries);
		mLayoutTop = (RelativeLayout) findViewById(R.id.mLayoutTop);
		mLayoutAwakeState = (LinearLayout) findViewById(R.id.mLayoutAwake);
		mLayoutSleepState = (LinearLayout) findViewById(R.id.mLayoutSleep);
		mLayoutAlarmState = (LinearLayout) findViewById(R.id.mLayoutAlarm);
		mLayoutReviewPopup = (RelativeLayout) findViewById(R.id.mForReviewPopup);
		
		mTxtNoRecord = (TextView) findViewById(R.id.mTxtNoRecord);
		
		mTxtQuickSleep = (TextView) findViewById(R.id.mTxtQuickSleep);
		
		mBtnInfo = (ImageButton) findViewById(R.id.mBtnInfo);		
		
		mBtnQuickSleep = (CheckableLinearLayout) findViewById(R.id.mBtnQuickSleep);
		
		mBarLoading = (ProgressBar) findViewById(R.id.mBarLoading);
		
		// The header is added here, before fillData calls setAdapter, because older Android
		// versions reject addHeaderView after an adapter is set.
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.list_header, null);
		mListEntries.addHeaderView(header);
	
		mBtnQuickSleep.setOnClickListener(mClickQuickSleep);
	}
	
	/**
	 * Chooses one of four states. An active record means SLEEPING. Otherwise the next record gives
	 * AWAKE when its airplane mode is enabled, and AWAKE_WITH_ACTIVE_ALARM when it is not. No
	 * record at all gives NONE. Each state shows only its own panel, points mTxtTimer at that
	 * panel's text view and counts down to the next end or start time.
	 */
	private void resetState() {
		SafeSleepStateEnum state = SafeSleepStateEnum.NONE;
		Resources res = getResources();
		ProfileRecord record = ProfileRecordDao.INSTANCE.getCurrentlyActiveRecord();
		
		if (record != null)
			state = SafeSleepStateEnum.SLEEPING;
		else {
			record = ProfileRecordDao.INSTANCE.getNextRecord();
			if (record != null && record.isAirplaneModeEnabled())
				state = SafeSleepStateEnum.AWAKE;
			else if (record != null)
				state = SafeSleepStateEnum.AWAKE_WITH_ACTIVE_ALARM;
		}
		
		// The previous countdown is cancelled first, so only one timer ever writes to mTxtTimer.
		// In the NONE case no new timer is started.
		if (mNextEventCountDown != null)
			mNextEventCountDown.cancel();
		
		switch(state) {
			case SLEEPING:
				if (mBarLoading.getVisibility() == View.VISIBLE)
					mBarLoading.setVisibility(View.GONE);
				mLayoutTop.setBackgroundResource(R.drawable.bgr_top_active);
				
				mTxtNoRecord.setVisibility(View.GONE);
				mLayoutAwakeState.setVisibility(View.GONE);
				mLayoutAlarmState.setVisibility(View.GONE);
				mLayoutSleepState.setVisibility(View.VISIBLE);

				mTxtTimer = (TextView) findViewById(R.id.mTxtTimeLeft);
				
				// A one-time event is a running quick sleep, so the button stays usable as a
				// checked stop button. For a recurring profile it is disabled.
				if (record.isOneTimeEvent()) {
					mBtnQuickSleep.setChecked(true);
					mTxtQuickSleep.setText(res.getString(R.string.btn_quick_sleep_stop));
				} else {
					mBtnQuickSleep.setEnabled(false);
					mTxtQuickSleep.setText(res.getString(R.string.btn_quick_sleep_start));
				}
				
				setTimer(record.getNextEndTimeMillis());
				
				break;
		
			case AWAKE:
				mLayoutTop.setBackgroundResource(R.drawable.bgr_top_inactive);
				
				mTxtNoRecord.setVisibility(View.GONE);
				mLayoutSleepState.setVisibility(View.GONE);
				mLayoutAlarmState.setVisibility(View.GONE);
				mLayoutAwakeState.setVisibility(View.VISIBLE);
				
				mTxtTimer = (TextView) findViewById(R.id.mTxtNextTime);
				mBtnQuickSleep.setEnabled(true);
				
				//force to be unchecked
				mBtnQuickSleep.setChecked(false);
				mTxtQuickSleep.setText(res.getString(R.string.btn_quick_sleep_start));
				// While awake, the countdown targets the next record's start time instead of an
				// end time.
				setTimer(record.getNextStartTimeMillis());							
				
				break;
			
			case AWAKE_WITH_ACTIVE_ALARM:
				mLayoutTop.setBackgroundResource(R.drawable.bgr_top_inactive);
				
				mTxtNoRecord.setVisibility(View.GONE);
				mLayoutSleepState.setVisibility(View.GONE);
				mLayoutAwakeState.setVisibility(View.GONE);
				mLayoutAlarmState.setVisibility(View.VISIBLE);
				
				mTxtTimer = (TextView) findViewById(R.id.mTxtTimeAlarm);
				mBtnQuickSleep.setEnabled(true);
				
				//force to be unchecked
				mBtnQuickSleep.setChecked(false);
				mTxtQuickSleep.setText(res.getString(R.string.btn_quick_sleep_start));
				setTimer(record.getNextStartTimeMillis());							
				
				break;
			
			default:
				mLayoutTop.setBackgroundResource(R.drawable.bgr_top_inactive);
				
				mLayoutSleepState.setVisibility(View.GONE);
				mLayoutAwakeState.setVisibility(View.GONE);
				mLayoutAlarmState.setVisibility(View.GONE);
				mTxtNoRecord.setVisibility(View.VISIBLE);
				mBtnQuickSleep.setEnabled(true);
				
				mBtnQuickSleep.setChecked(false);
				mTxtQuickSleep.setText(res.getString(R.string.btn_quick_sleep_start));
				
				break;
		}
	}
	
	/**
	 * The timer runs difference plus one second and onTick subtracts one second again. Example: a
	 * target 90 000 ms ahead gives a 91 000 ms timer, and the first tick shows 91 - 1 = 90
	 * seconds. Ticks stop while at least 1000 ms remain, so the last value shown is 0.
	 */
	private void setTimer(long targetTimeMillis) {
		Calendar calendar = Calendar.getInstance();
		long difference = targetTimeMillis - calendar.getTimeInMillis();
		
		mNextEventCountDown = new CountDownTimer(difference + 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				int sec = ((int) millisUntilFinished / 1000) - 1;
				mStringTimerValue = SafeSleepTools.optimizeTimeDisplay(sec, BaseHomeScreenActivity.this);
				mTxtTimer.setText(mStringTimerValue);
			}
			
			@Override
			public void onFinish() {
				//do nothing here
			}
		};
		
		mNextEventCountDown.start();
		
	}	
	
	private void initReviewButton() {
		try {
	        // Any exception while building the popup is logged and caught, so onCreate still goes
	        // on to initIab.
	        if (ReviewPopupManager.INSTANCE.isTimeToShow()) {
	        	ReviewPopupButton btnReviewPopup = ReviewPopupManager.INSTANCE.getButton(this);
	            mLayoutReviewPopup.setBackgroundResource(R.drawable.btn_reviewpopup);
	            mLayoutReviewPopup.addView(btnReviewPopup);
	            
	            //Set the size and margins in dp
	            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	            // A 50 dp square button, pinned to the top-right corner. The negative right and
	            // top margins move it past the container's edges by 9 dp and 6 dp.
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics));        
	            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -9, displayMetrics);
	            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -6, displayMetrics);
	            btnReviewPopup.setLayoutParams(params);
	        }
        } catch (Exception ex) {
        	Log.e(DEBUG_TAG, ex.getMessage(), ex);
        }
	}
	
	/**
	 * The Handler that onCreate passes in is created on the main thread, so onChange and
	 * resetState's view updates run on that thread.
	 */
	protected class EventChangeObserver extends ContentObserver {

		public EventChangeObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Registered with notifyForDescendants true, so a change on any URI below the profile
			// provider's content URI rebuilds the top panel.
			resetState();
		}
	}	
	
	private Runnable mDebugDefaceTask = new Runnable() {

		@Override
		public void run() {
			findViewById(R.id.mTxtHeader).setBackgroundColor(Color.RED);
		}
	};
	
}
