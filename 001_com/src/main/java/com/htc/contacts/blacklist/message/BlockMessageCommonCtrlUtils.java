/*
 * Shared helpers for block-message screens. They hold intent-extra keys and menu ids, tag the
 * activity's own intent with dual-pane and compose flags and wrap it for a fragment, grant an
 * app-ops mode for message database updates, and supply an action bar subclass with one centered
 * title or drop-down. The tablet helpers change the intent the activity returns from getIntent
 * rather than a copy, so later readers of that intent see the flags too. GenericActionBar needs
 * buildActionBar before any text setter, because the widgets are created only there.
 */
package com.htc.contacts.blacklist.message;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;

public class BlockMessageCommonCtrlUtils {

    public static final String INFLAT_RIGHT_VIEW = "infate_right";
    public static final String ACTIVITY_LEFT = "activity_left";
    public static final String ACTIVITY_RIGHT = "activity_right";
    public static final String FRAGMENT_INTENT = "FRAGMENT_INTENT";
    public static final String DUAL_PANE = "dual_pane";
    public static final String COMPOSE_EDIT_MODE = "compose_edit_mode";
    public static final String EDIT_TEXT = "edit_text";
    public static final String EDIT_SUBJECT = "edit_subject";
    public static final String SLIDESHOW_TEXT = "slide_text";
    public static final String DIALOG_ID = "dialogid";
    public static final String CHILD_THREAD_ID = "child_id";
    public static final String SLIDE_CONTENT_TYPE = "slide_content_type";
    public static final String SLIDE_ACTION = "slide_action";
    public static final String SLIDE_FOCUS_POS = "slide_focus_pos";
    public static final String LOAD_PREACTION = "load_preaction";
    public static final String ATTACHMENT_ICON_MENU = "attachment_menu";
    public static final String SLIDESHOW_MENU = "slide_menu";
    public static final int ATTACHMENT_MENU = 0;
    public static final int SLIDE_MENU = 1;
    public static final int SLIDE_TEXT = 2;
    public static final int MSG_TEXT = 3;
    public static final int MSG_SUBJECT = 4;
    private static final String TAG = "CommonCtrlUtils";

    /**
     * Delegates with compose mode off; callers read the intent back from the returned Bundle under
     * FRAGMENT_INTENT.
     */
    public static Bundle setTabletflag(Activity mActivity, boolean istablet){
        return setTabletflagEx(mActivity, istablet, false);
    }

     /**
      * mActivity and its intent must be non-null. Both extras overwrite any earlier values in that
      * same intent, which is then placed in a fresh Bundle.
      */
     public static Bundle setTabletflagEx(Activity mActivity, boolean istablet, boolean showCompose){
          Intent tmpIntent = mActivity.getIntent();
          tmpIntent.putExtra(DUAL_PANE, istablet);
          tmpIntent.putExtra(COMPOSE_EDIT_MODE, showCompose);
          Bundle mBundle = new Bundle();
          mBundle.putParcelable(FRAGMENT_INTENT, tmpIntent);
          return mBundle;
     }

      /**
       * Sets only DUAL_PANE and returns the intent directly, leaving COMPOSE_EDIT_MODE as it was.
       */
      public static Intent setTabletflag2(Activity mActivity, boolean istablet){
          Intent tmpIntent = mActivity.getIntent();
          tmpIntent.putExtra(DUAL_PANE, istablet);
          return tmpIntent;
     }

      /**
       * A null context is only logged. The mode change runs only when both the package manager and
       * the app-ops service are available.
       */
      public static void aquireMessageDBUpdatePermission(Context context) {
          if(context == null){
              Log.d(TAG,"context is null");
              return;
          }
          PackageManager packageManager = context.getPackageManager();
          AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
          if (packageManager != null && appOps != null) {
              AndroidUndocumentedAPIs.AppOpsManagerUtils.setMode(context, packageManager, appOps);
          } else {
              Log.d(TAG, "Unable to find packageManager or appOps");
          }
      }

      /**
       * Non-static inner class, so it needs an enclosing BlockMessageCommonCtrlUtils instance.
       * headerType chooses between TYPE_GENERIC, TYPE_GENERIC_DROP_DOWN and TYPE_NONE, and the
       * constructor builds no widgets.
       */
      public class GenericActionBar extends ActionBarExt{
          public static final int TYPE_NONE = 0;
          public static final int TYPE_GENERIC = 1;
          public static final int TYPE_GENERIC_DROP_DOWN = 2;

          private ActionBarText actionBarText;
          private ActionBarDropDown actionBarDropDown;
          private int mHeaderType;
          private Context mContext;
          /**
           * context must be an Activity for the window cast to succeed.
           */
          public GenericActionBar(Context context, ActionBar actionbar, int headerType) {
              super(((Activity)context).getWindow(), actionbar);
              mHeaderType = headerType;
              mContext = context;
          }

         /**
          * Creates a fresh widget on each call, replacing any earlier reference.
          */
         private void init(){
              switch(mHeaderType){
              case TYPE_GENERIC:
                   actionBarText = new ActionBarText(mContext);
                   break;
              case TYPE_GENERIC_DROP_DOWN:
                    actionBarDropDown = new ActionBarDropDown(mContext);
                    actionBarDropDown.setArrowEnabled(true);
                    break;
             default:
                   break;
              }
          }

          /**
           * Clears the whole custom container first, then creates and adds the widget for
           * mHeaderType. With TYPE_NONE the container is left empty.
           */
          public void buildActionBar(){
              getCustomContainer().removeAllViews();
              init();
              buildActionBarInternal();
          }

          private void buildActionBarInternal(){
              switch(mHeaderType){
              case TYPE_GENERIC:
                    getCustomContainer().addCenterView(actionBarText);
                    break;
              case TYPE_GENERIC_DROP_DOWN:
                   getCustomContainer().addCenterView(actionBarDropDown);
                   break;
             default:
                  break;
          }
          }

          /**
           * Removes only the widgets that are currently attached, leaving other container views in
           * place.
           */
          private void cleanContainer(){
              if((actionBarText != null)&& (actionBarText.getParent() != null)){
                  getCustomContainer().removeView(actionBarText);
              }

              if((actionBarDropDown != null)&& (actionBarDropDown.getParent() != null)){
                  getCustomContainer().removeView(actionBarDropDown);
              }
          }

          /**
           * Valid only after buildActionBar with TYPE_GENERIC; otherwise actionBarText is null.
           */
          public void setActionBarText(int resId){
              actionBarText.setPrimaryText(resId);
          }

          public void setActionBarText(String text){
              actionBarText.setPrimaryText(text);
          }

          /**
           * Valid only after buildActionBar with TYPE_GENERIC_DROP_DOWN; otherwise
           * actionBarDropDown is null.
           */
          public void setActionBarDropDownText(int resId){
              actionBarDropDown.setPrimaryText(resId);
          }

          public void setActionBarDropDownText(String text){
              actionBarDropDown.setPrimaryText(text);
          }

          /**
           * Returns null before buildActionBar, or when the type is not TYPE_GENERIC.
           */
          public ActionBarText getActionBarText(){
              return actionBarText;
          }

          public ActionBarDropDown getActionBarDropDown(){
              return actionBarDropDown;
          }

          public int getType(){
              return mHeaderType;
          }
      }


}
