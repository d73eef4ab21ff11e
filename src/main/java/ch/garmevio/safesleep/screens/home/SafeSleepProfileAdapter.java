/*
 * Fills each list row from one cursor row. newView inflates the row layout, and bindView wraps the
 * cursor's current row in a ProfileRecord to set the plane and alarm icons, the day text, the time
 * text and the status toggle. Rows whose status is off are drawn with faded icons and gray day
 * text. The toggle carries the record id as its tag, so its click listener can report the new
 * checked state for that profile to ProfileManager.INSTANCE.
 */
package ch.garmevio.safesleep.screens.home;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.tools.SafeSleepTools;

public class SafeSleepProfileAdapter extends CursorAdapter {

	private final Context			mContext;
	private final Resources			mResources;
	private final LayoutInflater	mInflater;

	public SafeSleepProfileAdapter( Context context, Cursor c, int flags ) {
		super( context, c, flags );

		this.mContext = context;
		this.mResources = context.getResources();
		// Built once from the constructor context and reused by newView for every row.
		this.mInflater = LayoutInflater.from( mContext );

	}

	@Override
	public void bindView( View view, Context context, Cursor cursor ) {

		// types
		ToggleButton btnStatus;
		ImageView imgAlarm, imgPlane;
		TextView txtActiveDays;
		TextView txtTimeRange;

		// values
		ProfileRecord record;
		int alpha, color;
		boolean enabled;

		btnStatus = (ToggleButton) view.findViewById( R.id.btnStatus );
		imgAlarm = (ImageView) view.findViewById( R.id.imgAlarm );
		imgPlane = (ImageView) view.findViewById( R.id.imgPlane );
		txtActiveDays = (TextView) view.findViewById( R.id.txtActiveDays );
		txtTimeRange = (TextView) view.findViewById( R.id.txtTimeRange );

		// db record
		record = new ProfileRecord( cursor );

		// bind values
		imgPlane.setImageResource( record.isAirplaneModeEnabled() ? R.drawable.ic_plane_white : R.drawable.ic_plane_gray );
		imgAlarm.setImageResource( record.isAlarmEnabled() ? R.drawable.ic_alarm_white : R.drawable.ic_alarm_gray );
		txtActiveDays.setText( SafeSleepTools.optimizeWeekDayDisplayName( record.getDays(), context ) );

		enabled = record.isStatusEnabled();
		// 0xFF is fully opaque; 0x4C is 76 of 255, about 30% opacity, so icons of a disabled
		// profile appear faded.
		alpha = enabled ? 0xFF : 0x4C;
		color = enabled ? mResources.getColor( android.R.color.black ) : mResources.getColor( R.color.entry_list_text_gray );

		imgPlane.setAlpha( alpha );
		imgAlarm.setAlpha( alpha );
		txtActiveDays.setTextColor( color );
		btnStatus.setChecked( enabled );
		// The click handler reads this tag back and casts it to Long, so the tag must stay a boxed
		// long id.
		btnStatus.setTag( record.getId() );
		
		// configure time range text view
		String timeFormat = SafeSleepTools.getTimeFormatPattern(true);
		String timeRangeValue;
		// With airplane mode on, the row shows a start–end range; otherwise it shows only the end
		// time through the alarm format.
		if ( record.isAirplaneModeEnabled() ) {
			String rangeFormat = mContext.getResources( ).getString( R.string.time_range_format );
			String startTimeText = record.getStartTime( ).toString( timeFormat );
			String endTimeText = record.getEndTime( ).toString( timeFormat );
			timeRangeValue = SafeSleepTools.formatStringResource( rangeFormat, startTimeText, endTimeText );
		} else {
			String alarmFormat = mContext.getResources( ).getString( R.string.alarm_format );
			String endTimeText = record.getEndTime( ).toString( timeFormat );
			timeRangeValue = SafeSleepTools.formatStringResource( alarmFormat, endTimeText );
		}
		
		txtTimeRange.setText( timeRangeValue );

		// set listeners
		btnStatus.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View view ) {
				ToggleButton btn = (ToggleButton) view;
				long id = (Long) btn.getTag();
				boolean status = btn.isChecked();

				ProfileManager.INSTANCE.onProfileStatusChange( id, status );
			}
		} );

	}

	@Override
	public View newView( Context context, Cursor cursor, ViewGroup parent ) {
		// attachToRoot is false because the list view attaches the row itself.
		return mInflater.inflate( R.layout.list_row, parent, false );
	}

}
