/*
 * Vertical pill-shaped slider with positions 0 to 255. onSizeChanged lays out the background and
 * two square drawable areas near the ends. onDraw paints the background, two end circles, the
 * drawables, and a cursor circle whose centre is interpolated between the end-circle centres.
 * Touch events map y back to a position through setPosition, which clamps the value, redraws and
 * notifies the change listener. Lifting or cancelling a touch fires the clicked-out listener. The
 * layout assumes the view is taller than it is wide.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.R;
import ch.garmevio.common.tools.Tools;

public class SmartSeekBar extends View {

	// ********************************************************
	// CONSTANTS
	// ********************************************************

	private static final int MIN = 0;
	/**
	 * A position maps linearly onto the cursor's y, so MIN is the top circle's centre and MAX the
	 * bottom one's.
	 */
	private static final int MAX = 255;

	// Values must be between 0x00000000 and 0xffffffff
	private static final int COLOR_BG = 0x40000000;
	private static final int COLOR_LIMITS = 0x80000000;
	private static final int COLOR_POSITION = 0xffffffff;

	/**
	 * Fired when a touch ends or is cancelled, whatever the current position.
	 */
	public static interface OnClickedOutListener {
		void onClickedOut(View view);
	}

	public static interface OnSmartSeekBarChangeListener {
		void onChange(int newValue);
	}

	// ********************************************************
	// MEMBERS
	// ********************************************************

	private float mRadius;
	private RectF mVisibleRect;
	private Drawable mBottomDrawable;
	private Drawable mTopDrawable;
	private Rect mBottomDrawableRect;
	private Rect mTopDrawableRect;
	/**
	 * Starts at MIN and changes only through setPosition, which keeps it within MIN..MAX.
	 */
	private int mPosition;

	private Paint mPaint;
	private OnSmartSeekBarChangeListener mListener;
	private OnClickedOutListener mOnClickedOutListener;

	// ********************************************************
	// CONSTRUCTORS
	// ********************************************************

	public SmartSeekBar(Context context) {
		this(context, null);
	}

	public SmartSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * defStyle is used only for the attribute lookup; super receives just context and attrs.
	 */
	public SmartSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// Get the XML attributes
		TypedArray tAttrs = context.obtainStyledAttributes(attrs, R.styleable.SmartSeekBar, defStyle, 0);

		mBottomDrawable = tAttrs.getDrawable(R.styleable.SmartSeekBar_bottomDrawable);
		mTopDrawable = tAttrs.getDrawable(R.styleable.SmartSeekBar_topDrawable);
		tAttrs.recycle();

		// Set the view focusable
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Initialisation of some painting variables
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		// Initialisation of the visible rect
		mVisibleRect = new RectF();

		mBottomDrawableRect = new Rect();
		mTopDrawableRect = new Rect();
	}

	// ********************************************************
	// IMPLEMENTED METHODS
	// ********************************************************

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Set the visible rect with the specified new size
		mVisibleRect.set(0, 0, w, h);

		// Compute the radius of the biggest circle
		mRadius = w / 2;

		// Compute bottom and top drawable rects
		int x = w, y = h;
		// Each drawable area is a square 70% of the width, centred horizontally, with the same
		// margin kept from the top and bottom edges. Example: w=100, h=300 gives d=70 and a margin
		// of 15, so the top rect is (15,15,85,85) and the bottom rect is (15,215,85,285).
		double d = x * 0.7;
		int leftX = (int) ((x - d) / 2);
		int leftY = leftX;
		int rightX = x - leftX;
		int rightY = x - leftY;
		mTopDrawableRect.set(leftX, leftY, rightX, rightY);
		leftY = y - (int) d - leftY;
		rightY = y - leftX;
		mBottomDrawableRect.set(leftX, leftY, rightX, rightY);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// visible view
		// ---------------------

		mPaint.setColor(COLOR_BG);
		mPaint.setStyle(Paint.Style.FILL);
		// A corner radius of half the width gives semicircular ends.
		canvas.drawRoundRect(mVisibleRect, mVisibleRect.width() / 2, mVisibleRect.width() / 2, mPaint);

		// circle limits
		// ---------------------
		mPaint.setColor(COLOR_LIMITS);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		// Inset by the stroke width so the 3-pixel stroke stays inside the view; the two centres
		// sit at the top and bottom ends.
		canvas.drawCircle(mRadius, mRadius, mRadius - 3, mPaint);
		canvas.drawCircle(mRadius, mVisibleRect.bottom - mRadius, mRadius - 3, mPaint);

		// bottom and top drawables
		// ----------------------------------------------------------
		if (mTopDrawable != null) {
			mTopDrawable.setBounds(mTopDrawableRect);
			mTopDrawable.draw(canvas);
		}
		if (mBottomDrawable != null) {
			mBottomDrawable.setBounds(mBottomDrawableRect);
			mBottomDrawable.draw(canvas);
		}

		// cursor position
		// ----------------------------------------------------------
		mPaint.setColor(COLOR_POSITION);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		float yMin = mRadius;
		float yMax = mVisibleRect.bottom - mRadius;
		// Example: w=100, h=300 gives yMin 50, yMax 250 and yRatio 200/255, so position 255 draws
		// the cursor at y=250.
		float yRatio = (yMax - yMin) / MAX;
		float y = yMin + (mPosition - MIN) * yRatio;
		canvas.drawCircle(mRadius, y, mRadius - 3, mPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float yMin = mRadius;
			float yMax = mVisibleRect.bottom - mRadius;
			float yRatio = (yMax - yMin) / MAX;

			// This inverts onDraw's mapping; touches beyond either end centre give values outside
			// 0..255, which setPosition clamps. Example: with yMin 50 and yRatio 200/255, y=150
			// gives 127.5, which rounds to 128.
			float y = MIN + (event.getY() - yMin) / yRatio;
			setPosition(Math.round(y));
			consumed = true;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Up and cancel events are reported as consumed only when a listener is set.
			if (mOnClickedOutListener != null) {
				mOnClickedOutListener.onClickedOut(this);
				consumed = true;
			}

			break;
		}
		return consumed;
	}

	// ********************************************************
	// PUBLIC METHODS
	// ********************************************************

	public void setPosition(int position) {

		// Set the new position and invalidate
		position = Tools.clamp(position, MIN, MAX);
		// Only a real change redraws and notifies, so repeated move events at the same value do
		// not fire the listener.
		if (mPosition != position) {
			mPosition = position;
			invalidate();

			// Dispatch an on change event
			if (mListener != null) {
				mListener.onChange(mPosition);
			}
		}
	}

	public int getPosition() {
		return mPosition;
	}

	public static int getMin() {
		return MIN;
	}

	public static int getMax() {
		return MAX;
	}

	public void setOnSmartSeekBarChangeListener(OnSmartSeekBarChangeListener l) {
		mListener = l;
	}

	public void setOnClickedOutListener(OnClickedOutListener l) {
		mOnClickedOutListener = l;
	}

	/**
	 * The bounds come from the stored rects on every draw, so invalidating is enough.
	 */
	public void setBottomDrawable(Drawable bottomDrawable) {
		mBottomDrawable = bottomDrawable;
		invalidate();
	}

	public void setTopDrawable(Drawable topDrawable) {
		mTopDrawable = topDrawable;
		invalidate();
	}

}
