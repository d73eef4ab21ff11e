// Stand-in for the Android-wheel widget's text adapter (kankan.wheel.widget.adapters), which is not
// served anywhere: gives the WheelView one row view per item, from an item layout or a plain
// TextView, with the item's text set.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	/** Item resource meaning "a plain TextView made in code". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource: no item layout, or the item view itself is the text view. */
	protected static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = 0xFF202020;
	private static final int DEFAULT_TEXT_SIZE_SP = 24;

	private final Context mAdapterContext;
	private final LayoutInflater mInflater;
	private final int mItemResourceId;
	private final int mItemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mAdapterContext = context;
		mInflater = LayoutInflater.from(context);
		mItemResourceId = itemResource;
		mItemTextResourceId = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the row view for the item, reusing cachedView when given; null for an index out of
	 * range.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView != null ? cachedView : newItemView(parent);
		TextView textView = findTextView(view);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text != null ? text : "");
		}
		return view;
	}

	private View newItemView(ViewGroup parent) {
		// Styled only when created and without the library's bold sans-serif face; the library
		// restyles this text view on every getItem call.
		if (mItemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			TextView textView = new TextView(mAdapterContext);
			textView.setTextColor(DEFAULT_TEXT_COLOR);
			textView.setTextSize(DEFAULT_TEXT_SIZE_SP);
			textView.setGravity(Gravity.CENTER);
			textView.setLines(1);
			int pad = (int) (4 * mAdapterContext.getResources().getDisplayMetrics().density);
			textView.setPadding(pad, pad, pad, pad);
			return textView;
		}
		return mInflater.inflate(mItemResourceId, parent, false);
	}

	private TextView findTextView(View view) {
		if (mItemTextResourceId == NO_RESOURCE) {
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(mItemTextResourceId);
	}
}
