// Stand-in for the Android-wheel widget's numeric adapter (kankan.wheel.widget.adapters), which is
// not served anywhere: the numbers min..max, each shown with a String.format pattern.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int mMinValue;
	private final int mMaxValue;
	private final String mFormat;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// A null format throws here; the library's adapter uses Integer.toString.
		return String.format(mFormat, mMinValue + index);
	}
}
