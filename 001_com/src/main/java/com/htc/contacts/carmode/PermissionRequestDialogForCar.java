/*
 * Shows one alert dialog about permissions over an empty full-screen view, with its title and
 * message built from intent extras: an app name that falls back to a contacts label, permission
 * names, a view type and an app type. onCreate reads the extras, then setupDialog applies the
 * theme, sets the empty content view and shows the dialog. The positive button sets RESULT_OK and
 * finishes. Every other dismissal reaches onDismiss, which finishes the activity unless it is
 * already finishing. getMessage picks the message wording from the app type, the view type and how
 * many permissions were passed.
 */
package com.htc.contacts.carmode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;

public class PermissionRequestDialogForCar extends AutomotiveBaseActivity implements DialogInterface.OnDismissListener {

    final String TAG = "PermissionRequestDialogForCar";

    String mAppName;
    String[] mPermissions;
    /**
     * Either VIEW_TYPE_ACTIVITY or VIEW_TYPE_DIALOG; it only changes the message when mApp_type is
     * 0.
     */
    int mActivityView;
    private HtcAlertDialog mPermissionRequestDialog = null;

    String EXTRA_FOR_APP_NAME = "app_name";
    String EXTRA_FOR_PERMISSIONS = "permissions";
    String EXTRA_FOR_ACTIVITY_VIEW = "activity_view";
    /**
     * app_type = 0 means Contacts
     *          = 1 means customized app
     *          = 2 means settings app
     */
    String EXTRA_FOR_APP_TYPE = "app_type";
    int VIEW_TYPE_ACTIVITY = 0;
    int VIEW_TYPE_DIALOG = 1;
    /**
     * Stays 0 (the contacts wording) when the extra is absent.
     */
    private int mApp_type = 0;

