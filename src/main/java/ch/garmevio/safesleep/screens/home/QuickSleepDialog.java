/*
 * A dialog for starting a quick sleep: a cyclic wheel of fixed durations plus a use-alarm
 * checkbox. Confirming checks the home screen's quick-sleep button, shows its loading bar, and
 * passes the chosen minutes and checkbox state to ProfileManager. The context must be a
 * BaseHomeScreenActivity, since the click listener casts it to one.
 */
package ch.garmevio.safesleep.screens.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.views.TimeWheelView;

import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class QuickSleepDialog {
	
	private GarmevioAlertDialog mDialog;
	private Context mContext;
	private TimeWheelView mWheelView;
	private CheckBox mCheckboxUseAlarm;
	/**
	 * Durations in minutes. A wheel index selects an entry here, both for the label and for the
	 * value sent to startQuickSleep.
	 */
	private List<Integer> mTimeList = Arrays.asList(1, 5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 180);
	
	public QuickSleepDialog(Context context) {
		mContext = context;
		Resources res = mContext.getResources();
		String title = res.getString(R.string.txt_quick_sleep_dlg_title);
		String btnText = res.getString(R.string.btn_sleep_now);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.dialog_quick_sleep, null);
		
		mWheelView = (TimeWheelView) content.findViewById(R.id.mWheelView);
		mCheckboxUseAlarm = (CheckBox) content.findViewById(R.id.mCheckboxUseAlarm);
		QuickSleepWheelAdapter adapter = new QuickSleepWheelAdapter(mContext);
		mWheelView.setViewAdapter(adapter);
		mWheelView.setCyclic(true);
		// Index 0 preselects the first entry, 1 minute.
		mWheelView.setCurrentItem(0);
		
		GarmevioAlertDialog.Builder builder = new GarmevioAlertDialog.Builder(mContext)
			.setTitle(title, true)
			.setView(content)
			.addButton(btnText, mClickListener);
		
		mDialog = builder.create();
		
	}

	private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {

		@Override
        public void onClick(DialogInterface dialog, int which) {
			((BaseHomeScreenActivity) mContext).setQuickSleepChecked(true);
			((BaseHomeScreenActivity) mContext).showLoadingBar();
			// The wheel's current index is mapped back through mTimeList. Example: index 9 sends
			// 90 minutes.
			ProfileManager.INSTANCE.startQuickSleep(mTimeList.get(mWheelView.getCurrentItem()), mCheckboxUseAlarm.isChecked());
	        dialog.cancel();
        }
		
	};
	
	protected class QuickSleepWheelAdapter extends AbstractWheelTextAdapter {

		protected QuickSleepWheelAdapter(Context context) {
			// No text field id is given to the base adapter, so getItem fills mQuickSleepTxtItem
			// itself.
			super(context, R.layout.quick_sleep_item, NO_RESOURCE);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView txtItem = (TextView) view.findViewById(R.id.mQuickSleepTxtItem);
			txtItem.setText(formatShortTime(mTimeList.get(index)));
			return view;
		}

		@Override
		public int getItemsCount() {
			return mTimeList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The same minutes text as the shown items.
			return formatShortTime(mTimeList.get(index));
		}
		
		/**
		 * Splits minutes into hours and the remainder, and omits a zero part. Example: 90 gives 1
		 * with the extra-short hour string and then 30 with the minute string. 120 gives only the
		 * hour part, followed by a trailing space.
		 */
		private String formatShortTime(int minute) {
			Resources res = mContext.getResources();
			int hour = minute / 60;
			minute = minute % 60;
			StringBuilder builder = new StringBuilder();
			
			if (hour > 0)
				builder.append(hour).append(" ").append(res.getString(R.string.hour_extra_short)).append(" ");
            
            if (minute > 0)
            	builder.append(minute).append(" ").append(res.getString(R.string.min));
			
			return builder.toString();
		}
	}
	
	public void show() {
		mDialog.show();
	}
}
