/*
 * Assembles one list row whose child views are chosen by an integer type code from ListItemType. A
 * constructor records the dark-mode, text-mode and automotive choices, then construct stores the
 * type and calls checkType. checkType runs init to create only the components that type needs,
 * clears the row, and adds those components in an order specific to the type. Public setters and
 * getters then reach the components; each one tolerates a component the type never created by
 * doing nothing or returning null. The row's checked state is read and written through whichever
 * check box, delete button or radio button exists, unless setClickedPopInfo has frozen it.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.carmode.view.AutoMotiveQuickContactBadge;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcEditText;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcIndicatorButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItem7Badges1LineBottomStamp;
import com.htc.lib1.cc.widget.HtcListItemBubbleCount;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lib1.cc.widget.HtcListItemLabeledLayout;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSingleText;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.lib1.cc.widget.HtcProperty;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib1.cc.widget.HtcRimImageButton;

/**
 * Extends HtcListItem so that container lays out the components added below, and implements
 * Checkable so a list can drive the row's checked state. The layout is fixed at construction:
 * checkType and init are private and are reached only from construct, so no public method rebuilds
 * the children for another type.
 */
public class HtcListItemBuilder extends HtcListItem implements Checkable {
    private static final String TAG = "HtcListItemBuilder";
    /**
     * Assigned by construct before init runs. Every component created in init, and both divider
     * builders, take their context and resources from this field, so it has to be set first or
     * component creation would receive null.
     */
    Context mContext;

    // Constructor with 2 parameters
    public HtcListItemBuilder(Context context, int listItemType) {
        // Leaves mTextMode at 0 and mIsDarkMode false. Text components, the check box and the
        // radio button are therefore built with their default constructors and appearance.
        super(context);
        construct(context, listItemType);
    }

    /**
     * Dark-mode variant. It sets mTextMode to 1, and that value is passed to every two-line text,
     * stamp and count component that init creates. When isDarkMode is true, the check box and
     * radio button are built with their mode-1 constructors.
     */
    public HtcListItemBuilder(Context context, int listItemType, boolean isDarkMode) {
        super(context);

        // Field initializers (mTextMode = 0, mIsDarkMode = false) run right after super returns,
        // so these assignments overwrite them. They must come before construct, because init reads
        // both fields while creating components; assigning them afterwards would not reach
        // components that already exist.
        mIsDarkMode = isDarkMode;
        mTextMode = 1;
        construct(context, listItemType);
    }

    public HtcListItemBuilder(Context context, int listItemType, boolean isDarkMode, int itemMode) {
        // Same as the dark-mode constructor, except that itemMode goes to the HtcListItem
        // superclass constructor; what that mode changes is decided there.
        super(context, itemMode);
        mIsDarkMode = isDarkMode;
        mTextMode = 1;

        construct(context, listItemType);
    }

    /**
     * Automotive variant. It keeps mTextMode at 0. The isAutomotiveMode flag does not pick
     * components; only listItemType does, so callers still pass one of the *_AUTOMOTIVE codes to
     * get automotive text views.
     */
    public HtcListItemBuilder(Context context, int listItemType, boolean isDarkMode, boolean isAutomotiveMode) {
        super(context);

        mIsDarkMode = isDarkMode;
        // The superclass mode is switched on before construct, so it is already in effect while
        // checkType adds the children.
        if (isAutomotiveMode) {
            setAutoMotiveMode(true, true);
        }
        construct(context, listItemType);
    }

    /**
     * Shared tail of every constructor. It stores the context, records the type, and builds the
     * layout once; nothing calls it again for this instance.
     */
    private void construct(Context context, int listItemType) {
        mContext = context;
        // HtcContactListItemType is static, so every instance shares it, and it holds the type of
        // the most recently constructed row; it is -1 before the first construction. It is written
        // before checkType because checkType's secondary-text styling reads this static field
        // instead of its own parameter.
        HtcContactListItemType = listItemType;
        checkType(listItemType);
    }

    // Type of list item.
    private static int HtcContactListItemType = -1;

    /**
     * Type codes accepted by the constructors. The hundreds digit groups the families: 1xx are
     * generic text rows, 2xx and 3xx are photo rows (3xx add a two-line stamp), 4xx are left-image
     * rows, and 5xx rows start with a check box or delete button. 7xx are automotive rows, 8xx and
     * 9xx are centered, labeled and color-icon rows, and 1000 to 1003 are photo rows with a
     * counted text. A value outside this set matches no case in init or checkType, so the row
     * stays empty and every component field stays null.
     */
    public static class ListItemType {

        public static final int IMAGE_2TEXT = 400;
        public static final int IMAGE_2TEXT_IMAGEBUTTON = 401;
        public static final int IMAGE_2TEXT_RADIOBUTTON = 402;
        public static final int IMAGE_2TEXT_CHECKBOX = 403;
        public static final int IMAGE_2TEXT_DELETEBUTTON = 404;
        public static final int IMAGE_2TEXT_2STAMP_IMAGEBUTTON = 405;
        public static final int IMAGE_2TEXT_2STAMP_INDICATORBUTTON = 406;
        public static final int IMAGE_IMAGE_2TEXT = 407;
        public static final int IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON = 409;
        public static final int IMAGE_2TEXT_2STAMP_ICONBUTTON = 410;
        public static final int IMAGE_2TEXT_2STAMP_2ICONBUTTON = 411;

        public static final int PHOTO_2TEXT = 200;
        public static final int PHOTO_2TEXT_IMAGEBUTTON = 201;
        public static final int PHOTO_2TEXT_RADIOBUTTON = 202;
        public static final int PHOTO_2TEXT_CHECKBOX = 203;
        public static final int PHOTO_2TEXT_DELETEBUTTON = 204;

        public static final int PHOTO_2TEXT_RIMIMAGEBUTTON = 205;
        public static final int PHOTO_2TEXT_ICONBUTTON = 206;
        public static final int PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON = 207;
        public static final int PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON = 208;

        public static final int PHOTO_2TEXT_2STAMP = 300;
        public static final int PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON = 301;
        public static final int PHOTO_2TEXT_2STAMP_RADIOBUTTON = 302;
        public static final int PHOTO_2TEXT_2STAMP_CHECKBOX = 303;
        public static final int PHOTO_2TEXT_2STAMP_DELETEBUTTON = 304;
        public static final int PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX = 305;
        public static final int PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON = 306;

        /**
         * The counted-text codes use HtcListItem2LineTextCount in place of the plain two-line
         * text. Of these four, only PHOTO_2TEXTCOUNT_2ICONBUTTON has no stamp, because init
         * creates the stamp only for codes whose names contain 2STAMP.
         */
        public static final int PHOTO_2TEXTCOUNT_2STAMP = 1000;
        public static final int PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON = 1001;
        public static final int PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON = 1002;
        public static final int PHOTO_2TEXTCOUNT_2ICONBUTTON = 1003;

        public static final int GENERIC_2TEXT = 100;
        public static final int GENERIC_2TEXT_IMAGEBUTTON = 101;
        public static final int GENERIC_2TEXT_RADIOBUTTON = 102;
        public static final int GENERIC_2TEXT_INDICATORBUTTON = 103;
        public static final int GENERIC_2TEXT_CHECKBOX = 104;
        public static final int GENERIC_2TEXT_DELETEBUTTON = 105;

        public static final int GENERIC_2TEXT_2STAMP = 106;
        public static final int GENERIC_2TEXT_2STAMP_INDICATORBUTTON = 107;

        // 7badges + 1linestamp
        public static final int GENERIC_2TEXT_7BADGES_1STAMP = 108;

        public static final int GENERIC_1TEXT_2LINE = 109;
        public static final int GENERIC_1TEXT_2LINE_2STAMP = 110;
        public static final int GENERIC_2TEXT_ICONBUTTON = 111;
        public static final int GENERIC_2TEXT_2STAMP_ICONBUTTON = 112;

        public static final int GENERIC_2TEXT_2ICONBUTTON = 113;

        // CheckBox as the first component
        public static final int CHECKBOX_2TEXT = 500;
        public static final int CHECKBOX_PHOTO_2TEXT = 501;
        public static final int CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON = 502;

        // DeleteButton as the first component
        public static final int DELETEBUTTON_2TEXT = 503;
        public static final int DELETEBUTTON_PHOTO_2TEXT = 504;
        public static final int DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON = 505;

        // Automotive List Items
        public static final int IMAGE_2TEXT_AUTOMOTIVE = 700;
        /**
         * The automotive codes build their text in automotive mode. PHOTO_2TEXT_AUTOMOTIVE gets an
         * AutoMotiveQuickContactBadge for its photo, the two image codes get the left icon, and
         * NOPHOTO_2TEXT_AUTOMOTIVE adds text only.
         */
        public static final int PHOTO_2TEXT_AUTOMOTIVE = 701;
        public static final int NOPHOTO_2TEXT_AUTOMOTIVE = 702;
        public static final int IMAGE_1TEXT_AUTOMOTIVE = 703;

        // single centered text
        public static final int ONE_TEXT = 801;

        /**
         * LABELED_TEXT puts a ContactAutoCompleteTextView inside an HtcListItemLabeledLayout, and
         * LABELED_DROP_DOWN puts an HtcRimButton there. COLORICON_2TEXT starts with an
         * HtcListItemColorIcon, and its _RADIOBUTTON form ends with a radio button.
         */
        public static final int LABELED_TEXT = 901;
        public static final int LABELED_DROP_DOWN = 902;
        public static final int COLORICON_2TEXT = 903;
        public static final int COLORICON_2TEXT_RADIOBUTTON = 904;

    }

    public static class ListItemTextColor {

        public static final int WHITE_LIST = 0;

        public static final int BLACK_LIST = 1;
    };

    public static class QuickContactBadgeType {

        public static final int DEFAULT = 1;
        public static final int BUBBLE = 2;
        public static final int INDICATOR = 3;
    };

    /**
     * Index values for setListItem2Text: 0 selects the primary line and 1 the secondary line;
     * setListItem2Text ignores any other value.
     */
    public static class ListItem2TextIndex {

        public static final int TEXT_1 = 0;
        public static final int TEXT_2 = 1;
    };

    /**
     * Index values for setListItem2Stamp, with the same meaning: 0 is the primary stamp line, 1
     * the secondary, and other values are ignored.
     */
    public static class ListItem2StampIndex {

