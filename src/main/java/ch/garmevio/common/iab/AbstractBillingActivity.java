/*
 * Shows the billing screen: a content box with a cancel button that closes the activity, and a buy
 * button that checks for an active network connection and then hands off to the subclass's
 * startPurchaseFlow. onCreate inflates the layout, binds the views and listeners, and then sizes
 * the box from the screen width. findViews must therefore run before setOnClickListeners and
 * setBoxSize. The box is hidden while a purchase or the no-network message is in front and shown
 * again when that message is dismissed. Subclasses and their helpers can call hideDialogContent
 * for the same toggle.
 */
package ch.garmevio.common.iab;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import ch.garmevio.common.R;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBillingActivity extends SMTBaseActivity {
    
    /**
     * Maps the hide flag to a visibility constant: true gives INVISIBLE, which keeps the box's
     * space in the layout, and false gives VISIBLE.
     */
    private static Map<Boolean, Integer> sHiddenState;
    static {
        sHiddenState = new HashMap<Boolean, Integer>();
        sHiddenState.put(true, View.INVISIBLE);
        sHiddenState.put(false, View.VISIBLE);
    }
    
    private View mDialogContent;
    private Button mCancelButton;
    private Button mBuyProButton;
    
    private class CancelButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Closing the activity is the only cancel action; no purchase state is written.
            finish();
            
        }
        
    }
    
    private class BuyProButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            
            // The box is hidden before the branch so it stays out of view both during the purchase
            // flow and under the no-network message.
            hideDialogContent(true);
            
            // getActiveNetworkInfo returns null when there is no default network, so both checks
            // are needed before starting the purchase.
            if (networkInfo != null && networkInfo.isConnected()) {
                startPurchaseFlow();
            } else {
                // Restores the box once the user closes the message, whichever way it is closed.
                OnDismissListener dismissListener = new OnDismissListener() {
                   
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideDialogContent(false);
                    }
                    
                };
                // The OK button gets no listener of its own; dismissing the dialog is what brings
                // the box back.
                Dialog messageBox = new GarmevioAlertDialog.Builder(AbstractBillingActivity.this)
                        .setMessage(R.string.net_required)
                        .addButton(R.string.ok, null)
                        .create();
                messageBox.setOnDismissListener(dismissListener);
                messageBox.show();
            }
            
        }
    };
    
    public void hideDialogContent(boolean hide) {
    	mDialogContent.setVisibility(sHiddenState.get(hide));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        
        // The listener setup and the sizing both dereference the fields set here, so this call
        // must come first.
        findViews();
        setOnClickListeners();
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setBoxSize(displayMetrics);
    }

    private void findViews() {
        mDialogContent = findViewById(R.id.dialog_content);
    	mCancelButton = (Button) findViewById(R.id.mCancelButton);
        mBuyProButton = (Button) findViewById(R.id.mBuyProButton);
    }
    
    private void setOnClickListeners() {
        mCancelButton.setOnClickListener(new CancelButtonClickListener());
        mBuyProButton.setOnClickListener(new BuyProButtonClickListener());
    }
    
    /**
     * Called only when a network connection is active, and the content box is already hidden when
     * it runs.
     */
    protected abstract void startPurchaseFlow();
    
    private void setBoxSize(DisplayMetrics displayMetrics) {
        // The width is the screen width minus 10 dp on each side, capped at 400 dp, then widened
        // by 50 dp in landscape. With dpToPx giving 1 px per dp, a 360 px portrait screen gives
        // 360 - 20 = 340, and an 800 px landscape screen gives min(400, 780) + 50 = 450.
        final int MAX_WIDTH = (int) Tools.dpToPx(400);
        final int MARGIN_HORIZONTAL = (int) Tools.dpToPx(10);
        
        int width = displayMetrics.widthPixels - MARGIN_HORIZONTAL * 2;
        width = Math.min(MAX_WIDTH, width);
        if (!Tools.isOrientationPortrait()) {
            // Make the dialog wider in landscape
            width += Tools.dpToPx(50); 
        }
        
        // The cast requires the box's parent in activity_billing to be a RelativeLayout; setting
        // the params again makes the new width take effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDialogContent.getLayoutParams();
        lp.width = width;
        mDialogContent.setLayoutParams(lp);
    }

}
