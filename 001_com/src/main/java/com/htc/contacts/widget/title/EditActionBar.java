/*
 * Fills an action bar's custom container with an edit-screen header. buildActionBar(int) stores
 * the type, clears the container, lets init create new views for that type, and then places them
 * left, center or right. Each rebuild creates new instances, so views taken from the getters
 * before a rebuild are no longer shown. mContext has to be set before any rebuild, because init
 * and the photo helpers use it.
 */
package com.htc.contacts.widget.title;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputType;

import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarQuickContact;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;

public class EditActionBar extends ActionBarExt {

    /** Host activity context. */
    protected Context mContext;

    private ActionBarQuickContact actionBarQuickContact;
    private ActionBarDropDown actionBarDropDown;
    private ActionBarItemView actionBarItemViewDone;
    private ActionBarText actionBarText;
    private ActionBarSearch actionBarSearch;

    /** Type constants of edit action bar. */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_GENERIC_EDIT = 1;
    public static final int TYPE_GROUP_EDIT = 3;
    public static final int TYPE_LINK = 4;
    public static final int TYPE_NEW_CONTACT_EDIT = 5;

    /**
     * Starts at 0, which is TYPE_DEFAULT, so init and buildActionBar do nothing until a type is
     * set.
     */
    private int mHeaderType;

    public class EditType{
        /** Edit action bar w/ photo. */
        public static final int PHOTO = 0;
        /** Edit action bar w/o photo. */
        public static final int NO_PHOTO = 1;
    }

    public class LinkType{
        public static final int LINK = 0;
        public static final int UNLINK = 1;
    }

    public EditActionBar(Context context, ActionBar actionBar){
        // The context must be an Activity for the window cast.
        super(((Activity)context).getWindow(),actionBar);
        if(context.getResources()!=null && context.getResources().getConfiguration()!=null){
            ResourcesUtils.switchActionBarBackground(this, context.getResources().getConfiguration().orientation, context);
        }
        mContext = context;
        // mHeaderType is still TYPE_DEFAULT here, so init creates nothing; views appear only after
        // buildActionBar(int).
        init(context);
    }

    public EditActionBar(Context context, ActionBar actionBar, int headerType){
        super(((Activity)context).getWindow(),actionBar);
        if(context.getResources()!=null && context.getResources().getConfiguration()!=null){
            ResourcesUtils.switchActionBarBackground(this, context.getResources().getConfiguration().orientation, context);
        }
        // mContext is assigned before buildActionBar because the rebuild passes it to init.
        mContext = context;
        buildActionBar(headerType);
    }

    private void init(Context context) {
        switch (mHeaderType) {
            case TYPE_GENERIC_EDIT:
                actionBarQuickContact = new ActionBarQuickContact(context);
                actionBarQuickContact.setLeftMarginEnabled(false);
                actionBarSearch = new ActionBarSearch(context);
                actionBarSearch.getAutoCompleteTextView().setHint(R.string.nn_name);
                // The name field capitalises each word of text input.
                actionBarSearch.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;

            case TYPE_GROUP_EDIT:
                actionBarQuickContact = new ActionBarQuickContact(context);
                actionBarSearch = new ActionBarSearch(context);
                break;

            case TYPE_LINK:
                actionBarQuickContact = new ActionBarQuickContact(context);
                actionBarQuickContact.setLeftMarginEnabled(false);
                actionBarDropDown = new ActionBarDropDown(context);
                actionBarDropDown.setArrowEnabled(true);
                // TYPE_LINK turns on back/up during init; GENERIC_EDIT and NEW_CONTACT_EDIT set it
                // in buildActionBar, and GROUP_EDIT leaves it unchanged.
                getCustomContainer().setBackUpEnabled(true);
                break;

            case TYPE_NEW_CONTACT_EDIT:
                actionBarText = new ActionBarText(context);
                actionBarItemViewDone = new ActionBarItemView(context);
                break;

            default:
                break;
        }
    }

    public ActionBarText getActionBarText() {
        return actionBarText;
    }

    /**
     * The done item exists only after a TYPE_NEW_CONTACT_EDIT build.
     */
    public ActionBarItemView getActionBarItemViewDone() {
        return actionBarItemViewDone;
    }

    public void buildActionBar(int headerType){
        mHeaderType = headerType;
        // Clears the container so views from the previous type do not remain.
        getCustomContainer().removeAllViews();
        init(mContext);
        buildActionBar();
    }

    public int getActionBarType(){
        return mHeaderType;
    }

    private void buildActionBar() {
        switch (mHeaderType) {
            case TYPE_GENERIC_EDIT:
                // A generic edit hides back/up and shows the photo on the left instead.
                getCustomContainer().setBackUpEnabled(false);
                getCustomContainer().addLeftView(actionBarQuickContact);
                getCustomContainer().addCenterView(actionBarSearch);
                break;

            case TYPE_GROUP_EDIT:
                getCustomContainer().addLeftView(actionBarQuickContact);
                getCustomContainer().addCenterView(actionBarSearch);
                break;

            case TYPE_LINK:
                getCustomContainer().addLeftView(actionBarQuickContact);
                getCustomContainer().addCenterView(actionBarDropDown);
                break;

            case TYPE_NEW_CONTACT_EDIT:
                getCustomContainer().setBackUpEnabled(true);
                getCustomContainer().addCenterView(actionBarText);
                getCustomContainer().addRightView(actionBarItemViewDone);
                break;

            default:
                break;
        }
    }

    public ActionBarQuickContact getActionBarQuickContact() {
        return actionBarQuickContact;
    }

    public ActionBarDropDown getActionBarDropDown() {
        return actionBarDropDown;
    }

    public ActionBarSearch getActionBarSearch() {
        return actionBarSearch;
    }

    /**
     * Sets the link type title name and whether its drop-down is enabled.
     * @param nickname : display name
     * @param isEnable : isEnable
     * */
    public void setLinkTitleName(String nickname, boolean isEnable) {
        // Needs a TYPE_LINK build, the only type that creates the drop-down.
        actionBarDropDown.setPrimaryText(nickname);
        actionBarDropDown.setEnabled(isEnable);
        actionBarDropDown.setArrowEnabled(isEnable);
    }

    /**
     * Bind link contact's photo, or a default avatar when there is none.
     * @param bp : Bitmap
     * @param displayName : display name
     * @param isMarkLink : unused
     */
    public void setLinkTitlePhoto(Bitmap bp, String displayName, boolean isMarkLink) {
        // A bitmap is shown as a rounded drawable; without one, a rounded default avatar built
        // from the display name is used. This needs a type that creates the quick-contact view:
        // GENERIC_EDIT, GROUP_EDIT or LINK.
        if (bp != null) {
            actionBarQuickContact.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, bp));
        } else {
            actionBarQuickContact.setImageDrawable(PhotoUtils
                    .getDefaultAvatarRoundedDrawable(mContext, displayName, null));
        }
    }

    private static final String TAG = "EditActionBar";

    /**
     * Enable this condition to enable log for debugging.
     */
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
}
