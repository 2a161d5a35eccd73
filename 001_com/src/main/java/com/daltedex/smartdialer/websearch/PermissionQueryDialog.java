package com.daltedex.smartdialer.websearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.daltedex.smartdialer.utils.ResUtil;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;

/**
 * Asks the user to let the SDK go online before it opens an online page; on yes it turns network
 * access on and opens the page, on no it opens nothing.
 */
public class PermissionQueryDialog extends Activity {

    public static final String EXTRA_URL = "url";

    public static void startNetQuery(Context context, String url) {
        Intent intent = new Intent(context, PermissionQueryDialog.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final String url = getIntent().getStringExtra(EXTRA_URL);
        new AlertDialog.Builder(this)
                .setMessage(ResUtil.getString(this, "daltedex_permission_query_message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DalteDexPhoneService service = DalteDexPhoneService.getInstance();
                        if (service != null) {
                            service.getSettingsManager().setNetworkAccessible(true);
                            Intent intent = new Intent(PermissionQueryDialog.this, CTWebSearchPageActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
