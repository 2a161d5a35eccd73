/*
 * Builds a block-message activity's root view from declarative composers: a RelativeLayout,
 * inflated or supplied, whose overlap frame receives an optional footer and either a block list or
 * a caller view. Both constructors run initialLayout first, because it creates the action bar
 * container and footer that composeHeaderBar and composeFooter then fill. Those two methods turn
 * BarMemberBase descriptors into widgets through createHeaderMemberView, and each descriptor keeps
 * its widget as mView. Every produced view and composer is recorded in one LayoutController, which
 * the static createSimpleTextHeaderActivityLayout returns to callers that want one title and two
 * footer buttons.
 */
package com.htc.contacts.blacklist.message;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.htc.contacts.ui.MyFrameLayout;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;

public class BlockMessageCommonActivityLayout {
    private static ViewGroup.LayoutParams LP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LayoutController mLayoutController;
    private RelativeLayout mActivityLayout;

    /**
     * Inflates the default root layout, since mActivityLayout is still null when initialLayout
     * checks it.
     */
    public BlockMessageCommonActivityLayout(Context ActivityContext, LayoutInflater ActivityInflater, HeaderBarComposer HeaderLayout, FooterComposer FooterLayout, View contentView)
    {
        this.mLayoutController = new LayoutController();
        this.mActivityLayout = null;
        initialLayout(ActivityContext, ActivityInflater, HeaderLayout, FooterLayout, contentView);
        composeHeaderBar(ActivityContext, HeaderLayout);
        composeFooter(ActivityContext, FooterLayout);
    }

    /**
     * Uses the caller's RelativeLayout as root instead of inflating one. It must contain the
     * overlapLayout view, or nothing is built beyond recording the root; a null argument falls
     * back to the default layout.
     */
    public BlockMessageCommonActivityLayout(Context ActivityContext, LayoutInflater ActivityInflater, HeaderBarComposer HeaderLayout, FooterComposer FooterLayout, View contentView, RelativeLayout Activitylayout)
    {
      this.mLayoutController = new LayoutController();
      this.mActivityLayout = null;
      this.mActivityLayout = Activitylayout;
      initialLayout(ActivityContext, ActivityInflater, HeaderLayout, FooterLayout, contentView);
      composeHeaderBar(ActivityContext, HeaderLayout);
      composeFooter(ActivityContext, FooterLayout);
    }

    /**
     * Picks the widget by the descriptor's type tag and lets the descriptor set its text and keep
     * the widget. The casts rely on each subclass constructor setting a matching tag. IMAGE, TEXT
     * and other unhandled tags give null, and every caller skips null.
     */
    private Object createHeaderMemberView(Context ctx, BarMemberBase MemberBase)
    {
        View view = null;
        switch (MemberBase.getType()) {
        case ACTION_BAR_SEARCH:
             ActionBarSearch searchbar =  new ActionBarSearch(ctx);
             ((ActBarSearch)MemberBase).setAttr(searchbar);
             view = searchbar;
        break;
        case ACTION_BAR_TEXT:
            ActionBarText textbar = new ActionBarText(ctx);
            ((ActBarText)MemberBase).setBarText(textbar);
            view = textbar;
        break;
        case BUTTON:
            view = new Button(ctx);
            ((BarButton)MemberBase).setButtonText((Button)view);
            setButtonAttr(ctx, (Button)view);
        break;
        case FOOTER_BUTTON:
            view = new HtcFooterButton(ctx);
            ((FootButton)MemberBase).setButtonText((HtcFooterButton)view);
        break;
        default:
        break;
        }
        return view;

    }

