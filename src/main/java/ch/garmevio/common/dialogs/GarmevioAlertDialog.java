/*
 * A dialog with an optional title, message, custom content view and a row of buttons. Because the
 * constructor is private, it is built only through the nested Builder. The Builder collects
 * settings and button specs, and create() constructs the dialog, then fills in the message and
 * buttons in the order they were added. Button slots come from the layout: each child of the
 * button row is a container whose first child is a Button, and each addButton call reveals the
 * next unused slot. Clicking any button calls that slot's listener with the slot index as which,
 * then dismisses the dialog.
 */
package ch.garmevio.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.R;

import java.util.LinkedList;

public class GarmevioAlertDialog extends Dialog implements DialogInterface
{
	private static final String EXCEPTION_MSG_TOO_MANY_BUTTONS = "GarmevioAlertDialog: only 5 buttons allowed";

	private TextView mMessage;
	private LinearLayout mForContentView;
	private LinearLayout mForButtons;

	/**
	 * Number of button slots in the layout, read in findViews; addButton refuses to fill more than
	 * this.
	 */
	private int mMaxButtonCount;
	/**
	 * Slots filled so far; slots 0 up to this count minus one are visible.
	 */
	private int mVisibleButtonCount;
	private ButtonHolder[] mHolders;

	private GarmevioAlertDialog(Context context, CharSequence title, boolean centeredTitle,
			View contentView, boolean cancelable, boolean canceledOnTouchOutside)
	{
		super(context, android.R.style.Theme_Dialog);
		// requestWindowFeature only works when called before setContentView, so this check comes
		// first; a null or empty title removes the title bar entirely.
		if (title == null || title.length() == 0)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		else
			setTitle(title);
		if(centeredTitle) {
			TextView titleTextView = (TextView) findViewById(android.R.id.title);
			titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		setContentView(R.layout.garmevio_alert_dialog);

		// Must run after setContentView, because it looks up views inside the dialog layout.
		findViews();

		// The content holder is made visible only when a content view is supplied.
		if (contentView != null) {
			mForContentView.addView(contentView);
			mForContentView.setVisibility(View.VISIBLE);
		}

		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	private void findViews()
	{
		mMessage = (TextView) findViewById(R.id.mMessage);
		mForContentView = (LinearLayout) findViewById(R.id.mForContentView);
		mForButtons = (LinearLayout) findViewById(R.id.mForButtons);
		// The slot count is taken from the layout rather than a constant, so adding or removing
		// slot containers in the layout changes how many buttons are allowed.
		mMaxButtonCount = mForButtons.getChildCount();
		mHolders = new ButtonHolder[mMaxButtonCount];

		for (int i = 0; i < mMaxButtonCount; i++) {
			mHolders[i] = new ButtonHolder();
			mHolders[i].mContainer = (ViewGroup) mForButtons.getChildAt(i);
			mHolders[i].mButton = (Button) mHolders[i].mContainer.getChildAt(0);
			mHolders[i].mButton.setOnClickListener(mOnButtonClickListener);
			// The tag stores the slot index so the shared click listener can find its holder and
			// report the index as which.
			mHolders[i].mButton.setTag(i);
		}
	}

	private void setMessage(CharSequence message)
	{
		mMessage.setText(message);
		mMessage.setVisibility(message != null ? View.VISIBLE : View.GONE);
	}

	private void addButton(CharSequence text, OnClickListener onClickListener, boolean enabled)
	{
		// Throws once every slot is used; for example, with three slots in the layout a fourth
		// call fails.
		if (mVisibleButtonCount >= mMaxButtonCount)
			throw new RuntimeException(EXCEPTION_MSG_TOO_MANY_BUTTONS);

		mVisibleButtonCount++;
		// Slots fill in order: the first call uses slot 0, the second slot 1, and so on.
		int i = mVisibleButtonCount - 1;
		mHolders[i].mContainer.setVisibility(View.VISIBLE);
		mHolders[i].mButton.setText(text);
		if(!enabled) {
			mHolders[i].mButton.setEnabled(false);
			// TODO: get disabled color from theme and not hard-coded here
			mHolders[i].mButton.setTextColor(0x40ffffff);
		}
		// A null listener is allowed; a click on that button then only dismisses the dialog.
		mHolders[i].mOnClickListener = onClickListener;
	}

	/**
	 * Shared by all buttons; the slot's listener runs before dismiss, so it sees the dialog still
	 * showing.
	 */
	private View.OnClickListener mOnButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int index = (Integer) v.getTag();
			if (mHolders[index].mOnClickListener != null)
				mHolders[index].mOnClickListener.onClick(GarmevioAlertDialog.this, index);
			// Dismisses on every click, whether or not a listener is set, so listeners do not need
			// to dismiss.
			dismiss();
		}
	};

