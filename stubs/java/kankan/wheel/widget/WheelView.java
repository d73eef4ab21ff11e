// Stand-in for the Android-wheel widget (kankan.wheel.widget.WheelView), which is not served
// anywhere: a vertical wheel that shows the current item in the centre row with a few neighbours
// above and below. The centre drawable lies behind the centre row, gradient shadows in the shadow
// colours cover the top and bottom, and a vertical drag moves the current item (wrapping when
// cyclic, stopping at the ends otherwise).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

	/** Rows shown: the centre one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;
	/** Rows built beyond the visible ones, so a row slides in while dragging. */
	private static final int HALF_ROWS = VISIBLE_ITEMS / 2 + 1;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private static final int[] DEFAULT_SHADOW_COLORS = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };

	private AbstractWheelTextAdapter mViewAdapter;
	private int mCurrentItem;
	private boolean mCyclic;

	private Drawable mCenterDrawable;
	private GradientDrawable mTopShadow;
	private GradientDrawable mBottomShadow;

	/** Detached layout holding the row views from current - HALF_ROWS to current + HALF_ROWS. */
	private LinearLayout mItemsLayout;
	/** How far the rows are dragged from their rest place, in pixels (down is positive). */
	private int mScrollOffset;
	private float mLastTouchY;

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWheel(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWheel(context);
	}

	public WheelView(Context context) {
		super(context);
		initWheel(context);
	}

	private void initWheel(Context context) {
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		setShadowColors(DEFAULT_SHADOW_COLORS);
	}

	/**
	 * Takes only text adapters; the library accepts any WheelViewAdapter.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		mItemsLayout.removeAllViews();
		mCurrentItem = 0;
		mScrollOffset = 0;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Out-of-range indexes wrap when cyclic and are clamped otherwise. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else {
			// Clamping differs from the library, which leaves the current item unchanged for an
			// out-of-range index on a non-cyclic wheel.
			index = Math.max(0, Math.min(count - 1, index));
		}
		mCurrentItem = index;
		mScrollOffset = 0;
		rebuildItems();
	}

	public void setCenterDrawableResource(int resource) {
		mCenterDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/** The colours run from the outer edge towards the centre row, mirrored at the bottom. */
	public void setShadowColors(int[] colors) {
		mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	private int itemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	/**
	 * Fills the rows around the current item, reusing the row views already made. Rows past the
	 * ends of a non-cyclic wheel stay as invisible spacers.
	 */
	private void rebuildItems() {
		int count = itemsCount();
		if (count == 0) {
			mItemsLayout.removeAllViews();
			requestLayout();
			invalidate();
			return;
		}
		for (int row = 0; row < 2 * HALF_ROWS + 1; row++) {
			int index = mCurrentItem + row - HALF_ROWS;
			boolean inRange = index >= 0 && index < count;
			if (mCyclic) {
				index = ((index % count) + count) % count;
				inRange = true;
			}
			View cached = row < mItemsLayout.getChildCount() ? mItemsLayout.getChildAt(row) : null;
			View view = mViewAdapter.getItem(inRange ? index : 0, cached, mItemsLayout);
			view.setVisibility(inRange ? View.VISIBLE : View.INVISIBLE);
			if (cached == null) {
				mItemsLayout.addView(view);
			}
		}
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		if (mItemsLayout.getChildCount() > 0) {
			View first = mItemsLayout.getChildAt(0);
			if (first.getMeasuredHeight() == 0) {
				mItemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			if (first.getMeasuredHeight() > 0) {
				return first.getMeasuredHeight();
			}
		}
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int padding = getPaddingLeft() + getPaddingRight();
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - padding), MeasureSpec.AT_MOST);
		mItemsLayout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.max(mItemsLayout.getMeasuredWidth() + padding, getSuggestedMinimumWidth());
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: Math.max(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutItems(right - left);
	}

	private void layoutItems(int width) {
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, innerWidth, mItemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int center = height / 2;

		if (mCenterDrawable != null) {
			int half = (int) (itemHeight / 2 * 1.2);
			mCenterDrawable.setBounds(0, center - half, width, center + half);
			mCenterDrawable.draw(canvas);
		}

		if (mItemsLayout.getChildCount() > 0) {
			// Rows rebuilt since the last layout pass (a drag) are laid out here.
			if (mItemsLayout.isLayoutRequested()) {
				layoutItems(width);
			}
			canvas.save();
			canvas.clipRect(0, 0, width, height);
			int top = center - itemHeight / 2 - HALF_ROWS * itemHeight + mScrollOffset;
			canvas.translate(getPaddingLeft(), top);
			mItemsLayout.draw(canvas);
			canvas.restore();
		}

		int shadowHeight = (int) (1.5 * itemHeight);
		mTopShadow.setBounds(0, 0, width, shadowHeight);
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, height - shadowHeight, width, height);
		mBottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mLastTouchY = event.getY();
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				float y = event.getY();
				dragBy((int) (y - mLastTouchY));
				mLastTouchY = y;
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// The rows settle on the item nearest the centre.
				mScrollOffset = 0;
				// The snap is immediate, with no fling or animated settling as in the library.
				invalidate();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the rows by dy pixels; each time an item passes half way across the centre row, it
	 * becomes the current item. Dragging down brings the earlier items in.
	 */
	private void dragBy(int dy) {
		int itemHeight = getItemHeight();
		int count = itemsCount();
		mScrollOffset += dy;
		while (mScrollOffset > itemHeight / 2) {
			if (!mCyclic && mCurrentItem == 0) {
				mScrollOffset = itemHeight / 2;
				break;
			}
			mCurrentItem = (mCurrentItem - 1 + count) % count;
			mScrollOffset -= itemHeight;
		}
		while (mScrollOffset < -itemHeight / 2) {
			if (!mCyclic && mCurrentItem == count - 1) {
				mScrollOffset = -itemHeight / 2;
				break;
			}
			mCurrentItem = (mCurrentItem + 1) % count;
			mScrollOffset += itemHeight;
		}
		rebuildItems();
	}
}