        public static final int TEXT_1 = 0;
        public static final int TEXT_2 = 1;
    };

    /**
     * Slot indices for HtcListItem7Badges1LineBottomStamp. init gives each of these six slots its
     * icon when the component is created, and set7BadgesState takes one of them to switch that
     * badge on or off.
     */
    public static class ListItem7BadgesIndex {

        public static final int REPLY = 0;
        public static final int FORWARD = 1;
        public static final int CALENDAR = 2;
        public static final int LOW_PRIORITY = 3;
        public static final int HIGH_PRIORITY = 4;
        public static final int ATTACHMENT = 5;
    };

    /**
     * Gates every "component is null" warning below. With it false, calling a setter or getter for
     * a component the row's type lacks gives no log output at all.
     */
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Public tag string exposed to other code; nothing in this class sets or reads it.
     */
    public final static String DIVIDER_TAG = "divider_tag";

    /**
     * 0 by default and 1 from the dark-mode constructors. It is handed to the two-line text, stamp
     * and count components at creation, so changing it after construction has no effect on them.
     */
    private int mTextMode = 0;

    /**
     * Selects the mode-1 constructors of HtcCheckBox and HtcRadioButton in init. It is read only
     * there, so it matters only during construction.
     */
    private boolean mIsDarkMode = false;

    /**
     * While true, setChecked and toggle leave every check control as it is. It starts false, and
     * only setClickedPopInfo changes it; setCheckBox and setDeleteButton are not affected.
     */
    private boolean isClickedPopInfo = false;

    public void setClickedPopInfo(boolean clickedPopInfo) {
        isClickedPopInfo = clickedPopInfo;
    }

    // set delegate to make it easier to click on it
    public static void setDelegate(final View delegate, final int gap) {

        // Enlarges the touch area of delegate by gap pixels on every side by installing a
        // TouchDelegate on its parent. Nothing happens for a null view, a zero gap, or a view that
        // has no parent yet; a negative gap shrinks the area instead of enlarging it.
        if (delegate != null && gap != 0) {
            final View parent = (View) delegate.getParent();
            if (parent != null) {

                // Posted to the parent's message queue so the bounds are read later, once layout
                // has normally assigned them. Read immediately on a view that has not been laid
                // out, they would all still be zero, and the area would be a small square around
                // the parent's origin.
                parent.post(new Runnable() {

                    @Override
                    public void run() {

                        Rect r = new Rect();
                        // getHitRect gives the bounds in the parent's coordinates, which is the
                        // frame TouchDelegate expects when it is set on that parent. Example:
                        // bounds (10, 10, 50, 50) with a gap of 8 become (2, 2, 58, 58).
                        delegate.getHitRect(r);
                        r.top -= gap;
                        r.bottom += gap;
                        r.left -= gap;
                        r.right += gap;
                        // A view holds only one TouchDelegate, so this replaces any earlier
                        // delegate on the same parent. Enlarging two siblings of one parent this
                        // way leaves only the last one enlarged.
                        parent.setTouchDelegate(new TouchDelegate(r, delegate));
                    }
                });
            }
        }
    }

    public static void setDelegate(final View delegateTo, final View delegateFrom, final int gap) {

        // Like the one-view form, but the enlarged rectangle is installed on delegateFrom. The
        // rectangle comes from delegateTo.getHitRect, so it is in the coordinates of delegateTo's
        // parent, and touches line up when delegateFrom is that parent. A null view or a zero gap
        // does nothing.
        if (delegateTo != null && delegateFrom != null && gap != 0 && delegateFrom != null) {

            // Posted so delegateTo's bounds are read after the queued work runs, not at call time.
            // Example: a gap of 6 turns bounds (0, 20, 40, 60) into (-6, 14, 46, 66).
            delegateFrom.post(new Runnable() {

                @Override
                public void run() {

                    Rect r = new Rect();
                    delegateTo.getHitRect(r);
                    r.top -= gap;
                    r.bottom += gap;
                    r.left -= gap;
                    r.right += gap;
                    delegateFrom.setTouchDelegate(new TouchDelegate(r, delegateTo));
                }
            });
        }
    }

    /**
     * Photo badge. init creates it for the PHOTO_* codes (including the counted-text ones) and for
     * the photo-bearing CHECKBOX_ and DELETEBUTTON_ codes. PHOTO_2TEXT_AUTOMOTIVE gets an
     * AutoMotiveQuickContactBadge instead; every other code leaves it null.
     */
    private HtcListItemQuickContactBadge mListItemQuickContactBage;

    /**
     * Created only for the two COLORICON codes, where it is always the first child of the row.
     */
    private HtcListItemColorIcon mHtcListItemColorIcon;

    /**
     * Left icon for the IMAGE_* codes and the two image automotive codes. It is neither focusable
     * nor clickable and is hidden from accessibility services.
     */
    private HtcIconButton mHtcListItemImageLeft;

    /**
     * Main two-line text. init creates it for the 1xx codes other than the GENERIC_1TEXT ones, for
     * all 2xx, 3xx, 4xx and 5xx codes, and for the COLORICON codes. The counted-text, automotive,
     * centered and labeled codes leave it null, so the text setters and getters check for null.
     */
    private HtcListItem2LineTextIcon mListItem2LineText;

    /**
     * Replaces the two-line text for the four counted-text codes (1000 to 1003).
     * setup2ndImageButtonForVzWCallHistory measures its third line.
     */
    private HtcListItem2LineTextCount mListItem2LineTextCount;

    /**
     * Two-line text in automotive mode, used by PHOTO_, IMAGE_ and NOPHOTO_2TEXT_AUTOMOTIVE.
     */
    private HtcListItem2LineText mListItem2LineTextAutomotive;

    private HtcListItemTileImage mListItemTileImage;

    /**
     * Two-line stamp, created for exactly the codes whose names contain 2STAMP. The layout methods
     * add it only for those codes, and setListItem2Stamp is a no-op everywhere else.
     */
    private HtcListItem2LineStampIcon mListItem2LineStamp;

    /**
     * Created for exactly the codes whose names contain CHECKBOX. isChecked reads it first, before
     * the delete button and the radio button.
     */
    private HtcCheckBox mCheckBox;

    /**
     * Created for exactly the codes whose names contain DELETEBUTTON, including
     * PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON.
     */
    private HtcDeleteButton mDeleteButton;

    /**
     * Declared as HtcImageButton but holds an HtcListItemRestImageButton. It is created for the
     * codes whose names contain IMAGEBUTTON, apart from the RIMIMAGEBUTTON ones, and for
     * IMAGE_IMAGE_2TEXT.
     */
    private HtcImageButton mListItemImageButton;

    /**
     * Created for the five codes whose names contain RADIOBUTTON, including
     * COLORICON_2TEXT_RADIOBUTTON.
     */
    private HtcRadioButton mListItemRadioButton;

    /**
     * Created for the three codes whose names contain INDICATORBUTTON.
     */
    private HtcIndicatorButton mIndicatorButton;

    private ActionBarSearch actionBarSearch;

    /**
     * Created only for GENERIC_2TEXT_7BADGES_1STAMP, where it follows the two-line text.
     */
    private HtcListItem7Badges1LineBottomStamp mListItem7BadgesStamp;

    /**
     * Shared by GENERIC_1TEXT_2LINE, GENERIC_1TEXT_2LINE_2STAMP and IMAGE_1TEXT_AUTOMOTIVE; only
     * the automotive code turns its automotive mode on.
     */
    private HtcListItemSingleText mListItemSingleText;

    /**
     * Centered single text, created for ONE_TEXT only.
     */
    private HtcListItem1Text mListItem1LineCenteredText;

    /**
     * Created for LABELED_DROP_DOWN, where it sits inside the labeled layout rather than directly
     * in this row.
     */
    private HtcRimButton mRimButton;

    /**
     * Created for the three codes whose names contain RIMIMAGEBUTTON. Its focus is switched off,
     * and its clickable setting is left as its class sets it.
     */
    private HtcRimImageButton mRimImageButton;

    /**
     * Created for LABELED_TEXT with mode 0, and placed inside the labeled layout.
     */
    private ContactAutoCompleteTextView mAutoCompleteTextView;

    private HtcEditText mEditText;

    /**
     * Created for both LABELED codes. It is the only direct child of those rows, and it holds the
     * auto-complete field or the rim button as its own child.
     */
    private HtcListItemLabeledLayout mListItemLabeledLayout;

    /**
     * First right-hand icon button, created for every code whose name contains ICONBUTTON. It
     * keeps its click handling, and the two divider builders may later replace its padding and
     * layout params.
     */
    private HtcIconButton mListItemRightImage;

    /**
     * Second right-hand icon button, created only for the four 2ICONBUTTON codes. It is added
     * hidden and shown through setRightIconButton2Enabled.
     */
    private HtcIconButton mListItemRightImage2;

    /**
     * Created for the two BUBBLECOUNT codes, where it precedes the icon button or buttons.
     */
    private HtcListItemBubbleCount mBubbleCount;

    /**
     * Divider paired with the second icon. It is created by setup2ndImageButton or its
     * call-history variant and shown or hidden together with that icon.
     */
    private ImageView mDividerForRightImage2;