	/**
	 * Collects all settings, with cancelable and cancel-on-touch-outside defaulting to true;
	 * nothing is built until create is called.
	 */
	public static class Builder
	{
		private Context mContext;
		private CharSequence mTitle;
		private boolean mCenteredTitle;
		private CharSequence mMessage;
		private View mContentView;
		private boolean mCancelable = true;
		private boolean mCanceledOnTouchOutside = true;
		private OnCancelListener mOnCancelListener;
		/**
		 * These three lists are appended together in addButton, so entry i of each list describes
		 * the same button.
		 */
		private LinkedList<CharSequence> mButtonTexts = new LinkedList<CharSequence>();
		private LinkedList<OnClickListener> mButtonListeners = new LinkedList<DialogInterface.OnClickListener>();
		private LinkedList<Boolean> mButtonEnableds = new LinkedList<Boolean>();

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder setTitle(CharSequence title, boolean centered)
		{
			mTitle = title;
			mCenteredTitle = centered;
			return this;
		}

		public Builder setTitle(int titleResourceId, boolean centered)
		{
			return setTitle(mContext.getString(titleResourceId), centered);
		}

		public Builder setMessage(CharSequence message)
		{
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageResourceId)
		{
			return setMessage(mContext.getString(messageResourceId));
		}

		public Builder addButton(CharSequence text, OnClickListener onClickListener)
		{
			return addButton(text, onClickListener, true);
		}

		public Builder addButton(CharSequence text, OnClickListener onClickListener, boolean enabled)
		{
			mButtonTexts.add(text);
			mButtonListeners.add(onClickListener);
			mButtonEnableds.add(enabled);
			return this;
		}

		public Builder addButton(int textResourceId, OnClickListener onClickListener)
		{
			return addButton(mContext.getString(textResourceId), onClickListener);
		}

		public Builder addButton(int textResourceId, OnClickListener onClickListener, boolean enabled)
		{
			return addButton(mContext.getString(textResourceId), onClickListener, enabled);
		}

		public Builder setCancelable(boolean cancelable)
		{
			mCancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancelOnTouchOutside)
		{
			mCanceledOnTouchOutside = cancelOnTouchOutside;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener onCancelListener)
		{
			mOnCancelListener = onCancelListener;
			return this;
		}

		public Builder setView(View contentView)
		{
			mContentView = contentView;
			return this;
		}

		public GarmevioAlertDialog create()
		{
			final GarmevioAlertDialog dialog = new GarmevioAlertDialog(mContext, mTitle, mCenteredTitle, mContentView,
					mCancelable, mCanceledOnTouchOutside);

			dialog.setMessage(mMessage);
			dialog.setOnCancelListener(mOnCancelListener);
			// Replays the buttons in the order they were added; adding more buttons than the
			// layout has slots makes the dialog's addButton throw here, not in Builder.addButton.
			for (int i = 0; i < mButtonTexts.size(); i++)
				dialog.addButton(mButtonTexts.get(i), mButtonListeners.get(i), mButtonEnableds.get(i));

			return dialog;
		}

	}

	/**
	 * Holds one slot's views and the listener to call when that slot's button is clicked.
	 */
	private class ButtonHolder
	{
		private ViewGroup mContainer;
		private Button mButton;
		private DialogInterface.OnClickListener mOnClickListener;
	}

}
