/*
 * Activity that explains why permissions are needed, in one of two forms chosen by the
 * "activity_view" extra. One form is a full screen with an action bar, a message and a button; the
 * other is a transparent activity hosting an alert dialog. Both read the app name (defaulting to
 * the contacts label), the permission list and the app type from the intent. getMessage builds the
 * text from these, and the app type also picks the positive button label and whether a close
 * button is added. The positive action sets RESULT_OK and finishes; in dialog form, any other
 * dismissal finishes through onDismiss without setting a result here.
 */
package com.htc.contacts.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.util.ArrayList;

public class PermissionRequestDialog extends HtcContactsBaseActivity implements DialogInterface.OnDismissListener
{
	final String TAG = "PermissionRequestDialog";
	private GenericActionBar mLocalActionBar = null;
	private HtcAlertDialog mPermissionRequestDialog = null;
	/**
	 * Intent extra keys read in onCreate.
	 */
	String EXTRA_FOR_APP_NAME = "app_name";
	String EXTRA_FOR_PERMISSIONS = "permissions";
	String EXTRA_FOR_ACTIVITY_VIEW = "activity_view";
	String EXTRA_FOR_APP_TYPE = "app_type";
	/**
	 * Values of the "activity_view" extra; a missing extra gives the activity form.
	 */
	int VIEW_TYPE_ACTIVITY = 0;
	int VIEW_TYPE_DIALOG = 1;

