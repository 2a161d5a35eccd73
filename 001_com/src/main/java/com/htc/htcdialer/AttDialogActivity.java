/*
 * Shows a full-screen note with a custom action bar title, a detail message, a tappable link that
 * opens a web page, and a close button that finishes the activity. Everything is set up in
 * onCreate, where each view is configured only if the layout provides it, and onDestroy drops the
 * references.
 */
package com.htc.htcdialer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcFooterButton;

public class AttDialogActivity extends ThemeActivity {
    private static final String TAG = "AttDialogActivity";
    private static boolean DBG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private HtcFooterButton mCloseButton;
    private TextView mContactDetail;
    private TextView mLink;
    ActionBarExt mActionBar;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
  
        setContentView(R.layout.main_htc_contact_att_dialog_activity);
        mActionBar = new ActionBarExt(this, getActionBar());
        // The background choice depends on orientation; both getResources and its configuration
        // are checked before use.
        if (null != getResources() && null != getResources().getConfiguration()) {
            ResourceUtils.switchActionBarBackground(this, mActionBar, getResources().getConfiguration().orientation);
        }
        ActionBarContainer actionContainer = mActionBar.getCustomContainer();
        ActionBarText text = new ActionBarText(this);
        text.setPrimaryText(R.string.att_note_dialog_title);
        actionContainer.addCenterView(text);
        mContactDetail = (TextView) findViewById(R.id.textview_contact);
        if (mContactDetail != null) {
            mContactDetail.setText(getResources().getString(R.string.att_note_dialog_message_detail));
            // setTextSize with one argument uses scaled pixels, while setPadding takes raw pixels,
            // so the 100-pixel insets vary in physical size with screen density.
            mContactDetail.setTextSize(14);
            mContactDetail.setPadding(100, 100, 100, 0);
        }
        mLink = (TextView) findViewById(R.id.textview_link);
        if (mLink != null) {
            // The HTML anchor gives the text its link styling; opening the page is done by the
            // click listener below.
            mLink.setText(Html.fromHtml("<a href=\"http:\\www.carrier.example/videocall\">www.carrier.example/videocall</a>"));
            mLink.setPadding(100, 0, 0, 0);
            mLink.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Fires a generic VIEW intent for the page so an installed browser can open
                    // it; startActivity throws ActivityNotFoundException if no app can handle it.
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("http://www.carrier.example/videocall"));
                    startActivity(viewIntent);
                }
            });
        }
        mCloseButton = (HtcFooterButton) findViewById(R.id.close_button);
        if (mCloseButton != null) {
            mCloseButton.setText(getResources().getString(R.string.va_close));
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the action bar and view references after the base teardown, so the activity holds
        // none of them once destroyed.
        mActionBar = null;
        mContactDetail = null;
        mLink = null;
        mCloseButton = null;
        
    }
    

}