    /**
     * Creates each component the given type needs without adding any of them to the row. The
     * switches are independent and all of them run, so one code can collect several components.
     * For example, PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX gets the photo badge, two-line
     * text, stamp, check box and image button. Components not listed for a type stay null, and
     * checkType, the setters and the getters all rely on that.
     */
    private void init(int type) {

        switch (type) {

            case ListItemType.PHOTO_2TEXT:
            case ListItemType.PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_DELETEBUTTON:

            case ListItemType.CHECKBOX_PHOTO_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON:

            case ListItemType.PHOTO_2TEXT_RIMIMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2ICONBUTTON:

                // Each regular photo badge gets an accessibility content description and has its
                // overlay cleared. The guard skips both steps if getBadge returns null.
                mListItemQuickContactBage = new HtcListItemQuickContactBadge(mContext);
			if (mListItemQuickContactBage != null && mListItemQuickContactBage.getBadge() != null) {
                mListItemQuickContactBage.getBadge().setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_check_contact_card));
                mListItemQuickContactBage.getBadge().setOverlay(null);
            }
               break;

        }

        switch (type) {

            case ListItemType.PHOTO_2TEXT_AUTOMOTIVE:
                // PHOTO_2TEXT_AUTOMOTIVE does not appear in the switch above, so this automotive
                // badge is the only badge that code gets.
                mListItemQuickContactBage = new AutoMotiveQuickContactBadge(mContext);
                break;

        }

        switch (type) {

            case ListItemType.COLORICON_2TEXT:
            case ListItemType.COLORICON_2TEXT_RADIOBUTTON:
                mHtcListItemColorIcon = new HtcListItemColorIcon(mContext);
			        // Wrap-content params let the icon size to its content. Focus and clicks are
			        // turned off so the icon does not take them from the row.
			        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mHtcListItemColorIcon.setLayoutParams(params);
                mHtcListItemColorIcon.setFocusable(false);
                mHtcListItemColorIcon.setClickable(false);
                break;

        }

        switch (type) {

            case ListItemType.GENERIC_2TEXT:
            case ListItemType.GENERIC_2TEXT_IMAGEBUTTON:
            case ListItemType.GENERIC_2TEXT_RADIOBUTTON:
            case ListItemType.GENERIC_2TEXT_INDICATORBUTTON:
            case ListItemType.GENERIC_2TEXT_CHECKBOX:
            case ListItemType.GENERIC_2TEXT_DELETEBUTTON:

            case ListItemType.GENERIC_2TEXT_2STAMP_INDICATORBUTTON:
            case ListItemType.GENERIC_2TEXT_ICONBUTTON:
            case ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON:
            case ListItemType.GENERIC_2TEXT_2ICONBUTTON:

            case ListItemType.GENERIC_2TEXT_2STAMP:

            // For 7 badges
            case ListItemType.GENERIC_2TEXT_7BADGES_1STAMP:

            case ListItemType.PHOTO_2TEXT:
            case ListItemType.PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_DELETEBUTTON:

            case ListItemType.IMAGE_2TEXT:
            case ListItemType.IMAGE_2TEXT_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_RADIOBUTTON:
            case ListItemType.IMAGE_2TEXT_CHECKBOX:
            case ListItemType.IMAGE_2TEXT_DELETEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_INDICATORBUTTON:
            case ListItemType.IMAGE_IMAGE_2TEXT:
            case ListItemType.IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_ICONBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON:

            case ListItemType.PHOTO_2TEXT_RIMIMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON:

            case ListItemType.CHECKBOX_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.DELETEBUTTON_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.COLORICON_2TEXT:
            case ListItemType.COLORICON_2TEXT_RADIOBUTTON:
                // mTextMode, fixed by the constructor, selects this component's text appearance.
                // Marquee scrolling is turned off for every row that has a two-line text.
                mListItem2LineText = new HtcListItem2LineTextIcon(mContext, mTextMode);
                mListItem2LineText.enableMarquee(false);
                break;

        }

        switch (type) {

            case ListItemType.GENERIC_2TEXT_2STAMP:
            case ListItemType.GENERIC_2TEXT_2STAMP_INDICATORBUTTON:
            case ListItemType.GENERIC_1TEXT_2LINE_2STAMP:
            case ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP:
            case ListItemType.PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_INDICATORBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_ICONBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON:
                // The stamp is built with the same mTextMode and also has marquee scrolling
                // disabled, so the stamp and the text beside it use the same mode.
                mListItem2LineStamp = new HtcListItem2LineStampIcon(mContext, mTextMode);
                mListItem2LineStamp.enableMarquee(false);
                break;

        }

        switch (type) {

            case ListItemType.IMAGE_2TEXT:
            case ListItemType.IMAGE_2TEXT_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_RADIOBUTTON:
            case ListItemType.IMAGE_2TEXT_CHECKBOX:
            case ListItemType.IMAGE_2TEXT_DELETEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_INDICATORBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_ICONBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON:

            case ListItemType.IMAGE_IMAGE_2TEXT:
            case ListItemType.IMAGE_2TEXT_AUTOMOTIVE:
            case ListItemType.IMAGE_1TEXT_AUTOMOTIVE:
                // IMPORTANT_FOR_ACCESSIBILITY_NO keeps screen readers from treating the left icon
                // as an item of its own. Focus and clicks are off so the row receives them.
                mHtcListItemImageLeft = new HtcIconButton(mContext);
			    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mHtcListItemImageLeft.setLayoutParams(params);
                mHtcListItemImageLeft.setFocusable(false);
                mHtcListItemImageLeft.setClickable(false);
                mHtcListItemImageLeft.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                break;
            
        }

        switch (type) {
            
            case ListItemType.GENERIC_2TEXT_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_CHECKBOX:
            case ListItemType.IMAGE_2TEXT_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX:
            case ListItemType.CHECKBOX_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON:
                // Dark rows use the mode-1 check box constructor. Focus and clicks are disabled,
                // so the box changes only when code sets it, for example through setCheckBox,
                // setChecked or toggle on the row.
                if (mIsDarkMode) {
                    mCheckBox = new HtcCheckBox(mContext, 1);
                } else {
                    mCheckBox = new HtcCheckBox(mContext);
                }
                mCheckBox.setFocusable(false);
                mCheckBox.setClickable(false);
                break;
                
        }

        switch (type) {
			
            case ListItemType.GENERIC_2TEXT_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_DELETEBUTTON:
            case ListItemType.IMAGE_2TEXT_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON:
            case ListItemType.DELETEBUTTON_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON:
                // The delete button follows the same pattern: not focusable and not clickable,
                // with its state set through setDeleteButton or setChecked.
                mDeleteButton = new HtcDeleteButton(mContext);
                mDeleteButton.setFocusable(false);
                mDeleteButton.setClickable(false);
                break;

        }

        switch (type) {
			
            case ListItemType.GENERIC_2TEXT_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_IMAGEBUTTON:
            case ListItemType.IMAGE_IMAGE_2TEXT:
            case ListItemType.PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON:
            case ListItemType.CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON:
                // Unlike the other trailing controls, this button keeps its class's own focus and
                // click settings, because none are changed here.
                mListItemImageButton = new HtcListItemRestImageButton(mContext);
                break;
                
        }

        switch (type) {
            
            case ListItemType.PHOTO_2TEXT_RIMIMAGEBUTTON:
		    case ListItemType.IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON:
		    case ListItemType.PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON: {
                // Only focus is switched off here; a rim image button keeps its clickable setting,
                // so it can take its own clicks apart from the row.
                mRimImageButton = new HtcRimImageButton(mContext);
			    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mRimImageButton.setLayoutParams(params);
                mRimImageButton.setFocusable(false);
                break;
            }
        }

        switch (type) {
			
            case ListItemType.GENERIC_2TEXT_RADIOBUTTON:
            case ListItemType.IMAGE_2TEXT_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_RADIOBUTTON:
            case ListItemType.COLORICON_2TEXT_RADIOBUTTON:
                // Radio buttons pick their constructor by mIsDarkMode, like the check box, and are
                // made non-focusable and non-clickable in the same way.
                if (mIsDarkMode) {
                    mListItemRadioButton = new HtcRadioButton(mContext, 1);
                } else {
                    mListItemRadioButton = new HtcRadioButton(mContext);
                }
                mListItemRadioButton.setFocusable(false);
                mListItemRadioButton.setClickable(false);
                break;
                
        }

        switch (type) {
			
            case ListItemType.GENERIC_2TEXT_INDICATORBUTTON:
            case ListItemType.GENERIC_2TEXT_2STAMP_INDICATORBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_INDICATORBUTTON:
                // The indicator button is made non-focusable and non-clickable, so touches on it
                // go to the row.
                mIndicatorButton = new HtcIndicatorButton(mContext);
                mIndicatorButton.setFocusable(false);
                mIndicatorButton.setClickable(false);
                break;
                
        }

        switch (type) {
			
            case ListItemType.GENERIC_2TEXT_7BADGES_1STAMP: {
                // Each of the six badge slots receives its icon from ResourcesUtils.MailBadgesIcon
                // at creation. Later calls to set7BadgesState only switch slots on or off; they do
                // not set icons.
                mListItem7BadgesStamp = new HtcListItem7Badges1LineBottomStamp(mContext);
			    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mListItem7BadgesStamp.setLayoutParams(params);
                mListItem7BadgesStamp.setBadgeImageResource(HtcListItemBuilder.ListItem7BadgesIndex.ATTACHMENT,
                        ResourcesUtils.MailBadgesIcon.getAttachmentIcon());
                mListItem7BadgesStamp.setBadgeImageResource(HtcListItemBuilder.ListItem7BadgesIndex.CALENDAR,
                        ResourcesUtils.MailBadgesIcon.getCalendarIcon());
                mListItem7BadgesStamp.setBadgeImageResource(HtcListItemBuilder.ListItem7BadgesIndex.FORWARD,
                        ResourcesUtils.MailBadgesIcon.getForwardIcon());
                mListItem7BadgesStamp.setBadgeImageResource(HtcListItemBuilder.ListItem7BadgesIndex.HIGH_PRIORITY,
                        ResourcesUtils.MailBadgesIcon.getHighPriorityIcon());
                mListItem7BadgesStamp.setBadgeImageResource(HtcListItemBuilder.ListItem7BadgesIndex.LOW_PRIORITY,
                        ResourcesUtils.MailBadgesIcon.getLowPriorityIcon());
                mListItem7BadgesStamp.setBadgeImageResource(HtcListItemBuilder.ListItem7BadgesIndex.REPLY,
                        ResourcesUtils.MailBadgesIcon.getReplyIcon());
                break;
            }
        }

        switch (type) {
            case ListItemType.GENERIC_1TEXT_2LINE:
            case ListItemType.GENERIC_1TEXT_2LINE_2STAMP:
                // The two GENERIC_1TEXT codes use the single text without automotive mode.
                mListItemSingleText = new HtcListItemSingleText(mContext);
                break;
        }

        switch (type) {
            case ListItemType.ONE_TEXT:
                // Horizontal centering is switched on at creation, so ONE_TEXT rows always show
                // their text centered.
                mListItem1LineCenteredText = new HtcListItem1Text(mContext);
                mListItem1LineCenteredText.setGravityCenterHorizontal(true);
                break;
        }

        // automotive
        switch (type) {
            case ListItemType.PHOTO_2TEXT_AUTOMOTIVE:
            case ListItemType.IMAGE_2TEXT_AUTOMOTIVE:
            case ListItemType.NOPHOTO_2TEXT_AUTOMOTIVE:
                // All three automotive two-line codes share this component, with automotive mode
                // switched on.
                mListItem2LineTextAutomotive = new HtcListItem2LineText(mContext);
                mListItem2LineTextAutomotive.setAutoMotiveMode(true);
                break;
        }

        switch (type) {
            case ListItemType.IMAGE_1TEXT_AUTOMOTIVE:
                // IMAGE_1TEXT_AUTOMOTIVE reuses the single-text field but turns on automotive
                // mode, which the GENERIC_1TEXT codes leave off.
                mListItemSingleText = new HtcListItemSingleText(mContext);
                mListItemSingleText.setAutoMotiveMode(true);
                break;
        }

        switch (type) {
        
            case ListItemType.LABELED_TEXT:
                mListItemLabeledLayout = new HtcListItemLabeledLayout(mContext);
                // The auto-complete field is set to mode 0 here; setLebeledHtcListItem later
                // places it inside the labeled layout, not directly in this row.
                mAutoCompleteTextView = new ContactAutoCompleteTextView(mContext);
                mAutoCompleteTextView.setMode(0);
                break;
                
            case ListItemType.LABELED_DROP_DOWN:
                mListItemLabeledLayout = new HtcListItemLabeledLayout(mContext);
                mRimButton = new HtcRimButton(mContext);
                break;
                
        }

        switch (type) {
			
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON:
                // Wrap-content params keep the bubble only as wide as its count needs.
                mBubbleCount = new HtcListItemBubbleCount(mContext);
			    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mBubbleCount.setLayoutParams(params);
                break;
                
        }

        switch (type) {
			
            case ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON:
		    case ListItemType.GENERIC_2TEXT_ICONBUTTON:
		    case ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON:
		    case ListItemType.PHOTO_2TEXT_ICONBUTTON:
		    case ListItemType.IMAGE_2TEXT_2STAMP_ICONBUTTON:
		    case ListItemType.GENERIC_2TEXT_2ICONBUTTON:
		    case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON:
		    case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON:
		    case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON:
		    case ListItemType.PHOTO_2TEXTCOUNT_2ICONBUTTON: {
                // Text size 0 keeps this button icon-only. setup2ndImageButton and its
                // call-history variant may later replace its params and padding to widen its touch
                // area.
                mListItemRightImage = new HtcIconButton(mContext);
			        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mListItemRightImage.setLayoutParams(params);
                mListItemRightImage.setFocusable(false);
                mListItemRightImage.setTextSize(0);
                break;
            }
        }

        switch (type) {
			
            case ListItemType.GENERIC_2TEXT_2ICONBUTTON:
		    case ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON:
		    case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON:
		    case ListItemType.PHOTO_2TEXTCOUNT_2ICONBUTTON: {
                mListItemRightImage2 = new HtcIconButton(mContext);
               // FrameLayout params with MATCH_PARENT height make the second icon span the row's
               // height. Both divider builders hide it right after adding it.
               FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                mListItemRightImage2.setLayoutParams(params);
                mListItemRightImage2.setFocusable(false);
                mListItemRightImage2.setTextSize(0);
                break;
            }
        }

        // for VzW call history
        switch (type) {
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2ICONBUTTON:
                // Counted text for the four counted-text codes. It takes mTextMode and has marquee
                // scrolling off, like the plain two-line text it replaces.
                mListItem2LineTextCount = new HtcListItem2LineTextCount(mContext, mTextMode);
                mListItem2LineTextCount.enableMarquee(false);
                break;
        }

    }

    /**
     * Builds the row's children for the type. init creates the components, removeAllViews empties
     * the row, the two-line text is styled, and one layout method adds the components in display
     * order. The order matters: the styling needs the two-line text from init, and the layout
     * methods assume the row starts empty.
     */
    private void checkType(int type) {

        init(type);

        removeAllViews();

        // Reads the static HtcContactListItemType, which construct has just set to this type. The
        // two IMAGEBUTTON_AND_ stamp codes get the list_secondary_m style for their secondary
        // text. The DELETEBUTTON and RIMIMAGEBUTTON stamp codes get list_body_l at the style's own
        // font size. These two branches need no null check, because init always creates the
        // two-line text for those four codes.
        if (HtcContactListItemType == HtcListItemBuilder.ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX
                || HtcContactListItemType == HtcListItemBuilder.ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON) {
            // large secondary text
            mListItem2LineText.isSencondaryTextLarge = true;
            mListItem2LineText.setSecondaryTextStyle(R.style.list_secondary_m);
        } else if (HtcContactListItemType == HtcListItemBuilder.ListItemType.PHOTO_2TEXT_2STAMP_DELETEBUTTON
                || HtcContactListItemType == HtcListItemBuilder.ListItemType.PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON) {
            // body style secondary text using the style's font size
            mListItem2LineText.setSecondaryTextStyle(R.style.list_body_l);
            mListItem2LineText.setUseFontSizeInStyle(true);
        } else {
            // reset 2lineText size to default
            if (mListItem2LineText != null) {
                // Null for codes without a two-line text, such as ONE_TEXT, the counted-text codes
                // or the automotive codes.
                mListItem2LineText.isSencondaryTextLarge = false;
            }
        }

        // Sends each family to its layout method. Every code in ListItemType has a case here; any
        // other value adds no children.
        switch (type) {

            case ListItemType.GENERIC_2TEXT:
            case ListItemType.GENERIC_2TEXT_IMAGEBUTTON:
            case ListItemType.GENERIC_2TEXT_RADIOBUTTON:
            case ListItemType.GENERIC_2TEXT_INDICATORBUTTON:
            case ListItemType.GENERIC_2TEXT_CHECKBOX:
            case ListItemType.GENERIC_2TEXT_DELETEBUTTON:
            case ListItemType.GENERIC_2TEXT_2STAMP:
            case ListItemType.GENERIC_2TEXT_2STAMP_INDICATORBUTTON:
            case ListItemType.GENERIC_2TEXT_7BADGES_1STAMP:

            case ListItemType.GENERIC_1TEXT_2LINE:
            case ListItemType.GENERIC_1TEXT_2LINE_2STAMP:
            case ListItemType.GENERIC_2TEXT_ICONBUTTON:
            case ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON:
            case ListItemType.GENERIC_2TEXT_2ICONBUTTON:
                setGenericHtcListItem(type);
                break;

            case ListItemType.PHOTO_2TEXT:
            case ListItemType.PHOTO_2TEXT_IMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_RIMIMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON:
            case ListItemType.PHOTO_2TEXT_ICONBUTTON:
                setPhoto2TextHtcListItem(type);
                break;
			
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON:
            case ListItemType.PHOTO_2TEXTCOUNT_2ICONBUTTON:
                setPhoto2TextCount2StampHtcListItem(type);
                break;
			
            case ListItemType.PHOTO_2TEXT_2STAMP:
            case ListItemType.PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_RADIOBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_DELETEBUTTON:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX:
            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON:
                setPhoto2Text2StampHtcListItem(type);
                break;
			
            case ListItemType.IMAGE_2TEXT_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_RADIOBUTTON:
            case ListItemType.IMAGE_2TEXT_CHECKBOX:
            case ListItemType.IMAGE_2TEXT_DELETEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_INDICATORBUTTON:

            case ListItemType.IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_ICONBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON:

            case ListItemType.IMAGE_2TEXT:
                setImage2TextHtcListItem(type);
                break;
			
            case ListItemType.CHECKBOX_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON:
                setCheckBoxHtcListItem(type);
                break;

            case ListItemType.DELETEBUTTON_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON:
                setDeleteButtonHtcListItem(type);
                break;

            case ListItemType.IMAGE_IMAGE_2TEXT:
                setImageImageTextListItem(type);
                break;

            case ListItemType.IMAGE_1TEXT_AUTOMOTIVE:
            case ListItemType.IMAGE_2TEXT_AUTOMOTIVE:
            case ListItemType.NOPHOTO_2TEXT_AUTOMOTIVE:
            case ListItemType.PHOTO_2TEXT_AUTOMOTIVE:
                setAutomotiveGenericHtcListItem(type);
                break;

            case ListItemType.ONE_TEXT:
                set1CenteredTextHtcListItem();
                break;
            case ListItemType.LABELED_TEXT:
            case ListItemType.LABELED_DROP_DOWN:
                setLebeledHtcListItem(type);
                break;
            case ListItemType.COLORICON_2TEXT:
                setColorIconTextHtcListItem();
                break;
            case ListItemType.COLORICON_2TEXT_RADIOBUTTON:
                setColorIconTextRadioHtcListItem();
                break;
        }
    }

    private void setColorIconTextHtcListItem() {
        // The color icon is marked as the first component right after it is added, then the
        // two-line text follows.
        addView(mHtcListItemColorIcon);
        setFirstComponentAlign(true);
        addView(mListItem2LineText);
    }

    private void setColorIconTextRadioHtcListItem() {
        // Reuses the plain color-icon layout, then appends the radio button and marks it as the
        // last component for HtcListItem's alignment handling.
        setColorIconTextHtcListItem();
        addView(mListItemRadioButton);
        setLastComponentAlign(true);
    }

    private void set1CenteredTextHtcListItem() {
        // A single child; the centering was already set when init created the component.
        addView(mListItem1LineCenteredText);
    }

    protected void setImageImageTextListItem(int type) {
        // Here the image button sits between the left icon and the text instead of trailing them
        // as it does in other layouts.
        addView(mHtcListItemImageLeft);
        addView(mListItemImageButton);
        addView(mListItem2LineText);
    }

    protected void setAutomotiveGenericHtcListItem(int type) {

        // Adds an optional leading view, then the text. Both image codes add the left icon and
        // mark it as the first component, and PHOTO_2TEXT_AUTOMOTIVE adds its automotive badge.
        // NOPHOTO_2TEXT_AUTOMOTIVE falls through to default and adds nothing before the text.
        switch (type) {
            case ListItemType.IMAGE_2TEXT_AUTOMOTIVE:
            case ListItemType.IMAGE_1TEXT_AUTOMOTIVE:
                addView(mHtcListItemImageLeft);
                setFirstComponentAlign(true);
                break;
            case ListItemType.PHOTO_2TEXT_AUTOMOTIVE:
                addView(mListItemQuickContactBage);
                break;

            case ListItemType.NOPHOTO_2TEXT_AUTOMOTIVE:
                // do nothing.
            default:
                break;
        }

        // Only IMAGE_1TEXT_AUTOMOTIVE uses the single text; the other three codes end with the
        // automotive two-line text.
        if (type == ListItemType.IMAGE_1TEXT_AUTOMOTIVE) {
            addView(mListItemSingleText);
        } else {
            addView(mListItem2LineTextAutomotive);
        }

    }

    protected void setGenericHtcListItem(int type) {

        // There are two paths. The GENERIC_1TEXT codes get the single text, followed by the stamp
        // for the _2STAMP variant. Every other generic code gets the two-line text, an optional
        // stamp placed according to layout direction, and at most one trailing control chosen by
        // type.
        if (type == HtcListItemBuilder.ListItemType.GENERIC_1TEXT_2LINE
                || type == HtcListItemBuilder.ListItemType.GENERIC_1TEXT_2LINE_2STAMP) {

            addView(mListItemSingleText);
            if (type == HtcListItemBuilder.ListItemType.GENERIC_1TEXT_2LINE_2STAMP) {
                addView(mListItem2LineStamp);
            }
        } else {
        	 // True for the three two-text generic codes that init gave a stamp, so this path
        	 // never adds a null stamp.
        	 boolean need2LineStamp = (type == HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP_INDICATORBUTTON
        	          || type == HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP || type == HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON) ? true
                    : false;
        	 // The configuration comes from the application context rather than this view's
        	 // context. Any exception leaves configs null, and the check below then takes the
        	 // left-to-right order.
        	 Configuration configs = null;
				try {
					
					configs = getContext().getApplicationContext().getResources().getConfiguration();
				} catch (Exception e) {}
			
			// For right-to-left, the stamp is added before the text and both text lines are
			// right-aligned; otherwise the text comes first and the stamp second. Trailing
			// controls below are appended after either order.
			if (configs != null && configs.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
					        if (need2LineStamp) {
                        addView(mListItem2LineStamp);
                    }
                    addView(mListItem2LineText);
					if (mListItem2LineText != null) {
					mListItem2LineText.setPrimaryTextGravity(Gravity.RIGHT);
					mListItem2LineText.setSecondaryTextGravity(Gravity.RIGHT);
            }  
				}else{
		            addView(mListItem2LineText);
		            if (need2LineStamp) {
                    addView(mListItem2LineStamp);
                }
               }


            // Check box, delete button and radio button are also marked as the last component;
            // image, indicator and icon buttons are not. GENERIC_2TEXT, GENERIC_2TEXT_2STAMP and
            // GENERIC_2TEXT_7BADGES_1STAMP's stamp-less text reach here too; the first two take
            // the default branch and add nothing.
            switch (type) {

                case ListItemType.GENERIC_2TEXT_IMAGEBUTTON:
                    addView(mListItemImageButton);
                    break;

                case ListItemType.GENERIC_2TEXT_RADIOBUTTON:
                    addView(mListItemRadioButton);
                    setLastComponentAlign(true);
                    break;

                case ListItemType.GENERIC_2TEXT_INDICATORBUTTON:
                case ListItemType.GENERIC_2TEXT_2STAMP_INDICATORBUTTON:
                    addView(mIndicatorButton);
                    break;

                case ListItemType.GENERIC_2TEXT_CHECKBOX:
                    addView(mCheckBox);
                    setLastComponentAlign(true);
                    break;

                case ListItemType.GENERIC_2TEXT_DELETEBUTTON:
                    addView(mDeleteButton);
                    setLastComponentAlign(true);
                    break;
                case ListItemType.GENERIC_2TEXT_7BADGES_1STAMP:
                    // The seven-badge stamp follows the text directly, because need2LineStamp is
                    // false for this code.
                    addView(mListItem7BadgesStamp);
                    break;

                case ListItemType.GENERIC_2TEXT_ICONBUTTON:
                case ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON:
                    addView(mListItemRightImage);
                    break;

                case ListItemType.GENERIC_2TEXT_2ICONBUTTON:
                    // Adds a divider, the second icon and then the first icon, so this code ends
                    // with two icon buttons.
                    setup2ndImageButton();
                    break;
                default:
                    break;

            }
        }

    }

    protected void setPhoto2TextHtcListItem(int type) {

        // Photo badge, two-line text, then at most one trailing control. PHOTO_2TEXT takes the
        // default branch and ends with the text.
        addView(mListItemQuickContactBage);
        addView(mListItem2LineText);

        switch (type) {

            case ListItemType.PHOTO_2TEXT_IMAGEBUTTON:
                addView(mListItemImageButton);
                break;

            case ListItemType.PHOTO_2TEXT_RADIOBUTTON:
                addView(mListItemRadioButton);
                setLastComponentAlign(true);
                break;

            case ListItemType.PHOTO_2TEXT_CHECKBOX:
                addView(mCheckBox);
                setLastComponentAlign(true);
                break;

            case ListItemType.PHOTO_2TEXT_DELETEBUTTON:
                addView(mDeleteButton);
                setLastComponentAlign(true);
                break;

            case ListItemType.PHOTO_2TEXT_RIMIMAGEBUTTON:
                addView(mRimImageButton);
                break;

            case ListItemType.PHOTO_2TEXT_ICONBUTTON:
                addView(mListItemRightImage);
                break;

            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON:
                // The bubble count goes before the icon button, so the row ends with the icon.
                addView(mBubbleCount);
                addView(mListItemRightImage);
                break;

            case ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON:
                // The bubble count is followed by the two-icon setup, which adds the divider, the
                // second icon and the first icon.
                addView(mBubbleCount);
                setup2ndImageButton();
                break;

            default:
                break;

        }

    }

    protected void setPhoto2TextCount2StampHtcListItem(int type) {

        // Uses the counted text in place of the two-line text.
        addView(mListItemQuickContactBage);
        addView(mListItem2LineTextCount);

        // Present for every counted-text code except PHOTO_2TEXTCOUNT_2ICONBUTTON, which init
        // gives no stamp.
        if (mListItem2LineStamp != null) {
            addView(mListItem2LineStamp);
        }

        switch (type) {

            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON:
                addView(mDeleteButton);
                setLastComponentAlign(true);
                break;

            case ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON:
                addView(mListItemRightImage);
                break;

            case ListItemType.PHOTO_2TEXTCOUNT_2ICONBUTTON:
                // The call-history divider setup measures the counted text added above, so the
                // counted text must already exist for that measurement.
                setup2ndImageButtonForVzWCallHistory();
			break;	
            default:
                break;

        }

    }

    protected void setPhoto2Text2StampHtcListItem(int type) {

        // Badge, text and stamp always come first, then a trailing control. Unlike the generic and
        // image layouts, no right-to-left reordering is done here.
        addView(mListItemQuickContactBage);
        addView(mListItem2LineText);
        addView(mListItem2LineStamp);

        switch (type) {

            case ListItemType.PHOTO_2TEXT_2STAMP_RIMIMAGEBUTTON:
                addView(mRimImageButton);
                break;

            case ListItemType.PHOTO_2TEXT_2STAMP_RADIOBUTTON:
                addView(mListItemRadioButton);
                setLastComponentAlign(true);
                break;

            case ListItemType.PHOTO_2TEXT_2STAMP_CHECKBOX:
                addView(mCheckBox);
                setLastComponentAlign(true);
                break;

            case ListItemType.PHOTO_2TEXT_2STAMP_DELETEBUTTON:
                addView(mDeleteButton);
                setLastComponentAlign(true);
                break;

            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX:
                addView(mListItemImageButton);
                addView(mCheckBox);
                // Added but hidden: the row starts with just the image button showing, and a
                // caller can reveal the box through getCheckBox. While hidden it still answers
                // isChecked and follows setChecked.
                mCheckBox.setVisibility(View.GONE);
                break;

            case ListItemType.PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON:

                addView(mListItemImageButton);
                addView(mDeleteButton);
                // The same pattern as the check box: the delete button is present but GONE until a
                // caller shows it through getDeleteButton, and setChecked still reaches it.
                mDeleteButton.setVisibility(View.GONE);

                break;
            default:
                break;

        }

    }

    protected void setImage2TextHtcListItem(int type) {

	    // Left icon first, then the text and stamp ordered by layout direction as in
	    // setGenericHtcListItem, then at most one trailing control.
	    addView(mHtcListItemImageLeft);
        // True for the five IMAGE_2TEXT_2STAMP codes, which are exactly the image codes init gave
        // a stamp.
        boolean need2LineStamp = (type == ListItemType.IMAGE_2TEXT_2STAMP_IMAGEBUTTON
                || type == ListItemType.IMAGE_2TEXT_2STAMP_INDICATORBUTTON
                || type == ListItemType.IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON
                || type == ListItemType.IMAGE_2TEXT_2STAMP_ICONBUTTON || type == ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON) ? true : false;

        Configuration configs = null;
        // As in the generic layout, any failure to read the configuration falls back to
        // left-to-right order.
        try {
            configs = getContext().getApplicationContext().getResources().getConfiguration();
        } catch (Exception e) {}

        if (configs != null && configs.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            if (need2LineStamp) {
                addView(mListItem2LineStamp);
            }
            addView(mListItem2LineText);
            if (mListItem2LineText != null) {
                mListItem2LineText.setPrimaryTextGravity(Gravity.RIGHT);
                mListItem2LineText.setSecondaryTextGravity(Gravity.RIGHT);
            }
        } else {
            addView(mListItem2LineText);
            if (need2LineStamp) {
                addView(mListItem2LineStamp);
            }
        }

        switch (type) {

            case ListItemType.IMAGE_2TEXT_IMAGEBUTTON:
            case ListItemType.IMAGE_2TEXT_2STAMP_IMAGEBUTTON:
                addView(mListItemImageButton);
                break;

            case ListItemType.IMAGE_2TEXT_RADIOBUTTON:
                addView(mListItemRadioButton);
                setLastComponentAlign(true);
                break;

            case ListItemType.IMAGE_2TEXT_CHECKBOX:
                addView(mCheckBox);
                setLastComponentAlign(true);
                break;

            case ListItemType.IMAGE_2TEXT_DELETEBUTTON:
                addView(mDeleteButton);
                setLastComponentAlign(true);
                break;

            case ListItemType.IMAGE_2TEXT_2STAMP_INDICATORBUTTON:
                addView(mIndicatorButton);
                break;

            case ListItemType.IMAGE_2TEXT_2STAMP_RIMIMAGEBUTTON:
                addView(mRimImageButton);
                break;

            case ListItemType.IMAGE_2TEXT_2STAMP_ICONBUTTON:
                addView(mListItemRightImage);
                break;

            case ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON:
                setup2ndImageButton();
                break;

            default:
                break;

        }

        // Called after every child is added, whereas the color-icon layout calls it right after
        // its first child.
        setFirstComponentAlign(true);
    }

    /**
     * Adds a vertical divider, the second icon and the first icon, in that order. The divider and
     * second icon start GONE until setRightIconButton2Enabled(true). It dereferences
     * mListItemRightImage2, so it may only run for the 2ICONBUTTON codes that init gave a second
     * icon, which are the three callers here.
     */
    private void setup2ndImageButton() {
        mDividerForRightImage2 = new ImageView(mContext);
        final int d_width = mContext.getResources().getDimensionPixelOffset(
                R.dimen.htc_list_item_vertical_divider_width);
        // Divider height is the themed list-item height minus margin_l above and below. Example: a
        // height of 72 px with margin_l of 16 px gives 40 px. The cast unboxes the value
        // HtcProperty returns.
        int d_height = (Integer) HtcProperty.getProperty(mContext, "HtcListItemHeight")
                - (mContext.getResources().getDimensionPixelOffset(R.dimen.margin_l) * 2);
		// If the margins leave zero or less, the divider falls back to a d_width square instead of
		// getting a non-positive height.
		if (d_height <= 0) { 
		     d_height = d_width;
         }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                d_width, d_height);
        // LinearLayout params with vertical centering keep the shorter divider in the middle of
        // the row's height.
        params.gravity = Gravity.CENTER_VERTICAL;

        mDividerForRightImage2.setLayoutParams(params);
        mDividerForRightImage2.setBackgroundResource(R.drawable.common_list_divider);

        // Both horizontal paddings of the second icon equal quickcontact_namebar_icon_margin_lr
        // minus margin_m. For example, 20 px minus 12 px gives 8 px on each side.
        int leftMargin = mContext.getResources().getDimensionPixelOffset(
                R.dimen.quickcontact_namebar_icon_margin_lr)
                - mContext.getResources().getDimensionPixelOffset(R.dimen.margin_m);
        int rightMargin = leftMargin;

        mListItemRightImage2.setPadding(leftMargin, 0, rightMargin, 0);

        addView(mDividerForRightImage2);
        addView(mListItemRightImage2);

        // Hidden right after they are added, so a freshly built row shows only the first icon. The
        // views keep their place in the child order for when they are shown.
        mListItemRightImage2.setVisibility(View.GONE);
        mDividerForRightImage2.setVisibility(View.GONE);

        // The first icon is added last, so it ends the row after the optional divider and second
        // icon. setVerticalDividerEnabled is the superclass switch, and that class decides what it
        // draws.
        addView(mListItemRightImage);
        setVerticalDividerEnabled(true);

        // gapForRL enlarges the first icon's touch area without moving it: padding adds gapForRL
        // on both sides, and equal negative margins take the same space back. With a 10 px gap,
        // the button's bounds grow by 20 px in width while its neighbours keep their positions.
        // The dimension is truncated to int, so a value under 1 px becomes 0 and skips this step.
        int gapForRL = (int) mContext.getResources().getDimension(R.dimen.iconbuttion_click_gap);
        if (gapForRL > 0) {
            FrameLayout.LayoutParams lastComponentParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lastComponentParams.setMargins(-gapForRL, 0, -gapForRL, 0);

            if (mListItemRightImage != null) {
                mListItemRightImage.setPadding(gapForRL, 0, gapForRL, 0);
                mListItemRightImage.setLayoutParams(lastComponentParams);
            }
        }
    }

	 
	 // for VzW call history
	 private void setup2ndImageButtonForVzWCallHistory() {
        // Call-history variant used only by PHOTO_2TEXTCOUNT_2ICONBUTTON. It builds the same
        // hidden divider and second icon, then adds a second, always visible divider before the
        // first icon. The dividers use FrameLayout params here, where setup2ndImageButton uses
        // LinearLayout params.
        mDividerForRightImage2 = new ImageView(mContext);
        final int d_width = mContext.getResources().getDimensionPixelOffset(
                R.dimen.htc_list_item_vertical_divider_width);
				
		int marginOf3rdItem = mContext.getResources().getDimensionPixelOffset(R.dimen.htc_listitem_3rditem_topmargin);
        // The height adds the counted text's measured third-line height and its top margin to the
        // list-item height, then subtracts margin_s_3 twice. Example: 72 + 24 + 4 - 2 x 8 = 84 px.
        // Both dividers share this height.
        int d_height = (Integer) HtcProperty.getProperty(mContext, "HtcListItemHeight")
		    + PeopleApp.getMeasured3rdLineTextHeight(mListItem2LineTextCount) + marginOf3rdItem
                - (mContext.getResources().getDimensionPixelOffset(R.dimen.margin_s_3) * 2);
		// As in setup2ndImageButton, a non-positive result becomes a d_width square.
		if (d_height <= 0) {
            d_height = d_width;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                d_width, d_height);
        params.gravity = Gravity.CENTER_VERTICAL;

        mDividerForRightImage2.setLayoutParams(params);
        mDividerForRightImage2.setBackgroundResource(R.drawable.common_list_divider);

        int leftMargin = mContext.getResources().getDimensionPixelOffset(
                R.dimen.quickcontact_namebar_icon_margin_lr)
                - mContext.getResources().getDimensionPixelOffset(R.dimen.margin_m);
        int rightMargin = leftMargin;

        mListItemRightImage2.setPadding(leftMargin, 0, rightMargin, 0);

        addView(mDividerForRightImage2);
        addView(mListItemRightImage2);

        mListItemRightImage2.setVisibility(View.GONE);
        mDividerForRightImage2.setVisibility(View.GONE);
		
		// Kept only as a local variable, so unlike the second-icon divider it cannot be shown or
		// hidden later through setRightIconButton2Enabled.
		ImageView mDividerForRightImage;
        mDividerForRightImage = new ImageView(mContext);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                d_width, d_height);
        params2.gravity = Gravity.CENTER_VERTICAL;

		// The last component is marked before the trailing divider and icon are added, unlike the
		// other layouts, which mark it after adding their last control.
		setLastComponentAlign(true);
        mDividerForRightImage.setLayoutParams(params2);
        mDividerForRightImage.setBackgroundResource(R.drawable.common_list_divider);
        addView(mDividerForRightImage);
		addView(mListItemRightImage);
		
        // The same touch-area enlargement as in setup2ndImageButton: padding and matching negative
        // margins on the first icon.
        int gapForRL = (int) mContext.getResources().getDimension(R.dimen.iconbuttion_click_gap);
        if (gapForRL > 0) {
            FrameLayout.LayoutParams lastComponentParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lastComponentParams.setMargins(-gapForRL, 0, -gapForRL, 0);

            if (mListItemRightImage != null) {
                mListItemRightImage.setPadding(gapForRL, 0, gapForRL, 0);
                mListItemRightImage.setLayoutParams(lastComponentParams);
            }
        }
    }	

    protected void setCheckBoxHtcListItem(int type) {

        // The check box leads the row, and the two photo codes insert the badge after it. The text
        // follows, and only CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON ends with the image button.
        addView(mCheckBox);

        switch (type) {

            case ListItemType.CHECKBOX_PHOTO_2TEXT:
            case ListItemType.CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON:
                addView(mListItemQuickContactBage);
                break;

        }

        addView(mListItem2LineText);
        if (type == ListItemType.CHECKBOX_PHOTO_2TEXT_IMAGEBUTTON) {
            addView(mListItemImageButton);
        }

    }

    protected void setDeleteButtonHtcListItem(int type) {

        // Mirrors the check-box-first layout, with the delete button leading and the same optional
        // badge and image button.
        addView(mDeleteButton);

        switch (type) {

            case ListItemType.DELETEBUTTON_PHOTO_2TEXT:
            case ListItemType.DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON:
                addView(mListItemQuickContactBage);
                break;

        }

        addView(mListItem2LineText);

        if (type == ListItemType.DELETEBUTTON_PHOTO_2TEXT_IMAGEBUTTON) {
            addView(mListItemImageButton);
        }

    }

    protected void setLebeledHtcListItem(int type) {

        // Only the labeled layout becomes a child of this row; the editable field or rim button is
        // added into it through its own addView.
        addView(mListItemLabeledLayout);

        switch (type) {

            case ListItemType.LABELED_TEXT:
                mListItemLabeledLayout.addView(mAutoCompleteTextView);
                break;

            case ListItemType.LABELED_DROP_DOWN:
                mListItemLabeledLayout.addView(mRimButton);
                break;
        }

    }

    // ////////////// Methods precede //////////////////////////////

    public void setListItemSingleText(int textId) {
        // Works for both GENERIC_1TEXT codes and IMAGE_1TEXT_AUTOMOTIVE, which share
        // mListItemSingleText. Like every setter below, the call is a no-op for a type without the
        // component, with a warning only when DEBUG is set.
        if (mListItemSingleText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemSingleText == null, please check the list item type is correct");
            }
        } else {
            mListItemSingleText.setText(textId);
        }
    }

    public void setListItemSingleText(String text) {
        // String form of the single-text setter, with the same no-op behaviour when the type has
        // no single text.
        if (mListItemSingleText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemSingleText == null, please check the list item type is correct");
            }
        } else {
            mListItemSingleText.setText(text);
        }
    }

    public void setListItemSingleTextStype(int style) {
        // Applies a text style resource to the single text; without that component the call does
        // nothing.
        if (mListItemSingleText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemSingleText == null, please check the list item type is correct");
            }
        } else {
            mListItemSingleText.setTextStyle(style);
        }
    }

    /**
     * 
     * @param index Index of text. (ListItem2TextIndex.TEXT_1 OR
     *            ListItem2TextIndex.TEXT_2)
     * @param text the text to set
     */
    public void setListItem2Text(int index, CharSequence text) {
        // Only the index values 0 and 1 have any effect. Counted-text rows have no two-line text,
        // so this does nothing for them; get2LineTextCount reaches their text instead.
        if (mListItem2LineText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineText == null, please check the list item type is correct");
            }
        } else {
            if (index == ListItem2TextIndex.TEXT_1) {
                mListItem2LineText.setPrimaryText(text);
            } else if (1 == index) {
                mListItem2LineText.setSecondaryText(text);
            }
        }
    }

    /**
     * 
     * @param text1 the primary text
     * @param text2 the secondary text
     */
    public void setListItem2Text(String text1, CharSequence text2) {
        // Sets both lines in one call, forwarding both values unchanged to the two-line text.
        if (mListItem2LineText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineText == null, please check the list item type is correct");
            }
        } else {
            mListItem2LineText.setPrimaryText(text1);
            mListItem2LineText.setSecondaryText(text2);
        }
    }

    /**
     * @param index Index of text. (ListItem2StampIndex.TEXT_1 OR
     *            ListItem2StampIndex.TEXT_2)
     * @param text the text to set
     */
    public void setListItem2Stamp(int index, CharSequence text) {
        // Works only on rows whose code contains 2STAMP. Index 0 sets the primary stamp line,
        // index 1 the secondary, and anything else is ignored.
        if (mListItem2LineStamp == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineStamp == null, please check the list item type is correct");
            }
        } else {
            if (index == ListItem2StampIndex.TEXT_1) {
                mListItem2LineStamp.setPrimaryText(text);
            } else if (1 == index) {
                mListItem2LineStamp.setSecondaryText(text);
            }
        }
    }

    public void setListItem2Stamp(String text1, CharSequence text2) {
        // Sets both stamp lines in one call; it is a no-op on rows without a stamp.
        if (mListItem2LineStamp == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineStamp == null, please check the list item type is correct");
            }
        } else {
            mListItem2LineStamp.setPrimaryText(text1);
            mListItem2LineStamp.setSecondaryText(text2);
        }
    }

    /**
     * Sets a drawable as the content of the left image.
     * 
     * @param resId the resource identifier of the drawable
     */
    public void setLeftImage(int resId) {
        // Works for the IMAGE_* codes and the two image automotive codes, the only ones with a
        // left icon.
        if (mHtcListItemImageLeft == null) {
            if (DEBUG) {
                Log.w(TAG, "mHtcListItemImageLeft == null, please check the list item type is correct");
            }
        } else {
            mHtcListItemImageLeft.setIconResource(resId);
        }
    }

    /**
     * Sets a drawable as the content of the left image.
     * 
     * @param drawable The drawable to be set
     */
    public void setLeftImage(Drawable drawable) {
        if (mHtcListItemImageLeft == null) {
            if (DEBUG) {
                Log.w(TAG, "mHtcListItemImageLeft == null, please check the list item type is correct");
            }
        } else {
            mHtcListItemImageLeft.setIconDrawable(drawable);
        }
    }

    /**
     * Sets a drawable as the content of this ImageButton.
     * 
     * @param resId the resource identifier of the drawable
     */
    public void setImageButton(int resId) {
        // Reaches the HtcListItemRestImageButton created for the IMAGEBUTTON codes and
        // IMAGE_IMAGE_2TEXT.
        if (mListItemImageButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemImageButton == null, please check the list item type is correct");
            }
        } else {
            mListItemImageButton.setIconResource(resId);
        }
    }

    /**
     * Sets a drawable as the content of this ImageButton.
     * 
     * @param drawable The drawable to be set
     */
    public void setImageButton(Drawable drawable) {
        if (mListItemImageButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemImageButton == null, please check the list item type is correct");
            }
        } else {
            mListItemImageButton.setIconDrawable(drawable);
        }
    }

    /**
     * Sets a drawable as the content of the photo badge.
     * 
     * @param resId the resource identifier of the drawable
     */
    public void setPhotoImage(int resId) {
        // The resource image goes to the inner badge unchanged, while the Drawable overload below
        // rounds its input first.
        if (mListItemQuickContactBage == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemQuickContactBage == null, please check the list item type is correct");
            }
        } else {
            mListItemQuickContactBage.getBadge().setImageResource(resId);
        }
    }

    /**
     * Sets a rounded version of the drawable as the content of the photo badge.
     * 
     * @param drawable The drawable to be set
     */
    public void setPhotoImage(Drawable drawable) {
        if (mListItemQuickContactBage == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemQuickContactBage == null, please check the list item type is correct");
            }
        } else {

            // The drawable passes through ContactPhotoManagerUtil.getRoundedDrawable before it
            // reaches the badge.
            mListItemQuickContactBage.getBadge().setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, drawable));
        }
    }

    /**
     * Sets the photo drawable in the QuickContact badge as is, for the automotive view.
     */
    public void setCarPhotoImage(Drawable drawable) {
        // A null drawable also lands in the no-op branch, so the badge keeps its current image. A
        // non-null drawable is set as given, without rounding.
        if (mListItemQuickContactBage == null || drawable == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemQuickContactBage == null, please check the list item type is correct");
            }
        } else {

        	   mListItemQuickContactBage.getBadge().setImageDrawable(drawable);
        }
    } 
	 

    /**
     * Sets the visibility state of the PhotoView.
     */
    public void setPhotoVisibility(int vs) {
        if (mListItemQuickContactBage == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemQuickContactBage == null, please check the list item type is correct");
            }
        } else {
            // Changes the visibility of the inner badge view only; the badge container keeps its
            // own visibility and its place among the row's children.
            mListItemQuickContactBage.getBadge().setVisibility(vs);
        }
    }

    /**
     * Set the checked state of a CheckBox.
     */
    public void setCheckBox(boolean isChecked) {
        // Unlike setChecked, this ignores isClickedPopInfo and touches only the check box.
        if (mCheckBox == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemCheckBox == null, please check the list item type is correct");
            }
        } else {
            mCheckBox.setChecked(isChecked);
        }
    }

    /**
     * Set the checked state of a Deletebutton.
     */
    public void setDeleteButton(boolean isChecked) {
        // Like setCheckBox, this bypasses isClickedPopInfo and changes only the delete button.
        if (mDeleteButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemDeleteButton == null, please check the list item type is correct");
            }
        } else {
            mDeleteButton.setChecked(isChecked);
        }
    }

    /**
     * Set a primary text sequence for HtcListItem with 7 badges and 1 line
     * stamp.
     */
    public void set7BadgesStamp(String text) {
        // Text form of the stamp beside the seven badges; only GENERIC_2TEXT_7BADGES_1STAMP rows
        // have it.
        if (mListItem7BadgesStamp == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem7BadgesStamp == null, please check the list item type is correct");
            }
        } else {
            mListItem7BadgesStamp.setTextStamp(text);
        }
    }

    /**
     * Set a primary text sequence for HtcListItem with 7 badges and 1 line
     * stamp.
     */
    public void set7BadgesStamp(int resId) {
        // Resource form of the same stamp text.
        if (mListItem7BadgesStamp == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem7BadgesStamp == null, please check the list item type is correct");
            }
        } else {
            mListItem7BadgesStamp.setTextStamp(resId);
        }
    }

    /**
     * Set specific badge is enabled or not
     */
    public void set7BadgesState(int index, boolean enable) {
        // index should be one of the ListItem7BadgesIndex slots, whose icons init has already set.
        if (mListItem7BadgesStamp == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem7BadgesStamp == null, please check the list item type is correct");
            }
        } else {
            mListItem7BadgesStamp.setBadgeState(index, enable);
        }
    }

    /**
     * Set the text of the centered single line text.
     */
    public void set1LineCenteredText(int resId) {
        // Sets the centered text of ONE_TEXT rows from a resource.
        if (mListItem1LineCenteredText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem1LineCenteredText == null, please check the list item type is correct");
            }
        } else {
            mListItem1LineCenteredText.setText(resId);
        }
    }

    /**
     * Set the text of the centered single line text.
     */
    public void set1LineCenteredText(CharSequence text) {
        // Sets the centered text of ONE_TEXT rows from a character sequence.
        if (mListItem1LineCenteredText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem1LineCenteredText == null, please check the list item type is correct");
            }
        } else {
            mListItem1LineCenteredText.setText(text);
        }
    }

    /**
     * Style the centered single line text.
     */
    public void set1LineCenteredTextStyle(int resId) {
        // Applies a text style resource to the centered text.
        if (mListItem1LineCenteredText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem1LineCenteredText == null, please check the list item type is correct");
            }
        } else {
            mListItem1LineCenteredText.setTextStyle(resId);
        }
    }

    /**
     * Access the TextView(label name) of HtcListItemLabeledLayout.
     */
    public void setLabeledText(int resId) {
        // Sets the label of the labeled layout, present on both LABELED codes.
        if (mListItemLabeledLayout == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemLabeledLayout == null, please check the list item type is correct");
            }
        } else {
            mListItemLabeledLayout.setLabelText(resId);
        }
    }

    /**
     * Access the TextView(label name) of HtcListItemLabeledLayout.
     */
    public void setLabeledText(String text) {
        // String form of the label setter.
        if (mListItemLabeledLayout == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemLabeledLayout == null, please check the list item type is correct");
            }
        } else {
            mListItemLabeledLayout.setLabelText(text);
        }
    }

    /**
     * Set the text to be displayed & filtered by the AutoCompleteTextView.
     */
    public void setAutoCompleteText(int resId) {
        // Only LABELED_TEXT rows have the auto-complete field; LABELED_DROP_DOWN rows have a rim
        // button, so this is a no-op there.
        if (mAutoCompleteTextView == null) {
            if (DEBUG) {
                Log.w(TAG, "mAutoCompleteTextView == null, please check the list item type is correct");
            }
        } else {
            mAutoCompleteTextView.setText(resId);
        }
    }

    /**
     * Set the text to be displayed & filtered by the AutoCompleteTextView.
     */
    public void setAutoCompleteText(String text) {
        // String form of the auto-complete text setter.
        if (mAutoCompleteTextView == null) {
            if (DEBUG) {
                Log.w(TAG, "mAutoCompleteTextView == null, please check the list item type is correct");
            }
        } else {
            mAutoCompleteTextView.setText(text);
        }
    }

    /**
     * Sets a drawable as the icon of the right icon button.
     * 
     * @param resId the resource identifier of the drawable
     */
    public void setRightIconButton(int resId) {
        // Present on every code whose name contains ICONBUTTON.
        if (mListItemRightImage == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemRightImage == null, please check the list item type is correct");
            }
        } else {
            mListItemRightImage.setIconResource(resId);
        }
    }

    /**
     * Sets a drawable as the icon of the second right icon button.
     * 
     * @param resId the resource identifier of the drawable
     */
    public void setRightIconButton2(int resId) {
        // Only sets the icon; the button stays hidden until setRightIconButton2Enabled(true).
        if (mListItemRightImage2 == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemRightImage2 == null, please check the list item type is correct");
            }
        } else {
            mListItemRightImage2.setIconResource(resId);
        }
    }

    /**
     * Sets the count shown in the bubble and its upper bound.
     * 
     * @param num the count to show
     * @param upperBound the upper bound of the count
     */
    public void setBubbleCount(int num, int upperBound) {
        // The upper bound is set before the count, so both values reach the bubble in one call.
        // What the bubble shows for a count above the bound is decided by HtcListItemBubbleCount.
        if (mBubbleCount == null) {
            if (DEBUG) {
                Log.w(TAG, "mBubbleCount == null, please check the list item type is correct");
            }
        } else {
            mBubbleCount.setUpperBound(upperBound);
            mBubbleCount.setBubbleCount(num);
        }
    }

    /**
     * Each getter returns the raw field, which is null for types that did not create the
     * component, so callers must check. The DEBUG warning does not change the return value.
     */
    public HtcListItemQuickContactBadge getQuickContactBadge() {
        if (mListItemQuickContactBage == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemQuickContactBage == null, please check the list item type is correct");
            }
        }

        return mListItemQuickContactBage;
    }

    /**
     * Null unless the code is an IMAGE_* code or one of the two image automotive codes.
     */
    public HtcIconButton getLeftImage() {
        if (mHtcListItemImageLeft == null) {
            if (DEBUG) {
                Log.w(TAG, "mHtcListItemImageLeft == null, please check the list item type is correct");
            }
        }

        return mHtcListItemImageLeft;
    }

    /**
     * Null unless the code contains BUBBLECOUNT.
     */
    public HtcListItemBubbleCount getBubbleCount() {
        if (mBubbleCount == null) {
            if (DEBUG) {
                Log.w(TAG, "mBubbleCount == null, please check the list item type is correct");
            }
        }

        return mBubbleCount;
    }

    /**
     * Null except for the two GENERIC_1TEXT codes and IMAGE_1TEXT_AUTOMOTIVE.
     */
    public HtcListItemSingleText getSingleLineText() {
        if (mListItemSingleText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemSingleText == null, please check the list item type is correct");
            }
        }

        return mListItemSingleText;
    }

    /**
     * Null except for the three automotive two-line codes.
     */
    public HtcListItem2LineText get2LineTextAutomotive() {
        if (mListItem2LineTextAutomotive == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineTextAutomotive == null, please check the list item type is correct");
            }
        }
        return mListItem2LineTextAutomotive;
    }

    public HtcListItemTileImage getListItemTileImage() {
        if (mListItemTileImage == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineTextAutomotive == null, please check the list item type is correct");
            }
        }
        return mListItemTileImage;
    }

    /**
     * Null for the counted-text, single-text, centered, automotive and labeled codes.
     */
    public HtcListItem2LineTextIcon get2LineText() {
        if (mListItem2LineText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineText == null, please check the list item type is correct");
            }
        }
        return mListItem2LineText;
    }

    /**
     * Non-null only for the four counted-text codes.
     */
    public HtcListItem2LineTextCount get2LineTextCount() {
        if (mListItem2LineTextCount == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineTextCount == null, please check the list item type is correct");
            }
        }
        return mListItem2LineTextCount;
    }

    /**
     * Null unless the code's name contains 2STAMP.
     */
    public HtcListItem2LineStampIcon get2LineStamp() {
        if (mListItem2LineStamp == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem2LineStamp == null, please check the list item type is correct");
            }
        }
        return mListItem2LineStamp;
    }

    /**
     * For PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_CHECKBOX this returns a box that starts GONE; the
     * caller sets its visibility.
     */
    public HtcCheckBox getCheckBox() {
        if (mCheckBox == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemCheckBox == null, please check the list item type is correct");
            }
        }

        return mCheckBox;
    }

    /**
     * For PHOTO_2TEXT_2STAMP_IMAGEBUTTON_AND_DELETEBUTTON the returned button starts GONE.
     */
    public HtcDeleteButton getDeleteButton() {
        if (mDeleteButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemDeleteButton == null, please check the list item type is correct");
            }
        }

        return mDeleteButton;
    }
	
	/**
	 * Declared as HtcImageButton; the object is the HtcListItemRestImageButton created in init.
	 */
	public HtcImageButton getImageButton() {
        if (mListItemImageButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemImageButton == null, please check the list item type is correct");
            }
        }
        return mListItemImageButton;
    }

    /**
     * Null unless the code contains RADIOBUTTON.
     */
    public HtcRadioButton getRadioButton() {
        if (mListItemRadioButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemRadioButton == null, please check the list item type is correct");
            }
        }

        return mListItemRadioButton;
    }

    /**
     * Null unless the code contains INDICATORBUTTON.
     */
    public HtcIndicatorButton getIndicatorButton() {
        if (mIndicatorButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mIndicatorButton == null, please check the list item type is correct");
            }
        }

        return mIndicatorButton;
    }

    public ActionBarSearch getActionBarSearch() {
        if (actionBarSearch == null) {
            if (DEBUG) {
                Log.w(TAG, "actionBarSearch == null, please check the list item type is correct");
            }
        }

        return actionBarSearch;
    }

    /**
     * Non-null only for GENERIC_2TEXT_7BADGES_1STAMP.
     */
    public HtcListItem7Badges1LineBottomStamp get7BadgesAndStamp() {
        if (mListItem7BadgesStamp == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem7BadgesStamp == null, please check the list item type is correct");
            }
        }

        return mListItem7BadgesStamp;
    }

    /**
     * Non-null only for ONE_TEXT.
     */
    public HtcListItem1Text get1LineCenteredText() {
        if (mListItem1LineCenteredText == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItem1LineCenteredText == null, please check the list item type is correct");
            }
        }

        return mListItem1LineCenteredText;
    }

    /**
     * Non-null only for LABELED_DROP_DOWN.
     */
    public HtcRimButton getRimButton() {
        if (mRimButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mRimButton == null, please check the list item type is correct");
            }
        }

        return mRimButton;

    }

    /**
     * Non-null only for the three RIMIMAGEBUTTON codes.
     */
    public HtcRimImageButton getRimImageButton() {
        if (mRimImageButton == null) {
            if (DEBUG) {
                Log.w(TAG, "mRimImageButton == null, please check the list item type is correct");
            }
        }

        return mRimImageButton;

    }

    /**
     * Non-null for both LABELED codes.
     */
    public HtcListItemLabeledLayout getLabeledLayout() {
        if (mListItemLabeledLayout == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemLabeledLayout == null, please check the list item type is correct");
            }
        }

        return mListItemLabeledLayout;

    }

    public HtcEditText getHtcEditText() {
        if (mEditText == null) {
            if (DEBUG) {
                Log.w(TAG, "mEditText == null, please check the list item type is correct");
            }
        }

        return mEditText;
    }

    /**
     * Returns the ContactAutoCompleteTextView through its HtcAutoCompleteTextView supertype; it is
     * non-null only for LABELED_TEXT.
     */
    public HtcAutoCompleteTextView getHtcAutoCompleteTextView() {
        if (mAutoCompleteTextView == null) {
            if (DEBUG) {
                Log.w(TAG, "mAutoCompleteTextView == null, please check the list item type is correct");
            }
        }

        return mAutoCompleteTextView;
    }

    /**
     * Non-null for every ICONBUTTON code. After the divider setup runs, its padding and params are
     * the enlarged touch-area values.
     */
    public HtcIconButton getRightIconButton() {
        if (mListItemRightImage == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemRightImage == null, please check the list item type is correct");
            }
        }

        return mListItemRightImage;
    }

    /**
     * Non-null only for the four 2ICONBUTTON codes; the button starts hidden.
     */
    public HtcIconButton getRightIconButton2() {
        if (mListItemRightImage2 == null) {
            if (DEBUG) {
                Log.w(TAG, "mListItemRightImage2 == null, please check the list item type is correct");
            }
        }

        return mListItemRightImage2;
    }

    /**
     * Shows or hides the divider and second icon together, using GONE so no space is kept while
     * hidden. It acts only after setup2ndImageButton or its call-history variant has created both
     * views; on other types it does nothing and logs nothing.
     */
    public void setRightIconButton2Enabled(boolean enabled) {
        if (mListItemRightImage2 != null && mDividerForRightImage2 != null) {
            if (enabled) {
                mDividerForRightImage2.setVisibility(View.VISIBLE);
                mListItemRightImage2.setVisibility(View.VISIBLE);
            } else {
                mDividerForRightImage2.setVisibility(View.GONE);
                mListItemRightImage2.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Non-null only for the two COLORICON codes.
     */
    public HtcListItemColorIcon getColorIcon() {
        if (mHtcListItemColorIcon == null) {
            if (DEBUG) {
                Log.w(TAG, "mHtcListItemColorIcon == null, please check the list item type is correct");
            }
        }

        return mHtcListItemColorIcon;
    }

    @Override
    public boolean isChecked() {
        // Reports from the first control that exists: the check box, then the delete button, then
        // the radio button. It returns false when the type has none. No code creates more than one
        // of these three, so at most one is consulted, and a hidden check box still counts.
        if (mCheckBox != null) {
            return mCheckBox.isChecked();
        } else if (mDeleteButton != null) {
            return mDeleteButton.isChecked();
        } else if (mListItemRadioButton != null) {
            return mListItemRadioButton.isChecked();
        }
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        // Forwards the state to every check control that exists, but does nothing while
        // isClickedPopInfo is true. Since no code creates more than one of the three, at most one
        // control changes.
        if (!isClickedPopInfo) {
            if (mCheckBox != null) {
                mCheckBox.setChecked(checked);
            }
            if (mDeleteButton != null) {
                mDeleteButton.setChecked(checked);
            }
            if (mListItemRadioButton != null) {
                mListItemRadioButton.setChecked(checked);
            }
        }
    }

    @Override
    public void toggle() {
        // Flips the state through isChecked and setChecked, and is guarded by isClickedPopInfo as
        // well. Example: an unchecked PHOTO_2TEXT_CHECKBOX row becomes checked. A GENERIC_2TEXT
        // row has no control, so isChecked stays false and the toggle changes nothing.
        if (!isClickedPopInfo) {
            setChecked(!isChecked());
        }
    }
}
