/*
 * Extends the HTC action bar wrapper to set up the dialer's title bar. The constructor picks a
 * background for the current orientation. initDialerActionBar then fills the custom container with
 * a centred title and, when DialerUtils.enableVVMForATT allows it, a right-hand icon that opens
 * the visual voicemail activity. The views are built once and kept in fields, so repeated calls
 * only clear the container and add them again.
 */
package com.htc.htcdialer.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;

public class ActionBarUtils extends ActionBarExt {
    private static final String TAG = "ActionBarUtils";

    private ActionBarText mActionBarText;
    private ActionBarItemView mActionBarVVMView;
    private final Context mActivity;

    public ActionBarUtils(Activity activity, ActionBar actionbar) {
        super(activity, actionbar);
        // The background choice needs the orientation, so if the resources or configuration are
        // null the background is left unchanged.
        if(activity.getResources() != null && activity.getResources().getConfiguration() != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            ResourceUtils.switchActionBarBackground(activity, this, orientation);
        }
        mActivity = activity;
    }

    public void initDialerActionBar() {
        // The views are built only on the first call, and later calls reuse the existing fields.
        if (mActionBarText == null && mActivity != null) {
            mActionBarText = new ActionBarText(mActivity);
            final DialerApp app = DialerApp.getInstance();
            if (app != null && app.getResources() != null) {
                String strPrimaryText = app.getResources().getString(R.string.phonebook);
                // If the phonebook string is empty, no title is set and the voicemail icon is
                // never created, so only a blank title view is shown.
                if(!TextUtils.isEmpty(strPrimaryText)) {
                    mActionBarText.setPrimaryText(strPrimaryText);
                    if(DialerUtils.enableVVMForATT(mActivity)) {
                        mActionBarVVMView = new ActionBarItemView(mActivity);
                        mActionBarVVMView.setIcon(app.getResources().getDrawable(R.drawable.icon_btn_vvm));
                        mActionBarVVMView.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A voicemail component that is missing or cannot be started is
                                // only logged, so a tap never throws out of the click handler.
                                try {
                                    Intent intent = new Intent();
                                    ComponentName compName = new ComponentName(DialerUtils.VVM_PACKAGE_NAME, DialerUtils.VVM_CLASS_NAME);
                                    intent.setComponent(compName);
                                    intent.putExtra("extra_vvm_icon_click", true);
                                    mActivity.startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        });
                    }
                }
            }
        }
        // Clearing the container first keeps repeated calls from stacking duplicate views in it.
        getCustomContainer().removeAllViews();
        getCustomContainer().addCenterView(mActionBarText);
        // The icon is added only if it was created on the first call and the SKU check also passes
        // on this call.
        if (DialerWrapCustomizationManager.isATTSku() && mActionBarVVMView != null) {
            getCustomContainer().addRightView(mActionBarVVMView);
        }
    }
}
