/*
 * Drives two custom controls under Robolectric: a seek bar fed synthetic touch events, and an
 * alert dialog built from a builder with a few buttons. Each test uses the activity in the
 * mActivity field as the context. The two private helpers build touch events and reach a button
 * inside a dialog slot.
 */
package ch.garmevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * Building the activity through setup gives views and dialogs a context with a window. JUnit
	 * makes a new test instance per test, so each test gets its own activity.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void smartSeekBarTurnsADragIntoAPositionWithinItsRange() {
		SmartSeekBar bar = new SmartSeekBar(mActivity);
		// 100 wide: the track runs from y 50 to y 305, one pixel a step
		bar.layout(0, 0, 100, 355);
		List<Integer> heard = new ArrayList<>();
		bar.setOnSmartSeekBarChangeListener(heard::add);
		List<Object> clickedOut = new ArrayList<>();
		bar.setOnClickedOutListener(clickedOut::add);

		// Touching down at y 150 lands 100 pixels below the track's top at 50, so the first
		// position heard is 100.
		touch(bar, MotionEvent.ACTION_DOWN, 150);
		// y -40 lies above the track and is clamped to 0. y 900 lies past 305 and is clamped to
		// 255. The move to 1200 also gives 255, and the expected list holds no fourth value, so a
		// repeated position is expected not to be reported again.
		touch(bar, MotionEvent.ACTION_MOVE, -40);
		touch(bar, MotionEvent.ACTION_MOVE, 900);
		touch(bar, MotionEvent.ACTION_MOVE, 1200);
		assertEquals(Arrays.asList(100, 0, 255), heard);
		assertEquals(255, bar.getPosition());
		// Lifting the finger is expected to pass the bar itself, exactly once, to the clicked-out
		// listener.
		touch(bar, MotionEvent.ACTION_UP, 1200);
		assertEquals(Arrays.asList((Object) bar), clickedOut);
	}

	@Test
	public void alertDialogButtonsReportTheirIndexAndCloseIt() {
		List<Integer> clicked = new ArrayList<>();
		DialogInterface.OnClickListener listener = (dialog, which) -> clicked.add(which);
		GarmevioAlertDialog dialog = new GarmevioAlertDialog.Builder(mActivity).setMessage("Delete?")
				.addButton("Yes", listener).addButton("No", listener).addButton(R.string.cancel, listener, false)
				.create();
		dialog.show();
		ViewGroup slots = (ViewGroup) dialog.findViewById(R.id.mForButtons);
		// The container has five slots for the three buttons. The slot at index 3 is not shown,
		// and the button added with false is disabled.
		assertEquals(5, slots.getChildCount());
		assertEquals("No", button(slots, 1).getText().toString());
		assertFalse(button(slots, 2).isEnabled());
		assertFalse(slots.getChildAt(3).isShown());

		// The listener's which is the slot index, here 1. The click is also expected to dismiss
		// the dialog.
		button(slots, 1).performClick();
		assertEquals(Arrays.asList(1), clicked);
		assertFalse(dialog.isShowing());

		GarmevioAlertDialog.Builder six = new GarmevioAlertDialog.Builder(mActivity);
		for (int i = 0; i < 6; i++)
			six.addButton("B" + i, null);
		// Six buttons exceed the five slots, and create is expected to throw.
		try {
			six.create();
			fail("a sixth button has no slot");
		} catch (RuntimeException expected) {
		}
	}

	private static void touch(SmartSeekBar bar, int action, float y) {
		// x is fixed at 50, the middle of the 100-wide bar. Down time, event time and meta state
		// are all 0.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	private static Button button(ViewGroup slots, int index) {
		// Each slot is a ViewGroup whose first child is the Button.
		return (Button) ((ViewGroup) slots.getChildAt(index)).getChildAt(0);
	}
}
