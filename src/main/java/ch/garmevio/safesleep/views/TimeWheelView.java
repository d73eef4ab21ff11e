/*
 * Wheel picker that applies one fixed look when it is created: a selector drawable over the centre
 * item, shadow colours and a wheel background.
 */
package ch.garmevio.safesleep.views;

import android.content.Context;
import android.util.AttributeSet;

import ch.garmevio.safesleep.R;

import kankan.wheel.widget.WheelView;

public class TimeWheelView extends WheelView {

    {
        // The initializer block runs for every constructor right after the superclass constructor,
        // so the styling applies however the view is built; the static colour array is already set
        // by then.
        initializeDrawableResources();
    }

    /**
     * Shadow drawable colors
     */
    private static final int[] SHADOWS_COLORS = new int[]{0xff111111, 0x00aaaaaa, 0x00aaaaaa};

    /**
     * Constructor
     */
    public TimeWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor
     */
    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     */
    public TimeWheelView(Context context) {
        super(context);
    }

    private void initializeDrawableResources() {
        // init resources
        setCenterDrawableResource(R.drawable.android_wheel_selector);
        setShadowColors(SHADOWS_COLORS);
        setBackgroundResource(R.drawable.android_wheel_bg);
    }
}
