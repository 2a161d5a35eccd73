/*
 * Turns raw account types and names into labels for display, looking labels up through
 * AccountTypeManager. A caller that wants padded type labels calls setFullSpaceString first. After
 * that, getDispalyAccountType appends a run of spaces wider than the screen to every left-to-right
 * label. getDisplayAccountName substitutes resource strings or SIM labels for certain account
 * types.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.SIMAccount;
import com.htc.contactssub.R;

public class HtcAccountDisplayUtil {

    private static final String TAG = "HtcAccountDisplayUtil";

    /**
     * Cached padding: while it is empty, fillFullSpace appends nothing, and setFullSpaceString
     * computes it only once.
     */
    protected String mFullSizeSpaceString = "";
    private final AccountTypeManager mAccountTypeManager;
    
    public HtcAccountDisplayUtil(Context con) {
        mAccountTypeManager = AccountTypeManager.getInstance(con);
    }
    
    private String fillFullSpace(String src) {
        if (!TextUtils.isEmpty(mFullSizeSpaceString)) {
            src += mFullSizeSpaceString;
        }
        return src;
    }
    
    /**
     * Grows a run of spaces, measured with the theme's text appearance, until it is wider than the
     * screen's width in pixels. The loop stops one space past that width: for a 1080-pixel screen
     * and 10-pixel spaces it ends at 109 spaces.
     */
    public void setFullSpaceString(Context con,int theme) {
        if (TextUtils.isEmpty(mFullSizeSpaceString) && (con != null)) {
            StringBuilder sb = new StringBuilder();
            int mMaxCharacterPix = con.getResources().getDisplayMetrics().widthPixels;

            while (mMaxCharacterPix >= processStringWidthPix(con, sb.toString(),theme)) {
                sb.append(" ");
            }

            mFullSizeSpaceString = sb.toString();
        }
    }
    
    /**
     * Measures with a throwaway TextView's paint so that the width reflects the text appearance
     * named by theme.
     */
    private float processStringWidthPix(Context ctx, String string,int theme) {
        TextView t = new TextView(ctx);
        t.setSingleLine(true);
        t.setMarqueeRepeatLimit(-1);
        t.setHorizontalFadingEdgeEnabled(true);
        t.setText(string);
        t.setTextAppearance(ctx,theme);

        Paint paint = t.getPaint();
        return paint.measureText(string);
    }
    
    /**
     * Returns the account type's display label, or accountType itself when no label is found, with
     * padding appended unless the label reads right to left. Any exception drops both label and
     * padding and returns accountType unchanged.
     */
    public String getDispalyAccountType(Context context, String accountType, String dataSet) {
        String displayName = accountType;

        try{
            AccountType accountTypeObject = null;
            if(mAccountTypeManager != null){
                accountTypeObject = mAccountTypeManager.getAccountType(accountType, dataSet);
            }
            if(accountTypeObject != null){
                displayName = accountTypeObject.getDisplayLabel(context).toString();
            }

            //BidiFormatter.getInstance() will be null on some conditon
            if (!TextUtils.isEmpty(displayName)) {
                BidiFormatter bf = BidiFormatter.getInstance();
                // A null formatter is treated like left-to-right text, so the label is still
                // padded.
                if (bf == null || !bf.isRtl(displayName)) {
                    displayName = fillFullSpace(displayName);
                }
            }
        } catch (Exception ex) {
            Log.v(TAG, "getDispalyAccountType", ex);
            displayName = accountType;
        }

        return displayName;
    }
    
    /**
     * Only the account type matched first and SIM account types are rewritten; every other
     * accountName comes back as given. An exception returns whatever value had been set so far.
     */
    public String getDisplayAccountName(Context context, String accountType, String accountName, String dataSet) {
        try {
            if ("com.htc.android.pcsc".equals(accountType)) {
                if (FeatureUtil.isVzWCloudProvisioned()) {
                    accountName = context.getResources().getString(R.string.VzW_cloud_contacts);
                } else {
                    accountName = context.getResources().getString(R.string.contact_account_name_pc);
                }
            } else if (accountType != null && SIMAccount.isSIMContactAccountType(accountType)) {
                // Use the localized SIM account name from the AccountType object
                AccountType accountTypeObject = null;
                try {
                    if (mAccountTypeManager != null) {
                        accountTypeObject = mAccountTypeManager.getAccountType(accountType, dataSet);
                    }
                    if (accountTypeObject != null) {
                        accountName = accountTypeObject.getDisplayLabel(context).toString();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Resource not found " + e);
                }
            }
        } catch (Exception e) {
            Log.v(TAG, "getDisplayAccountName", e);
        }
        return accountName;
    }
    
}