    /**
     * Width wraps the content and height matches the parent.
     */
    private void setButtonAttr(Context ctx, Button btn) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btn.setLayoutParams(lp);
        btn.setTextAppearance(ctx, R.style.button_primary_m);
    }

    /**
     * Fills the left, center and right slots of the action bar container in array order. Members
     * are placed only for ACTION_BAR and ACTION_BAR_NO_OVERLAY, the heights for which
     * initialLayout set mActionBarContainer. Only ActionBarText and ActionBarSearch widgets are
     * added, so a Button made here is not placed in the bar.
     */
    private void composeHeaderBar(Context ctx, HeaderBarComposer HeaderLayout)
    {
        if (HeaderLayout != null) {
            if (HeaderLayout.mLeft != null) {
                for (int i= 0; i < HeaderLayout.mLeft.length; i++) {
                    Object obj = createHeaderMemberView(ctx, HeaderLayout.mLeft[i]);
                    if (obj != null) {
                        if (HeaderLayout.mHight == HeaderHeight.ACTION_BAR
                                || HeaderLayout.mHight == HeaderHeight.ACTION_BAR_NO_OVERLAY) {
                            if (obj instanceof ActionBarText) {
                                this.mLayoutController.mActionBarContainer.addLeftView((ActionBarText)obj);
                            } else if (obj instanceof ActionBarSearch) {
                                this.mLayoutController.mActionBarContainer.addLeftView((ActionBarSearch)obj);
                            }
                        }
                    }
                }
            }

            if (HeaderLayout.mCenter != null) {
                for (int i=0; i < HeaderLayout.mCenter.length; i++) {
                    Object obj = createHeaderMemberView(ctx, HeaderLayout.mCenter[i]);
                    if (obj != null) {
                        if (HeaderLayout.mHight == HeaderHeight.ACTION_BAR
                                || HeaderLayout.mHight == HeaderHeight.ACTION_BAR_NO_OVERLAY) {
                            if (obj instanceof ActionBarText) {
                                this.mLayoutController.mActionBarContainer.addCenterView((ActionBarText)obj);
                            } else if (obj instanceof ActionBarSearch) {
                                this.mLayoutController.mActionBarContainer.addCenterView((ActionBarSearch)obj);
                            }
                        }
                    }

                }
            }

            if (HeaderLayout.mRight != null) {
                for (int i = 0; i < HeaderLayout.mRight.length; i++) {
                    Object obj = createHeaderMemberView(ctx, HeaderLayout.mRight[i]);
                    if (obj != null) {
                        if (HeaderLayout.mHight == HeaderHeight.ACTION_BAR
                                || HeaderLayout.mHight == HeaderHeight.ACTION_BAR_NO_OVERLAY) {
                            if (obj instanceof ActionBarText) {
                                this.mLayoutController.mActionBarContainer.addRightView((ActionBarText)obj);
                            } else if (obj instanceof ActionBarSearch) {
                                this.mLayoutController.mActionBarContainer.addRightView((ActionBarSearch)obj);
                            }
                        }
                    }


                }
            }
        }

    }

    /**
     * Appends the footer widgets in mChild order to the HtcButtonFrameLayout that initialLayout
     * created when mChild was non-null.
     */
    private void composeFooter(Context ctx, FooterComposer FooterLayout)
    {
        if ((FooterLayout != null) && (FooterLayout.mChild != null)) {
            for (int i=0; i < FooterLayout.mChild.length; i++) {
                Object obj = createHeaderMemberView(ctx, FooterLayout.mChild[i]);
                if (obj != null)
                    this.mLayoutController.mFooter.addView((View)obj);
            }
        }
    }

    /**
     * Builds into the overlapLayout frame of the root. If that frame is missing, only mContentView
     * is set, and the controller keeps a null list, null footer and null composers.
     */
    private void initialLayout(Context ctx, LayoutInflater inflater, HeaderBarComposer HeaderLayout, FooterComposer FooterLayout, View userView)
    {
        if (inflater == null) {
            inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (this.mActivityLayout == null) {
            this.mActivityLayout = (RelativeLayout)LayoutInflater.from(ctx).inflate(R.layout.specific_common_htclaplayoutactivity_layout, null, false);
        }

        if (this.mActivityLayout != null) {
            this.mLayoutController.mContentView = this.mActivityLayout;
            MyFrameLayout Laplayout = (MyFrameLayout)this.mActivityLayout.findViewById(R.id.overlapLayout);
            if (Laplayout != null) {
                if (HeaderLayout != null) {
                    // Only the two action-bar heights set up the window action bar, and they
                    // differ only in whether the overlay feature is requested. Short, middle, tall
                    // and no-header leave mActionBarExt and mActionBarContainer null.
                    switch (HeaderLayout.mHight) {
                    default:
                        break;
                    case ACTION_BAR:
                        this.mLayoutController.mActionBarExt = setupHtcActionBar(ctx, true);
                        this.mLayoutController.mActionBarContainer = this.mLayoutController.mActionBarExt.getCustomContainer();
                        break;
                    case ACTION_BAR_NO_OVERLAY:
                        this.mLayoutController.mActionBarExt = setupHtcActionBar(ctx, false);
                        this.mLayoutController.mActionBarContainer = this.mLayoutController.mActionBarExt.getCustomContainer();
                    }
                    // For short, middle or tall headers the frame receives whatever ViewGroup the
                    // controller holds in mHeaderBar.
                    if ((HeaderLayout != null) && (HeaderLayout.mHight != HeaderHeight.NO_HEADER)
                         && (HeaderLayout.mHight != HeaderHeight.ACTION_BAR )
                         && (HeaderLayout.mHight != HeaderHeight.ACTION_BAR_NO_OVERLAY)) {
                      Laplayout.addView(this.mLayoutController.mHeaderBar);
                    }
                }

                if (FooterLayout != null) {
                    if (FooterLayout.mChild != null) {
                        this.mLayoutController.mFooter = new HtcButtonFrameLayout(ctx);
                    }
                    Laplayout.addView(this.mLayoutController.mFooter);
                }

                // With no caller view, a block list is inflated using the frame only for layout
                // params, then inserted at index 0 so it precedes the footer in child order.
                // getListView is non-null only in this branch, and getUserView only in the other.
                if(userView == null){
                    HtcListView listview = (HtcListView)inflater.inflate(R.layout.specific_block_list_view, Laplayout, false);

                    Laplayout.addView(listview, 0);
                    this.mLayoutController.mListView = listview;
                }else{
                    Laplayout.addView(userView, 0);
                    this.mLayoutController.mUserView = userView;
                }

                // Kept so later code can read the composers back through the controller getters.
                this.mLayoutController.mHeaderBarComposer = HeaderLayout;
                this.mLayoutController.mFooterComposer = FooterLayout;
            }
        }
    }

    /**
     * Requires ctx to be an Activity. Window features must be requested before the activity sets
     * its content view, so this must run before the built layout is installed. The back-up button
     * finishes the activity.
     */
    private ActionBarExt setupHtcActionBar(final Context ctx, boolean bOverlayTitle) {
        if (bOverlayTitle)
            ((Activity)ctx).requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        ActionBar ac = ((Activity)ctx).getActionBar();
        ActionBarExt actionBarExt = new ActionBarExt(((Activity)ctx).getWindow(), ac);
        // Switches the bar background by orientation only when resources and configuration are
        // available.
        if(ctx.getResources()!=null && ctx.getResources().getConfiguration()!=null){
            ResourcesUtils.switchActionBarBackground(actionBarExt, ctx.getResources().getConfiguration().orientation, ctx);
        }
        ActionBarContainer actionBarContainer = actionBarExt.getCustomContainer();
        actionBarContainer.setBackUpEnabled(true);
        actionBarContainer
            .setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) ctx).finish();
                }
            });
        return actionBarExt;
    }

    public View getActivityContentView()
    {
        return this.mActivityLayout;
    }

    public LayoutController getController() {
        return this.mLayoutController;
    }

    public HtcListView getListView() {
        return this.mLayoutController.mListView;
    }

    public View getUserView() {
        return this.mLayoutController.mUserView;
    }

    public static class ActBarSearch extends BarMemberBase
    {
        public ActBarSearch()
        {
            this.mType = HeaderMemberType.ACTION_BAR_SEARCH;
        }

        public void setAttr(ActionBarSearch view)
        {
            if (view != null) this.mView = view;
        }
    }

    public static class ActBarText extends BarMemberBase
    {
        /**
         * -1 means no title, and setBarText then leaves the widget's text as it is.
         */
        protected int mTitleResID = -1;

        public ActBarText(int titleResID) {
            this.mType = HeaderMemberType.ACTION_BAR_TEXT;
            this.mTitleResID = titleResID;
        }

        public void setBarText(ActionBarText view) {
            if (view != null) {
                this.mView = view;
                if (this.mTitleResID != -1) view.setPrimaryText(this.mTitleResID);
            }
        }
    }

    public static class FootButton extends BarMemberBase
    {
        /**
         * Any negative id skips setText, not only the -1 default.
         */
        private int mTextResID = -1;

        public FootButton(int textID) {
            this.mType = HeaderMemberType.FOOTER_BUTTON;
            this.mTextResID = textID;
        }

        public void setButtonText(HtcFooterButton btn)
        {
            if (btn != null) {
                this.mView = btn;
                if (this.mTextResID >= 0) btn.setText(this.mTextResID);
            }
        }
    }

    public static class BarButton extends BarMemberBase
    {
        private int mTextResID = -1;

        public BarButton(int textID) {
            this.mType = HeaderMemberType.BUTTON;
            this.mTextResID = textID;
        }

        public void setButtonText(Button btn) {
            if (btn != null) {
                this.mView = btn;
                if (this.mTextResID >= 0) btn.setText(this.mTextResID);
            }
        }
    }

    /**
     * Holds image and label ids, but createHeaderMemberView has no IMAGE case, so this descriptor
     * yields no view.
     */
    public static class BarImage extends BarMemberBase
    {
        private BarImageType mImgType;
        private int mImageResID;
        private int mLabelResID;

        public BarImage(BarImageType imgType, int ImageID, int LabelID)
        {
            this.mType = HeaderMemberType.IMAGE;
            this.mImgType = imgType;
            this.mImageResID = ImageID;
            this.mLabelResID = LabelID;
        }
    }

    /**
     * mView stays null until the layout creates the widget for this descriptor.
     */
    public static class BarMemberBase
    {
      View mView = null;
      BlockMessageCommonActivityLayout.HeaderMemberType mType;

      public BlockMessageCommonActivityLayout.HeaderMemberType getType()
      {
        return this.mType;
      }

      public View getView() {
        return this.mView;
      }
    }

    public static enum BarImageType
    {
      LABEL, BUTTON, FRAME, QUICK_CONTACT;
    }

    static enum HeaderMemberType
    {
      TEXT, IMAGE, INPUT_FIELD, DROP_DOWN, FOOTER_BUTTON, BUTTON, ACTION_BAR_TEXT, ACTION_BAR_SEARCH;
    }

    public static enum HeaderHeight
    {
      HEADER_SHORT, HEADER_MIDDLE, HEADER_TALL, NO_HEADER, ACTION_BAR, ACTION_BAR_NO_OVERLAY;
    }

    /**
     * Shared holder written by initialLayout and the compose methods. Its public fields may be
     * null, depending on the header height, whether a footer was given and whether a user view was
     * supplied.
     */
    public static class LayoutController
    {
        private View mContentView = null;

        public ActionBarExt mActionBarExt = null;
        public ActionBarContainer mActionBarContainer = null;

        private BlockMessageCommonActivityLayout.HeaderBarComposer mHeaderBarComposer = null;
        private BlockMessageCommonActivityLayout.FooterComposer mFooterComposer = null;
        public ViewGroup mHeaderBar = null;
        public HtcListView mListView = null;
        public ViewGroup mFooter = null;
        public View mUserView = null;

        public View getActivityContentView() { return this.mContentView; }

        public BlockMessageCommonActivityLayout.HeaderBarComposer getHeaderBarComposer()
        {
          return this.mHeaderBarComposer;
        }

        public BlockMessageCommonActivityLayout.FooterComposer getFooterComposer()
        {
          return this.mFooterComposer;
        }
        public ActionBarExt getActionBarExt(){
            return mActionBarExt;
        }
        public ActionBarContainer getActionBarConntainer(){
            return mActionBarContainer;
        }
    }

    /**
     * Inherits the header slots and height, but only mChild is read when building a footer.
     */
    public static class FooterComposer extends BlockMessageCommonActivityLayout.HeaderBarComposer
    {
      public BlockMessageCommonActivityLayout.BarMemberBase[] mChild = null;
    }

    public static class HeaderBarComposer
    {
      /**
       * Defaults to HEADER_MIDDLE, under which no action bar is set up and no header members are
       * placed.
       */
      public BlockMessageCommonActivityLayout.HeaderHeight mHight = BlockMessageCommonActivityLayout.HeaderHeight.HEADER_MIDDLE;
      public BlockMessageCommonActivityLayout.BarMemberBase[] mLeft = null;
      public BlockMessageCommonActivityLayout.BarMemberBase[] mCenter = null;
      public BlockMessageCommonActivityLayout.BarMemberBase[] mRight = null;
    }
    public static LayoutController createSimpleTextHeaderActivityLayout(Context ctx, LayoutInflater inflater, HeaderHeight hight, int txtRid1, int txtRid2,
            boolean overlay) {
        return createSimpleTextHeaderActivityLayout(ctx, inflater, hight, txtRid1, txtRid2, overlay, null, null);
    }

    /**
     * Builds a center title from txtRid1 for action-bar heights only; any other height gives a
     * null header composer. buttonLabeRids must hold at least two ids: for {a, b, c} the footer
     * gets buttons a and b, while a one-element array throws ArrayIndexOutOfBoundsException.
     */
    public static LayoutController createSimpleTextHeaderActivityLayout(Context ctx, LayoutInflater inflater, HeaderHeight hight, int txtRid1, int txtRid2,
            boolean overlay, int[] buttonLabeRids, View usrView) {
        HeaderBarComposer headerComposer = null;
        FooterComposer footerComposer = null;
        BlockMessageCommonActivityLayout mLayoutComposer;
        if (hight != HeaderHeight.NO_HEADER) {
            if ((hight == BlockMessageCommonActivityLayout.HeaderHeight.ACTION_BAR)
                    || (hight == BlockMessageCommonActivityLayout.HeaderHeight.ACTION_BAR_NO_OVERLAY)) {
                ActBarText[] Center;
                headerComposer = new HeaderBarComposer();
                // Set action bar title; only the first text resource is used
                Center = new ActBarText[]{new ActBarText(txtRid1)};
                headerComposer.mCenter = Center;
                headerComposer.mHight = hight;
            }
        }
        if(buttonLabeRids != null){
            BarMemberBase[] Footer = new BarMemberBase[]{
                                                    new FootButton(buttonLabeRids[0]),
                                                    new FootButton(buttonLabeRids[1])
                                                };
            footerComposer = new FooterComposer();
            footerComposer.mChild = Footer;
        }
        mLayoutComposer = new BlockMessageCommonActivityLayout(ctx, inflater, headerComposer, footerComposer , usrView);
        return mLayoutComposer != null ? mLayoutComposer.getController():null;
    }


}