	int mActivityView;
	String mAppName;
	String[] mPermissions;
	/**
	 * Compared with the aa, la_policy and la_third_party constants; a missing extra gives 0, which
	 * is aa.
	 */
	private int mApp_type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null)
		{
			mAppName = intent.getStringExtra(EXTRA_FOR_APP_NAME);
			mPermissions = intent.getStringArrayExtra(EXTRA_FOR_PERMISSIONS);
			mActivityView = intent.getIntExtra(EXTRA_FOR_ACTIVITY_VIEW, VIEW_TYPE_ACTIVITY);
			if (mAppName == null)
				mAppName = getResources().getString(R.string.app_contacts_label);
			mApp_type = intent.getIntExtra(EXTRA_FOR_APP_TYPE, 0);
		}
		else
		{
			// finish() does not end onCreate, so the setup below still runs with the default field
			// values.
			Log.v(TAG, "getIntent() == null, finish");
			finish();
		}

		if (mActivityView == VIEW_TYPE_ACTIVITY)
			setupView();
		else
			setupDialog();
	}

	private void setupView()
	{
		// The style is applied before setContentView so the layout is inflated with it.
		getTheme().applyStyle(R.style.SkinChange, true);
		setContentView(R.layout.specific_htc_permission_request_layout);
		initActionBarAndWindow();
		TextView textview = (TextView) findViewById(R.id.textView);
		if (textview != null)
			textview.setText(getMessage());
		HtcRimButton button = (HtcRimButton) findViewById(R.id.permissionButton);
		if (button != null)
		{
			button.setText(ResourcesUtils.getIfInAllCapsLocale(this, R.string.give_permissions));
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	protected void initActionBarAndWindow()
	{
		mLocalActionBar = new GenericActionBar(this, getActionBar(), 1);
		mLocalActionBar.getCustomContainer().setBackUpEnabled(false);
		mLocalActionBar.setActionBarText(mAppName);

		if (getWindow() != null)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			Drawable appDrawable = ResourcesUtils.getPeopleThemeBackground(this);
			// Falls back to a solid themed color when no people-theme background drawable is
			// available.
			if (appDrawable == null)
			{
				int ThemedBackgroundColor = ResourcesUtils.getThemeColor(this, ResourcesUtils.peopleThemeInfo.getMultiplyThemeColor());
				appDrawable = new ColorDrawable(ThemedBackgroundColor);
			}
			getWindow().setBackgroundDrawable(appDrawable);
			// A color of 0 is fully transparent, so with the system-bar flag the window background
			// shows through the status bar.
			getWindow().setStatusBarColor(0);
		}
	}

	private void setupDialog()
	{
		getTheme().applyStyle(R.style.DialogWithoutParent, true);

		// An empty full-size content view keeps the activity itself invisible behind the dialog.
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setContentView(view);
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setTitle(mAppName);
		builder.setMessage(getMessage());
		// Only the policy type gets no Close button.
		if (mApp_type != la_policy)
		{
			builder.setNegativeButton(R.string.va_close, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (!isFinishing())
						if (dialog != null)
							dialog.dismiss();
				}
			});
		}
		builder.setPositiveButton(getPositiveButtonResource(mApp_type), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				setResult(RESULT_OK);
				dialog.dismiss();
				finish();
			}
		});

		// This activity is the dismiss listener, so every way of closing the dialog reaches
		// onDismiss.
		builder.setOnDismissListener(this);
		mPermissionRequestDialog = builder.create();
		mPermissionRequestDialog.show();
	}

	/**
	 * Maps policy to OK, third party to Settings, and any other type, aa included, to Give
	 * permissions.
	 */
	protected int getPositiveButtonResource(int appType)
	{
		int va_ok;
		switch (appType)
		{
		case la_policy:
			va_ok = R.string.va_ok;
			break;
		case la_third_party:
			va_ok = R.string.nn_settings;
			break;
		default:
			va_ok = R.string.give_permissions;
			break;
		}
		return va_ok;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mPermissionRequestDialog != null)
			if (mPermissionRequestDialog.isShowing())
			{
				mPermissionRequestDialog.dismiss();
				mPermissionRequestDialog = null;
			}
	}

	@Override
	protected ActionBarExt getActionBarExt()
	{
		// The local action bar exists only in activity form; dialog form reports none.
		return (mActivityView == VIEW_TYPE_ACTIVITY) ? mLocalActionBar : null;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Clears the dialog reference and closes the activity unless it is already finishing.
		if (!isFinishing())
		{
			mPermissionRequestDialog = null;
			finish();
		}

	}

	/**
	 * For aa in activity form, appends one "- Permission" line per permission, e.g. two entries
	 * give "message\n- A\n- B". For aa in dialog form, the plural takes the permission name and
	 * app name when there is one permission, otherwise the app name only. Other types put a lone
	 * permission's name (third party) or action string (policy) first, and third party adds the
	 * app name. An empty string is returned when nothing matches.
	 */
	private String getMessage()
	{
		Resources resources = getResources();
		String newLineString = "\n";
		String firstHalfMsg = "- ";

		if (resources != null)
		{
			// If app type is not Additional App, then the resource is different
			if (mApp_type == aa)
			{
				// for additional app
				if (mActivityView == VIEW_TYPE_ACTIVITY)
				{
					String message = resources.getString(R.string.request_permissions_from_app_info);
					if (mPermissions == null || mPermissions.length <= 0)
						return "";
					StringBuilder sb = new StringBuilder(message);
					for (String p : mPermissions)
					{
						sb.append(newLineString).append(firstHalfMsg);
						sb.append(PermissionsUtils.getCapitalizePermissionString(getApplicationContext(), p));
					}
					return sb.toString();
				}
				else if (mActivityView == VIEW_TYPE_DIALOG)
				{
					if (mPermissions.length == 1)
					{
						return resources.getQuantityString(R.plurals.request_permission_app_reminding, mPermissions.length, PermissionsUtils.getPermissionString(getApplicationContext(), mPermissions[0]), mAppName);
					}
					else
					{
						return resources.getQuantityString(R.plurals.request_permission_app_reminding, mPermissions.length, mAppName);
					}
				}
			}
			else
			{
				if (mPermissions.length <= 0)
					return "";
				else
				{
					// Capacity 2 covers the most that is ever added: one permission string and the
					// app name.
					ArrayList<String> permissionArgs = new ArrayList<String>(2);
					if (mPermissions.length == 1)
					{
						if (mApp_type == la_third_party)
							permissionArgs.add(PermissionsUtils.getPermissionString(getApplicationContext(), mPermissions[0]));
						else
							permissionArgs.add(PermissionsUtils.getPermissionActionString(getApplicationContext(), mPermissions[0]));
					}

					if (mApp_type == la_third_party)
					{
						permissionArgs.add(mAppName);
						return resources.getQuantityString(R.plurals.request_permission_service_reminding, mPermissions.length, permissionArgs.toArray(new String[0]));
					}
					else if (mApp_type == la_policy)
					{
						return resources.getQuantityString(R.plurals.request_permission_service_before_permission_reminding, mPermissions.length, permissionArgs.toArray(new String[0]));
					}
				}

			}
		}

		return "";
	}

	/**
	 * App type values carried by the "app_type" extra.
	 */
	private static final int aa = 0;
	private static final int la_policy = 1;
	private static final int la_third_party = 2;

}
