/*
 * Base class for the app's fragments that links the fragment lifecycle to tab-change callbacks,
 * pauses sync while a fragment is in front, runs a delayed hook after resume, tracks dialogs and
 * builds a footer "more" menu. onCreate sets up the background worker, IME helpers, sync control
 * and a handler that holds the fragment only weakly. onResume and onPause call onTabChangedResume
 * and onTabChangedPause unless the parent is a BaseCarouselFragment. When the parent implements
 * HtcPagerFragmentAction and this fragment implements FragmentInitialInterface, footer buttons go
 * into a lazily created HtcFooter. The options menu captured in onCreateOptionsMenu feeds a popup
 * whose item clicks go back to onOptionsItemSelected.
 */
package com.htc.contacts.fragment.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.model.FragmentInitialInterface;
import com.htc.contacts.model.HtcPagerFragmentAction;
import com.htc.contacts.ui.widget.MoreMenuAdapter;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.IMEUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SyncControlWrapper;
import com.htc.contactslib.fragment.FragmentTabChangeCallBack;
import com.htc.contactslib.util.SyncUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.ListPopupBubbleWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements FragmentTabChangeCallBack {

	protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	protected static final boolean SECURITY_DEBUG = false;

	/**
	 * Menu.FIRST is 1, so this is 1 + 1100 + 256 = 1357.
	 */
	public static final int MENU_BASE = Menu.FIRST + 1100 + 256;

	/**
	 * Menu category scope.
	 */
	public static final int MENU_SCOPE = 100;

	private static final int MSG_DELAY_ON_RESUME = 5001;

	/**
	 * Delay in milliseconds before handleStuffAfterOnResume runs. It defaults to 0, which still
	 * posts the call to a later pass of the message loop.
	 */
	private int mHandleStuffOnResumeDelay;

	protected boolean mIsForegroundActivity = false;

	protected Context mAppContext;

	/**
	 * Weak references keep this list from holding dialogs alive. Every access synchronizes on the
	 * list itself.
	 */
	protected ArrayList<WeakReference<Dialog>> mManagedDialogWeakRefList = new ArrayList<WeakReference<Dialog>>();

	protected InputMethodManager mInputManager;

	protected IMEUtils mIMEUtils;
	
	/**
	 * Set only when action-bar hiding is supported and this is a FragmentInitialInterface, and
	 * cleared in onDestroyView. The more-menu popup is built from it.
	 */
	protected Menu mOptionMenus = null;

	private Handler mBaseHandler;

	private BackgroundWorkerHandler mBackgroundHandler = null;

	/**
	 * Obtained only when sync is disabled, so it stays null otherwise; resume and pause check for
	 * null.
	 */
	private SyncUtils.SyncControl mSyncControl;

	private ListPopupBubbleWindow mPopupBubble = null;

	/**
	 * Created once by getHtcFooter and reused for the fragment's lifetime.
	 */
	private HtcFooter mHtcFooter = null;  	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context outlives the activity, so holding it does not pin the activity.
		mAppContext = getActivity().getApplication();

		// The guard keeps a single worker if onCreate runs again on the same instance.
		if (mBackgroundHandler == null) {
			mBackgroundHandler = new BackgroundWorkerHandler(getActivity().getContentResolver());
		}

		mInputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mIMEUtils = new IMEUtils(getActivity(), mInputManager);

		if (!isSyncEnabled()) {
			mSyncControl = SyncControlWrapper.getSyncControl();
		}

		// onTabChangedResume posts through this handler, so it must exist before the first resume.
		mBaseHandler = new BaseHandler(this);
	}
	
    /**
     * Subclasses return true to get a footer; with false, getHtcFooter always returns null.
     */
    protected boolean isMenuFooterEnable(){
    	return false;  	  	
    }
        
    /**
     * The first non-null context creates the footer, and later calls return the cached one. Thumb
     * mode and background style are set only when the thumb-mode footer is supported, while the
     * divider is disabled on every creation. It returns null if no context has been given yet.
     */
    protected HtcFooter getHtcFooter(Context context){
    	if(!isMenuFooterEnable()){
    		return null;    		
    	}
    
        if(context!=null && mHtcFooter==null){                 
        	mHtcFooter = new HtcFooter(context);        
        	if (context!=null && mHtcFooter!=null && FeatureUtil.isSupportThumbModeFooter()) {
				Resources r = context.getResources();
				if (r != null) {
					Configuration c = r.getConfiguration();
					if (c != null) {
						// Any orientation other than landscape, including undefined, turns thumb
						// mode on here.
						if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
							mHtcFooter.enableThumbMode(false);
						} else {
							mHtcFooter.enableThumbMode(true);
						}
					}
				}
				mHtcFooter.setBackgroundStyleMode(9);
			}
        	 if (mHtcFooter != null) {
				 mHtcFooter.setDividerEnabled(false);
			 }
        }
        return mHtcFooter;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Fragment parent = getParentFragment();
		if (BaseMainActivity.class.isInstance(getActivity())
				&& HtcPagerFragmentAction.class.isInstance(parent) 
				&& FragmentInitialInterface.class.isInstance(this) 
				&& isActionBarHideIfSupport()) {
			View rootView = getView();
			// Turning off fitsSystemWindows stops the root view from padding itself for system
			// window insets.
			if (null != rootView && FeatureUtil.isSupportActionBarHide()) {
				rootView.setFitsSystemWindows(false);
			}
			((HtcPagerFragmentAction)parent).addFooterButtons(getActivity(), getHtcFooter(getActivity()), ((FragmentInitialInterface)this));			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Inside a BaseCarouselFragment, lifecycle resume does not trigger the tab callbacks.
		if (!isInCarouselFragment()) {
			onTabChangedResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isInCarouselFragment()) {
			onTabChangedPause();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only the foreground flag changes; sync state and the post-resume message are left alone.
		mIsForegroundActivity = !hidden;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cleanManagedDialog();
		// With the menu dropped, getMoreFooterButtonByMenu returns null until onCreateOptionsMenu
		// captures a menu again.
		mOptionMenus = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBaseHandler != null) {
			// Removes a pending post-resume message so the hook cannot fire after destroy;
			// BaseHandler also checks isAdded.
			mBaseHandler.removeMessages(MSG_DELAY_ON_RESUME);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (FeatureUtil.isSupportActionBarHide()) {
			if (FragmentInitialInterface.class.isInstance(this)) {
				mOptionMenus = menu;
			}
		}
	
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/*
	 * delay to handle stuffs right after onResume
	 */
	protected void setDelayForHandleStuffAfterOnResume(int delay) {
		// The delay is read when the message is posted, so a new value applies from the next
		// onTabChangedResume.
		mHandleStuffOnResumeDelay = delay;
	}

	/*
	 ***********************************************************************************************
	 * Methods for dialog
	 ***********************************************************************************************
	 */

	public void manageDialog(Dialog dialog) {
		if (dialog != null) {
			// A null dialog is ignored. Adding the same dialog twice stores two references, and
			// the second is skipped on cleanup because it is no longer showing.
			synchronized (mManagedDialogWeakRefList) {
				WeakReference<Dialog> ref = new WeakReference<Dialog>(dialog);
				mManagedDialogWeakRefList.add(ref);
			}
		}
	}

	public void cleanManagedDialog() {
		synchronized (mManagedDialogWeakRefList) {
			for (WeakReference<Dialog> ref : mManagedDialogWeakRefList) {
				Dialog dialog = ref.get();
				// References whose dialog was already collected return null and are skipped.
				// clear() then drops all entries.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			mManagedDialogWeakRefList.clear();
		}
	}

	/*
	 ***********************************************************************************************
	 * Query APIs
	 ***********************************************************************************************
	 */

	/*
	 * All app fragments should use this method to close the cursor to ensure that it is performed in
	 * background worker thread
	 */
	public void closeCursorInBackground(Cursor cursor) {
		// With a worker, closing is passed to it. Otherwise the cursor is closed right here on the
		// calling thread, skipping null or already-closed cursors.
		if (mBackgroundHandler != null) {
			mBackgroundHandler.closeCursor(cursor);
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/*
	 ***********************************************************************************************
	 * Utilities
	 ***********************************************************************************************
	 */

	protected boolean isSyncEnabled() {
		return FeatureUtil.isSyncEnabled();
	}

	protected Intent obtainDefaultPeopleSearchIntent() {
		Intent intent = new Intent("com.htc.contacts.ACTION_PEOPLE_SEARCH");
		// SINGLE_TOP with CLEAR_TOP reuses an existing search activity in the task and removes the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/*
	 * All app fragments should use this method to get the handler that hosts the background worker
	 * message queue
	 */
	protected Handler getBackgroundHandler() {
		// Valid only after onCreate; before that mBackgroundHandler is null and this throws
		// NullPointerException.
		return mBackgroundHandler.getWorkerHandler();
	}

	protected Intent getIntent() {
		if (getActivity() != null && getActivity().getIntent() != null) {
			return getActivity().getIntent();
		}
		// A detached fragment gets an empty Intent instead of null, so callers need no null check.
		return new Intent();
	}

	public void finishSelf() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/*
	 ***********************************************************************************************
	 * Life cycle methods
	 ***********************************************************************************************
	 */

	@Override
	public void onTabChangedResume() {
		setHasOptionsMenu(true);
		mIsForegroundActivity = true;
		if (!isSyncEnabled()) {
			if (mSyncControl != null) {
				// These three authorities are cancelled while the fragment is in front;
				// onTabChangedPause undoes this.
				mSyncControl.setCancel("com.android.contacts", true);
				mSyncControl.setCancel("gmail-ls", true);
				mSyncControl.setCancel("calendar", true);
			}
			ContactsUtils.pauseEASSync(getActivity());
		}

		// The hook runs after onResume returns even with a zero delay, because it goes through the
		// message queue.
		mBaseHandler.sendEmptyMessageDelayed(MSG_DELAY_ON_RESUME, mHandleStuffOnResumeDelay);
		Fragment parent = getParentFragment();
		// The parent pager resets the footer on every resume so it shows this fragment's buttons.
		if (FeatureUtil.isSupportActionBarHide() && FragmentInitialInterface.class.isInstance(this) && HtcPagerFragmentAction.class.isInstance(parent)) {
			((HtcPagerFragmentAction)parent).reSetFooter(getActivity(), getHtcFooter(getActivity()));
		}
		
	}

	@Override
	public void onTabChangedPause() {
		mIsForegroundActivity = false;
		if (!isSyncEnabled()) {
			if (mSyncControl != null) {
				mSyncControl.removeAutoCancel();
				// Lifts the auto-cancel first, then starts any sync that was held back while
				// cancelled.
				mSyncControl.startPendingSync();
			}
			ContactsUtils.resumeEASSync(getActivity());
		}
		// Dismissed without animation so the popup does not linger over the next tab.
		if(mPopupBubble!=null)mPopupBubble.dismissWithoutAnimation();			
	}

	protected void handleStuffAfterOnResume() {
		// Override to do stuffs here after super.onResume()
	}

	/*
	 ***********************************************************************************************
	 * Handler
	 ***********************************************************************************************
	 */

	private static class BaseHandler extends Handler {
		WeakReference<BaseFragment> mBaseFragment;

		public BaseHandler(BaseFragment base) {
			mBaseFragment = new WeakReference<BaseFragment>(base);
		}

		@Override
		public void handleMessage(Message msg) {
			final BaseFragment BaseFragment = mBaseFragment.get();
			// A fragment that was collected or is no longer added skips the hook.
			if (BaseFragment != null && BaseFragment.isAdded()) {
				switch (msg.what) {
				case MSG_DELAY_ON_RESUME:
					BaseFragment.handleStuffAfterOnResume();
					break;
				default:
					break;
				}
			}
		}

	}
	
	private boolean isInCarouselFragment(){
		boolean bIsInCarouselFragment = false;
		
		Fragment parent = getParentFragment();
		if(parent != null && parent instanceof BaseCarouselFragment){
			bIsInCarouselFragment = true;
		}
		return bIsInCarouselFragment;		
	}
	
	/**
	 * One listener shows the popup when the more button is clicked and forwards popup row clicks
	 * as menu selections.
	 */
	private static class onPopupBubbleWindowListener implements AdapterView.OnItemClickListener,View.OnClickListener {
		
		WeakReference<BaseFragment> mTarget = null;
		
		public onPopupBubbleWindowListener(BaseFragment target){
			if (target != null) {
				mTarget = new WeakReference<BaseFragment>(target);
			}							
		}
		
		@Override
		public void onClick(View v) {
			if (mTarget != null) {
				BaseFragment actTarget = mTarget.get();
				// The popup is shown only if it is not already showing, anchored to the clicked
				// button.
				if (actTarget != null && actTarget.mPopupBubble != null && !actTarget.mPopupBubble.isShowing()) {
					actTarget.mPopupBubble.setAnchorView(v);
					actTarget.mPopupBubble.show();
				}
			}			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (mTarget != null) {
				BaseFragment actTarget = mTarget.get();
				if (actTarget.mOptionMenus != null) {
					MoreMenuAdapter adapter = null;
					if (MoreMenuAdapter.class.isInstance(parent.getAdapter())) {
						adapter = (MoreMenuAdapter) parent.getAdapter();
					}
					if (actTarget != null && adapter != null) {
						// The row id is looked up as an item id in the captured menu. This
						// fragment handles the item first, and the parent fragment gets it only if
						// that returns false.
						MenuItem item = actTarget.mOptionMenus.findItem((int) id);
						if (item != null) {
							boolean bHandled = actTarget.onOptionsItemSelected(item);
							if (!bHandled) {
								Fragment parent_ = actTarget.getParentFragment();
								parent_.onOptionsItemSelected(item);
							}
						}

						// The popup closes after any row click from a MoreMenuAdapter, even if no
						// menu item matched.
						if (actTarget.mPopupBubble != null) {
							actTarget.mPopupBubble.dismiss();
						}
					}
				}
			}
		}
	};

	protected HtcFooterButton getMoreFooterButtonByMenu(Context context) {
		HtcFooterButton moreButton = null;
		// Returns null without a context or with no captured menu or an empty one. Each call
		// builds a new popup and replaces mPopupBubble.
		if (context != null && mOptionMenus != null && mOptionMenus.size() > 0) {
			moreButton = new HtcFooterButton(context);
			moreButton.setText(R.string.htccontacts_footer_menu);
			moreButton.setImageResource(ResourcesUtils.ButtonIcon.getFooterButtonMenuIcon());
			MoreMenuAdapter adapter = new MoreMenuAdapter(getActivity(), mOptionMenus);
			mPopupBubble = new ListPopupBubbleWindow(getActivity());

			// listener
			onPopupBubbleWindowListener popupbubblelistener = new onPopupBubbleWindowListener(BaseFragment.this);
			mPopupBubble.setOnItemClickListener(popupbubblelistener);
			mPopupBubble.setAdapter(adapter);
			mPopupBubble.setFocusable(true);
			mPopupBubble.setOutsideTouchable(false);
			moreButton.setOnClickListener(popupbubblelistener);
		}

		return moreButton;
	}

	protected void setMoreButtonsToFooter() {
		// Footer more-buttons are added only while action-bar hiding is active for this activity.
		if (isActionBarHideIfSupport()) {
			Fragment parent = getParentFragment();
			if (HtcPagerFragmentAction.class.isInstance(parent) && FragmentInitialInterface.class.isInstance(this)) {
				((HtcPagerFragmentAction) parent).addMoreButtonsToFooter(getActivity(), getHtcFooter(getActivity()),
						(FragmentInitialInterface) this);
			}
		}
	}

	public boolean isActionBarHideIfSupport() {
		// True only when the host is a BaseMainActivity, the feature is supported and the activity
		// reports it.
		if (BaseMainActivity.class.isInstance(getActivity()) && FeatureUtil.isSupportActionBarHide()) {
			return ((BaseMainActivity) getActivity()).isActionBarHideIfSupport();
		}
		return false;
	}

	/**
	 * Returns null unless the parent is a pager that can supply the tab's text view.
	 */
	public TextView getTabBarTextView(int TabId) {
		Fragment parent = getParentFragment();
		if (HtcPagerFragmentAction.class.isInstance(parent)) {
			return ((HtcPagerFragmentAction) parent).getTabBarTextView(TabId);
		}
		return null;
	}

	protected void reSetTabTitleByTag(String tag, String title) {
		Fragment parent = getParentFragment();
		// No-op unless the parent is a pager.
		if (HtcPagerFragmentAction.class.isInstance(parent)) {
			((HtcPagerFragmentAction) parent).reSetTabTitleByTag(tag, title);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mPopupBubble != null) {
			// The popup is dismissed so it does not stay anchored at a position from the old
			// orientation, and its expand direction switches by orientation.
			if (mPopupBubble.isShowing()) {
				mPopupBubble.dismiss();
			}
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mPopupBubble.setExpandDirection(3);
			} else {
				mPopupBubble.setExpandDirection(0);
			}								
		}
		// Also updates the footer, which may create it if it did not exist yet.
		switchFooterBarPadding(getActivity(), newConfig.orientation);
	}

	protected abstract ActionBarExt getActionBarExt();
	
    protected boolean isActionBarShow(){
    	boolean bIsActionBarShow = false;
    	Activity act = getActivity();
    	// Returns false when detached or when the activity has no action bar.
    	if(act != null){
    		ActionBar actionBar = act.getActionBar();
    		if(actionBar != null){
    			bIsActionBarShow = actionBar.isShowing();
    		}    		
    	}
    	return bIsActionBarShow;
    }
    
    protected void switchFooterBarPadding(Context context, int orientation) {
		if (FeatureUtil.isSupportThumbModeFooter()) {
			HtcFooter footer = getHtcFooter(context);
			if (null != footer) {
				// Unlike creation in getHtcFooter, only exact portrait turns thumb mode on here,
				// so undefined orientation turns it off.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					footer.enableThumbMode(true);
				} else {
					footer.enableThumbMode(false);
				}
				footer.setBackgroundStyleMode(9);
			}
		}
	}

}
