/*
 * Draws a lamp on an optional background, inside a square centred in the view, with a pulsing
 * shine between them. A worker thread steps the shine's alpha up and down between 0 and 255 every
 * 30 ms and asks for a redraw. onDraw reads that alpha to set both the shine's opacity and its
 * size. Touch handling keeps its own pressed flag and fires the stored listener only when the
 * finger lifts inside the view. The worker is started and stopped as the window becomes visible or
 * hidden.
 */
package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.R;

public class ReviewPopupButton extends View {

    /**
     * Written by the worker thread and read in onDraw; it stays within 0 to 255, and the sign of
     * the step below sets the direction.
     */
    private int mBitmapShineAlpha = 0;
    /**
     * The step reverses at each end: 250 + 10 = 260 is clamped to 255 and the step becomes -10.
     */
    private int mBitmapShineAlphaChange = 10;
    private Bitmap mBitmapLamp;
    private Bitmap mBitmapShine;
    private Bitmap mBitmapBackground;
    private Context mContext;
    private Paint mPaint;
    private TextPaint mTextPaint;
    private boolean mPressed;
    private OnClickListener mClickListener;
    private Rect mVisibleRect;
    private Rect mShineRectMax;
    private ShiningThread mThreadInstance;


    public ReviewPopupButton(Context context) {
        this(context, null);
    }

    public ReviewPopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setFocusable(true);
        setFocusableInTouchMode(true);

        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        // Both lamp and shine bitmaps are always drawn, while the background is optional and set
        // through the setters below.
        mBitmapLamp = BitmapFactory.decodeResource(context.getResources(), R.drawable.review_popup_lamp);
        mBitmapShine = BitmapFactory.decodeResource(context.getResources(), R.drawable.review_popup_shine);
    }

    public void setBackgroundBitmap(Bitmap background) {
        mBitmapBackground = background;
    }

    public void setBackgroundBitmapResource(int id) {
        setBackgroundBitmap(BitmapFactory.decodeResource(mContext.getResources(), id));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The visible area is a square with the shorter side as its edge. For w=300 and h=200 it
        // is (50,0,250,200).
        if (w > h) {
            mVisibleRect = new Rect((w-h)/2, 0, (w-h)/2+h, h);
        } else {
            mVisibleRect = new Rect(0, (h-w)/2, w, (h-w)/2+w);
        }
        mShineRectMax = new Rect(mVisibleRect);
        // A negative inset grows the square by a quarter of its size on each side, so a 200-pixel
        // square becomes 300 pixels for the largest shine.
        mShineRectMax.inset(-mShineRectMax.width()/4, -mShineRectMax.height()/4);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {

        mPaint.setAlpha(255);
        if (mBitmapBackground != null)
            canvas.drawBitmap(mBitmapBackground, null, mVisibleRect, mPaint);

        Rect actual = new Rect(mShineRectMax);
        // koeff runs from 0 at alpha 255 to 0.5 at alpha 0, and an inset of half the size on each
        // side shrinks the shine to nothing. At alpha 127, koeff is about 0.251, so a 300-pixel
        // rect loses 75 on each side and ends up 150 pixels wide.
        float koeff = (255 - mBitmapShineAlpha) / 255f * .5f;
        actual.inset((int)(actual.width()*koeff), (int)(actual.height()*koeff));
        // A press makes the shine fully opaque, while its size still follows the pulse.
        mPaint.setAlpha(mPressed ? 255 : mBitmapShineAlpha);
        canvas.drawBitmap(mBitmapShine, null, actual, mPaint);

        mPaint.setAlpha(255);
        // The lamp is drawn last so that it sits over both the background and the shine.
        canvas.drawBitmap(mBitmapLamp, null, mVisibleRect, mPaint);
    }

    /**
     * The listener is kept here instead of being passed to View, because onTouchEvent calls it
     * directly.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_CANCEL)
            mPressed = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
            mPressed = true;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            mPressed = false;
            // Lifting the finger outside the view's bounds cancels the click.
            if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < getWidth() && event.getY() < getHeight())
                if (mClickListener != null)
                    mClickListener.onClick(this);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE)
            mPressed = event.getX() >= 0 && event.getY() >= 0 && event.getX() < getWidth() && event.getY() < getHeight();

        invalidate();

        // Returning true claims the whole gesture, so later move and up events reach this view.
        return true;
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Starts the pulse thread when the window shows and stops it when hidden, so at most one
        // thread runs. The new visibility is the argument: on detach the window's stored one still
        // reads visible.
        boolean visible = (visibility == View.VISIBLE);

        if (visible && mThreadInstance == null) {
            mThreadInstance = new ShiningThread();
            mThreadInstance.start();
        }

        if (!visible && mThreadInstance != null) {
            mThreadInstance.stopMe();
            mThreadInstance = null;
        }
    }

    private class ShiningThread extends Thread {
        /**
         * Volatile so that a stop flag set on the UI thread is seen by the running loop.
         */
        private volatile boolean mStop;

        public void stopMe() {
            mStop = true;
        }

        @Override
        public void run() {
            try {
                // The loop also ends when the view itself is no longer VISIBLE, even if the window
                // still is.
                while (!mStop && ReviewPopupButton.this.getVisibility() == View.VISIBLE) {
                    // At 30 ms per step of 10, one sweep from 0 to 255 takes 26 steps, about 0.78
                    // seconds.
                    sleep(30);
                    mBitmapShineAlpha += mBitmapShineAlphaChange;
                    if (mBitmapShineAlpha > 255) {
                        mBitmapShineAlpha = 255;
                        mBitmapShineAlphaChange = -mBitmapShineAlphaChange;
                    }
                    if (mBitmapShineAlpha < 0) {
                        mBitmapShineAlpha = 0;
                        mBitmapShineAlphaChange = -mBitmapShineAlphaChange;
                    }
                    try {
                        // postInvalidate is the thread-safe way to schedule onDraw on the UI
                        // thread from this worker.
                        ReviewPopupButton.this.postInvalidate();
                    }catch (NullPointerException e) {
                        return;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

}
