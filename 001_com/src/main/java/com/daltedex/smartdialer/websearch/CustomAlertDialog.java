/*
 * Alert dialog anchored to the bottom of the screen that inflates its own layout and looks up
 * every resource by name in the context's package. The child views are found only in onCreate,
 * which runs when the dialog is first shown. Until then, setButton, setButton2, setTitle,
 * setMessage and setCustomView do nothing, because their target fields are still null. Both
 * buttons share one click listener that cancels the dialog and then calls the stored listener.
 */
package com.daltedex.smartdialer.websearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CustomAlertDialog extends AlertDialog{
    Context mContext;
    Window mWindow;
    TextView mTitle;
    TextView mMessage;
    FrameLayout mCustom;
    Button mButton1;
    DialogInterface.OnClickListener mButton1ClickListener;
    Button mButton2;
    DialogInterface.OnClickListener mButton2ClickListener;

    protected CustomAlertDialog(Context context) {
        super(context);
        mContext = context;
    }
    
    private void setupView(){
        // Ids are resolved by name at runtime, so renaming any of these layout resources means
        // changing these strings too.
        int titleId = mContext.getResources().getIdentifier("gionee_title", "id", mContext.getPackageName());
        int messageId = mContext.getResources().getIdentifier("gionee_message", "id", mContext.getPackageName());
        int customId = mContext.getResources().getIdentifier("gionee_customlayout", "id", mContext.getPackageName());
        int button1Id = mContext.getResources().getIdentifier("gionee_button1", "id", mContext.getPackageName());
        int button2Id = mContext.getResources().getIdentifier("gionee_button2", "id", mContext.getPackageName());
        
        mTitle = (TextView) mWindow.findViewById(titleId);
        mMessage = (TextView) mWindow.findViewById(messageId);
        mCustom = (FrameLayout) mWindow.findViewById(customId);
        mButton1 = (Button) mWindow.findViewById(button1Id);
        mButton2 = (Button) mWindow.findViewById(button2Id);

        // One shared listener serves both buttons and tells them apart by comparing the clicked
        // view.
        mButton1.setOnClickListener(mButtonClickListener);
        mButton2.setOnClickListener(mButtonClickListener);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindow = this.getWindow();
        // The content view must be set before setupView runs, because setupView searches the
        // window for the child views.
        int layoutId = mContext.getResources().getIdentifier("gionee_custom_alert_dialog", "layout", mContext.getPackageName());
        mWindow.setContentView(layoutId);
        int bgId = mContext.getResources().getIdentifier("gionee_text_primary_light", "color", mContext.getPackageName());
        mWindow.setBackgroundDrawableResource(bgId);
        mWindow.setGravity(Gravity.BOTTOM);
        
        LayoutParams params = mWindow.getAttributes();
        // Full width combined with bottom gravity places the dialog along the bottom edge of the
        // screen.
        params.width = LayoutParams.FILL_PARENT;
        
        setupView();
    }

    @Override
    public void setButton(CharSequence text, DialogInterface.OnClickListener listener){
        // The two-argument forms default isPriority to false.
        setButton(text, false, listener);
    }
    
    public void setButton(CharSequence text, boolean isPriority, DialogInterface.OnClickListener listener){
        if(mButton1 != null){
            mButton1.setText(text);
            // Priority only changes the text color. Passing false later does not restore the
            // earlier color.
            if(isPriority){
                int colorId = mContext.getResources().getIdentifier("gionee_text_priority_color", "color", mContext.getPackageName());
                mButton1.setTextColor(mContext.getResources().getColor(colorId));
            }
            mButton1ClickListener = listener;
        }
    }

    @Override
    public void setButton2(CharSequence text, DialogInterface.OnClickListener listener){
        setButton2(text, false, listener);
    }

    public void setButton2(CharSequence text, boolean isPriority, DialogInterface.OnClickListener listener){
        if(mButton2 != null){
            mButton2.setText(text);
            if(isPriority){
                int colorId = mContext.getResources().getIdentifier("gionee_text_priority_color", "color", mContext.getPackageName());
                mButton2.setTextColor(mContext.getResources().getColor(colorId));
            }
            mButton2ClickListener = listener;
        }
    }

    /**
     * addView appends, so calling this more than once stacks the views inside the container.
     */
    public void setCustomView(View view){
        if(mCustom != null){
            mCustom.addView(view);
            mCustom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        if(mMessage != null){
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setMessage, this does not change the title view's visibility.
     */
    @Override
    public void setTitle(CharSequence title) {
        if(mTitle != null){
            mTitle.setText(title);
        }
    }
    
    /**
     * Identity comparison against the two button fields. A click from any other view does nothing.
     */
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The dialog is cancelled before the listener runs, and the listener always receives 0
            // as the button value. A button with no listener only cancels the dialog.
            if(v == mButton1){
                CustomAlertDialog.this.cancel();
                if(mButton1ClickListener != null){
                    mButton1ClickListener.onClick(CustomAlertDialog.this, 0);
                }
            }else if(v == mButton2){
                CustomAlertDialog.this.cancel();
                if(mButton2ClickListener != null){
                    mButton2ClickListener.onClick(CustomAlertDialog.this, 0);
                }
            }
        }
    };
}