    @Override
    protected boolean checkPermission() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent != null) {
            mAppName = intent.getStringExtra(EXTRA_FOR_APP_NAME);
            mPermissions = intent.getStringArrayExtra(EXTRA_FOR_PERMISSIONS);
            // A missing extra means the bulleted list format.
            mActivityView = intent.getIntExtra(EXTRA_FOR_ACTIVITY_VIEW, VIEW_TYPE_ACTIVITY);
            // With no app name, the contacts label is used both as the dialog title and in the
            // plural messages.
            if(mAppName==null){
                mAppName = getResources().getString(R.string.app_contacts_label);
            }
            mApp_type = intent.getIntExtra(EXTRA_FOR_APP_TYPE, 0);

        } else {
            Log.v(TAG, "getIntent() == null, finish");
            finish();
       }

       // show the dialog
        setupDialog();
    }

    private void setupDialog() {
    	// The style is applied before setContentView so the views created afterwards pick it up.
    	setDialogTheme();
        // An empty full-size view as the activity's content
        View view = new View(this);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        view.setLayoutParams(params);
        // The blank full-size view only gives the activity a surface behind the dialog.
        this.setContentView(view);

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);

        builder.setTitle(mAppName);
        builder.setMessage(getMessage());

        // Customized apps (type 1) get no close button, so the positive button is the only button.
        if (mApp_type != 1) {
            builder.setNegativeButton(R.string.va_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!isFinishing() && dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // The label depends on the app type, but the action is the same for every type.
        builder.setPositiveButton(
                getPositiveButtonResource(mApp_type),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result is set before finish so the caller receives RESULT_OK; dismissals
                    // through any other path leave the default cancelled result.
                    PermissionRequestDialogForCar.this.setResult(RESULT_OK);
                    // close the dialog
                    dialog.dismiss();
                    // let the UI host close
                    PermissionRequestDialogForCar.this.finish();
                }
            }
        );
        // Because the activity is the dismiss listener, the close button, back key or outside
        // touch all end the activity too.
        builder.setOnDismissListener(this);
        mPermissionRequestDialog = builder.create();
        mPermissionRequestDialog.show();
    }

    /**
     * Protected so a subclass can swap in a different dialog style.
     */
    protected void setDialogTheme() {
        getTheme().applyStyle(R.style.DialogWithoutParentCar, true);
    }

    /**
    *
    * Get the positive button string.
    *
    * @return button string id; R.string.nn_settings for the settings app.
    */
    protected int getPositiveButtonResource(int app_type) {
       // Type 0 and any unknown value keep give_permissions; for example type 2 becomes
       // nn_settings.
       int button_id = R.string.give_permissions;  //Contacts
       switch(app_type){
           case 1:
               button_id = R.string.va_ok;  //Customize
               break;
           case 2:
               button_id = R.string.nn_settings;  //Settings provider
               break;
       }
       return button_id;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing prevents its window from outliving the
        // destroyed activity.
        if (mPermissionRequestDialog != null) {
            if(mPermissionRequestDialog.isShowing()){
                mPermissionRequestDialog.dismiss();
                mPermissionRequestDialog = null;
            }
        }
    }

    public void onDismiss(final DialogInterface dialog) {
        // After the positive button has already called finish, this skips a second finish.
        if (!isFinishing()) {
            mPermissionRequestDialog = null;
            finish();
        }
    }

    /**
    *
    * Get permission message to show in the dialog.
    *
    * @return Message to be displayed in dialog
    */

    private String getMessage() {
        Resources r = getResources();
        if (r != null) {
            String[] permissions = mPermissions;
            // Contacts wording; types 1 and 2 go to the else branch.
            if(mApp_type==0){
                if (mActivityView ==  VIEW_TYPE_ACTIVITY) {
                    String contentMessage = r.getString(R.string.request_permissions_from_app_info);
                    // For permissions {A, B}, the result is the base text followed by "\n- A\n-
                    // B". A null or empty array falls through to the empty string.
                    if (permissions != null && permissions.length > 0) {
                        StringBuilder sb = new StringBuilder(contentMessage);
                        for (String p : permissions) {
                            sb.append("\n").append("- ").append(PermissionsUtils.getCapitalizePermissionString(getApplicationContext(), p));
                        }
                        return sb.toString();
                    }
                } else if (mActivityView == VIEW_TYPE_DIALOG) {
                    // One permission fills the plural with the permission name and the app name;
                    // more fill it with the app name only.
                    return (permissions.length == 1) ? r.getQuantityString(R.plurals.request_permission_app_reminding
                            , permissions.length, PermissionsUtils.getPermissionString(getApplicationContext(), mPermissions[0]),mAppName)
                            : r.getQuantityString(R.plurals.request_permission_app_reminding, permissions.length, mAppName);
                }
            }else{
                if (permissions.length > 0) {
                    // Holds the format arguments: at most the single permission's text plus the
                    // app name.
                    ArrayList<String> signal = new ArrayList<String>(2);
                    if (permissions.length == 1) {
                      // The settings app names the permission itself; a customized app uses the
                      // permission's action wording.
                      if (mApp_type == 2)
                          signal.add(PermissionsUtils.getPermissionString(getApplicationContext(), permissions[0]));
                      else
                          signal.add(PermissionsUtils.getPermissionActionString(getApplicationContext(), permissions[0]));
                    }
                    // Example: type 2 with one permission gives the arguments [permission,
                    // appName]; with three permissions it gives [appName].
                    if (mApp_type == 2) {//settings app
                        signal.add(mAppName);
                        return r.getQuantityString(R.plurals.request_permission_service_reminding, permissions.length, signal.toArray(new String[0]));
                    }
                    if (mApp_type == 1) {//customized app
                        // For type 1 there is one argument when a single permission was passed,
                        // and none otherwise.
                        return r.getQuantityString(R.plurals.request_permission_service_before_permission_reminding, permissions.length, signal.toArray(new String[0]));
                    }
                }
            }
        }
        // Reached when resources are null, the app type is not 0, 1 or 2, or a branch above
        // produced no text.
        return "";
    }
}
