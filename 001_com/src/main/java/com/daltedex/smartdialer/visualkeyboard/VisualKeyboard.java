/*
 * Builds and drives a full-screen keypad overlay for a phone menu: a 4-by-3 grid of keys 1–9, *, 0
 * and #, a head with the name and a prompt, and a tail that calls the number directly. Key labels
 * and enabled states come from a VisualKeyboardConfigCursor, which holds the current menu
 * position. showSubMenu, backToPrevious and backToMainMenu move that cursor and then re-run
 * bindView. Each submenu key entered is pushed onto a stack, and getInstruction turns the stack
 * into a comma-separated dial string. Listeners must be set before the first getView, because that
 * call wires them into the views; the home-key receiver registered in the constructor is
 * unregistered in dismiss.
 */
package com.daltedex.smartdialer.visualkeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.smartdialer.utils.debug.TLog;

import java.util.HashMap;
import java.util.Stack;

public class VisualKeyboard {

	/**
	 * Caches one key's main label, its description label and its root view. They are stored in
	 * mKeyLayoutMap under the key's text, so bindView can restyle keys without view lookups.
	 */
	private class ViewItemHolder {
		TextView keyMain;
		TextView keyAlt;
		View keyView;
	}

	/**
	 * Static, so every new VisualKeyboard overwrites it from string resources and all instances
	 * share the latest value.
	 */
	public static String BACK_TO_MAIN_MENU;

	public static String BACK_TO_PREVIOUS;

	/**
	 * Pushed as the first instruction when the intro flag is set, both in the constructor and
	 * after backToMainMenu resets the stack.
	 */
	private static final char SKIP_INTRO_KEY = '1';

	public static final String TAG = "VisualKeyboard";

	/**
	 * The order matches the grid walk in prepareContentView, row by row with three keys each, so
	 * index n = row*3 + column. For example, row 2, column 1 gives n=7, which is "8".
	 */
	private static final String[] MAIN_TEXT = { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "*", "0", "#" };

	private boolean mIsShowing;

	private View[] mKeyboardButtons = new View[MAIN_TEXT.length];

	private HashMap<String, ViewItemHolder> mKeyLayoutMap = new HashMap<String, ViewItemHolder>();

	private View mDirectlyCallButton;

	private TextView mPromptTextView;

	private Context mCtx;

	private View mRootView;

	private String mNumber;

	private String mName;

	private VisualKeyboardUtil.VisualKeyboardConfigCursor mConfigCursor;

	private boolean mIntroFlag;

	/**
	 * The bottom of the stack is the first dial step and the top is the most recent submenu key.
	 */
	private Stack<Character> mInstructionSequence = new Stack<Character>();

	private View.OnClickListener mKeyClickListener;

	private View.OnLongClickListener mKeyLongClickListener;

	/**
	 * Set true by showSubMenu; neither back method in this class clears it.
	 */
	public boolean hasEnteredSubmenu;

	private PopupWindow mKeyDetailPopup;

	private View mKeyDetailContainer;

	private TextView mKeyDetailTextView;

	private View.OnClickListener mDirectlyCallListener;

	private int mDetailArrowDrawableWidth;

	private String mNormalizedNumber;

	private View.OnClickListener mDiscountClickListener;

	/**
	 * Shows the key's description popup unless one is already up. Returning true consumes the long
	 * press, so no click is delivered for it.
	 */
	private View.OnLongClickListener mKeyLongClickListenerImp = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			String tag = (String) v.getTag();
			if (!isShowingPopup) {
				showKeyDetail(tag, v);
			}
			return true;
		}
	};

	/**
	 * True from showKeyDetail until the touch listener sees the finger lift.
	 */
	private boolean isShowingPopup;

	private View.OnTouchListener mKeyTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The popup is closed when the finger is lifted. Returning false lets the normal click
			// and long-click handling still run.
			if (isShowingPopup && event.getAction() == MotionEvent.ACTION_UP) {
				mKeyDetailPopup.dismiss();
				isShowingPopup = false;
			}
			return false;
		}
	};

	// dismisses the keyboard when the home key closes the system dialogs
	private BroadcastReceiver mHomeKeyListener = new BroadcastReceiver() {
		// Extra name and value that the system puts on ACTION_CLOSE_SYSTEM_DIALOGS when the home
		// key caused it.
		final String SYSTEM_DIALOG_REASON_KEY = "reason";

		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					TLog.i(TAG, "home key pressed!");
					if (mIsShowing) {
						dismiss();
					}
				}
			}
		}
	};

	private WindowManagerLayout mWindowManagerLayout;

	private WindowManager mWindowManager;

	/**
	 * Registers the home-key receiver at once. dismiss unregisters it only while mIsShowing is
	 * true.
	 */
	public VisualKeyboard(Context ctx, String number, String name,
			VisualKeyboardUtil.VisualKeyboardConfigCursor cursor, boolean introFlag) {
		super();
		this.mCtx = ctx;
		this.mNumber = number;
		this.mName = name;
		this.mConfigCursor = cursor;
		this.mIntroFlag = introFlag;
		if (mIntroFlag) {
			mInstructionSequence.push(SKIP_INTRO_KEY);
		}
		
		// Strings and ids are looked up by name with getIdentifier in the context's package.
		BACK_TO_PREVIOUS = mCtx.getString(
				mCtx.getResources().getIdentifier(
				"daltedex_visual_keyboard_back_to_previous", "string",
				mCtx.getPackageName()));
		BACK_TO_MAIN_MENU = mCtx.getString(
				mCtx.getResources().getIdentifier(
				"daltedex_visual_keyboard_back_to_main_menu", "string",
				mCtx.getPackageName()));

		mWindowManager = (WindowManager) mCtx
				.getSystemService(Context.WINDOW_SERVICE);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mCtx.registerReceiver(mHomeKeyListener, filter);
	}

	/**
	 * The prompt switches to the advanced text outside the main menu. Outside the main menu, "*"
	 * is forced enabled and labelled as back-to-previous whatever the config says; every other key
	 * is enabled only if the cursor allows it.
	 */
	private void bindView() {
		int textid = mCtx.getResources().getIdentifier(
				"daltedex_visual_keyboard_prompt", "string", mCtx.getPackageName());
		int adtextid = mCtx
				.getResources()
				.getIdentifier("daltedex_visual_keyboard_prompt_advance",
						"string", mCtx.getPackageName());
		mPromptTextView.setText(mCtx.getString(
				mConfigCursor.isInMainMenu() ? textid : adtextid));
		for (String key : MAIN_TEXT) {
			ViewItemHolder holder = mKeyLayoutMap.get(key);
			holder.keyMain.setText(key);
			if ("*".equals(key) && !mConfigCursor.isInMainMenu()) {
				holder.keyMain.setEnabled(true);
				holder.keyAlt.setVisibility(View.VISIBLE);
				holder.keyView.setEnabled(true);
				holder.keyAlt.setText(BACK_TO_PREVIOUS);
			} else {
				if (mConfigCursor.isKeyEnable(key)) {
					holder.keyMain.setEnabled(true);
					holder.keyAlt.setVisibility(View.VISIBLE);
					holder.keyView.setEnabled(true);
					holder.keyAlt.setText(mConfigCursor.getKeyDescription(key));
				} else {
					holder.keyMain.setEnabled(false);
					// INVISIBLE rather than GONE keeps the label's space, so a disabled key does
					// not change size.
					holder.keyAlt.setVisibility(View.INVISIBLE);
					holder.keyView.setEnabled(false);
				}
			}

		}
	}

	/**
	 * Requires prepareHeadView to have run, because the final bindView writes to mPromptTextView.
	 */
	private void prepareContentView() {
		int vid = mCtx.getResources().getIdentifier("first_line", "id",
				mCtx.getPackageName());
		int[] lineIds = new int[] {
				mCtx.getResources().getIdentifier("first_line", "id",
						mCtx.getPackageName()),
				mCtx.getResources().getIdentifier("second_line", "id",
						mCtx.getPackageName()),
				mCtx.getResources().getIdentifier("third_line", "id",
						mCtx.getPackageName()),
				mCtx.getResources().getIdentifier("forth_line", "id",
						mCtx.getPackageName()) };
		int[] keyIds = new int[] {
				mCtx.getResources().getIdentifier("first", "id",
						mCtx.getPackageName()),
				mCtx.getResources().getIdentifier("second", "id",
						mCtx.getPackageName()),
				mCtx.getResources().getIdentifier("third", "id",
						mCtx.getPackageName()) };
		int n = 0;
		for (int i = 0; i < lineIds.length; i++) {

			View row = mRootView.findViewById(lineIds[i]);

			for (int j = 0; j < keyIds.length; j++) {
				View key = row.findViewById(keyIds[j]);

				int mainid = mCtx.getResources().getIdentifier("main", "id",
						mCtx.getPackageName());
				int altid = mCtx.getResources().getIdentifier("alt", "id",
						mCtx.getPackageName());

				TextView main = (TextView) key.findViewById(mainid);
				TextView alt = (TextView) key.findViewById(altid);
				// The tag is the key's label; the long-click listener reads it back as a String.
				key.setTag(MAIN_TEXT[n]);

				int staridid = mCtx
						.getResources()
						.getIdentifier(
								"daltedex_visual_keyboard_star_size",
								"dimen", mCtx.getPackageName());
				int mainid2 = mCtx
						.getResources()
						.getIdentifier("daltedex_basic_text_size_3", "dimen",
								mCtx.getPackageName());
				int altid2 = mCtx
						.getResources()
						.getIdentifier("daltedex_basic_text_size_6", "dimen",
								mCtx.getPackageName());
				// "*" gets its own text size; every other main label uses the common size.
				main.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						"*".equals(MAIN_TEXT[n]) ? mCtx.getResources()
								.getDimensionPixelSize(staridid) : mCtx
								.getResources().getDimensionPixelSize(mainid2));
				alt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCtx.getResources()
						.getDimensionPixelSize(altid2));
				ViewItemHolder holder = new ViewItemHolder();
				holder.keyMain = main;
				holder.keyAlt = alt;
				holder.keyView = key;
				mKeyLayoutMap.put(MAIN_TEXT[n], holder);
				// The click listener reference is captured here, so setting it after the first
				// getView has no effect on the keys.
				key.setOnClickListener(mKeyClickListener);
				key.setOnLongClickListener(mKeyLongClickListenerImp);
				key.setOnTouchListener(mKeyTouchListener);
				n++;
			}
		}

		bindView();
	}

	/**
	 * Sets mPromptTextView, which bindView needs; getView therefore calls this before
	 * prepareContentView.
	 */
	private void prepareHeadView() {
		int headid = mCtx.getResources().getIdentifier("head", "id",
				mCtx.getPackageName());
		int mainid = mCtx.getResources().getIdentifier("main", "id",
				mCtx.getPackageName());
		int altid = mCtx.getResources().getIdentifier("alt", "id",
				mCtx.getPackageName());
		int discountid = mCtx.getResources().getIdentifier("discount_info", "id",
				mCtx.getPackageName());
		
		View head = mRootView.findViewById(headid);
		TextView main = (TextView) head.findViewById(mainid);
		main.setText(mName);
		mPromptTextView = (TextView) head.findViewById(altid);
		
		ImageView v = (ImageView)mRootView.findViewById(discountid);
		// mDiscountClickListener is read here, so it has to be set before the first getView.
		v.setOnClickListener(mDiscountClickListener);
		
	}

	private void prepareTailView() {
		int footid = mCtx.getResources().getIdentifier("tail", "id",
				mCtx.getPackageName());
		View foot = mRootView.findViewById(footid);
		int textid = mCtx.getResources().getIdentifier("text", "id",
				mCtx.getPackageName());
		TextView text = (TextView) foot.findViewById(textid);
		String string = mCtx.getString(mCtx.getResources().getIdentifier(
				"daltedex_visual_keyboard_directly_call", "string",
				mCtx.getPackageName()));
		// The tail label is the localized direct-call text, a space, then the number.
		text.setText(string + " " + mNumber);
		mDirectlyCallButton = foot;
		mDirectlyCallButton.setOnClickListener(mDirectlyCallListener);
	}

	/**
	 * Measures the popup to between one and three key widths and creates a new PopupWindow on each
	 * call. It then places the arrow and the horizontal offset by the key's column: left keys keep
	 * the popup's left edge, right keys align the right edges and middle keys centre it. For
	 * example, with a key width of 200 and a popup width of 500, a right key shifts by -300 and a
	 * middle key by -150.
	 */
	private void showKeyDetail(String tag, View v) {
		isShowingPopup = true;
		String desc = mConfigCursor.getKeyDescription(tag);
		mKeyDetailTextView.setText(desc);
		int vw = v.getMeasuredWidth();
		int vh = v.getMeasuredHeight();
		int containerId = mCtx
				.getResources()
				.getIdentifier("visual_keyboard_detail_text_container", "id",
						mCtx.getPackageName());
		View textContainer = mKeyDetailContainer.findViewById(containerId);
		textContainer.setMinimumWidth(vw);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(vw * 3,
				View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textContainer.measure(widthSpec, heightSpec);
		mKeyDetailContainer.measure(widthSpec, heightSpec);
		mKeyDetailPopup = new PopupWindow(mKeyDetailContainer,
				textContainer.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
				false);
		mKeyDetailPopup.setOutsideTouchable(true);

		int arrowId = mCtx.getResources().getIdentifier(
				"visual_keyboard_detail_arrow", "id", mCtx.getPackageName());
		View arrow = mKeyDetailContainer.findViewById(arrowId);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow
				.getLayoutParams();
		int xoffset = 0;
		switch (tag.charAt(0)) {
		case '1':
		case '4':
		case '7':
		case '*':
			// Centres the arrow over the key. For example, a key width of 200 and an arrow width
			// of 40 give a margin of 80.
			lp.leftMargin = (vw - mDetailArrowDrawableWidth) / 2;
			lp.rightMargin = 0;
			lp.gravity = Gravity.LEFT;
			break;
		case '3':
		case '6':
		case '9':
		case '#':
			lp.leftMargin = 0;
			lp.rightMargin = (vw - mDetailArrowDrawableWidth) / 2;
			lp.gravity = Gravity.RIGHT;
			xoffset -= (mKeyDetailContainer.getMeasuredWidth() - vw);
			break;
		case '2':
		case '5':
		case '8':
		case '0':
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			xoffset -= (mKeyDetailContainer.getMeasuredWidth() - vw) / 2;
			break;
		default:
			break;
		}
		// showAsDropDown anchors at the key's bottom-left, so a y-offset of -vh minus the popup
		// height puts the popup directly above the key.
		mKeyDetailPopup.showAsDropDown(v, xoffset, -vh
				- mKeyDetailContainer.getMeasuredHeight());
	}

	public void backToMainMenu() {

		mConfigCursor.backToMainMenu();

		// Resets the stack to just the intro key, when that flag is set, so the dial string
		// restarts from the top level.
		mInstructionSequence.clear();
		if(mIntroFlag) {
			mInstructionSequence.push(SKIP_INTRO_KEY);
		}
		bindView();
	}

	public void backToPrevious() {
		mConfigCursor.backToPrevious();
		// Guards pop, which would throw EmptyStackException on an empty stack.
		if (!mInstructionSequence.empty()) {
			mInstructionSequence.pop();
		}

		bindView();
	}

	/**
	 * Unregistering is guarded by mIsShowing, and any exception from removeView is ignored.
	 * mIsShowing is cleared in both cases.
	 */
	public void dismiss() {
		if (mIsShowing) {
			mCtx.unregisterReceiver(mHomeKeyListener);
			try {
				mWindowManager.removeView(mWindowManagerLayout);
			} catch (Exception e) {
			}
		}
		mIsShowing = false;
	}

	/**
	 * Pops every entry and prepends each one, so the result reads bottom to top with a pause
	 * separator after each step. For example, a stack 1,3,2 (2 on top) gives "1,3,2,", or
	 * "1,,3,,2,," on Samsung devices. An empty stack gives "". The call empties the stack, so a
	 * second call returns "".
	 */
	public String getInstruction() {
		String contents = "";
		if (!mInstructionSequence.empty()) {
			String append = ",";
			if (Build.MANUFACTURER.contains("samsung")) {
				append = ",,"; // add extra pause for samsung series
			}
			while (!mInstructionSequence.empty()) {
				contents = mInstructionSequence.pop() + append + contents;
			}
		}
		return contents;
	}

	public String getRedirectNumber(String pressedKey) {
		return mConfigCursor.getKeyRedirectNumber(pressedKey);
	}

	/**
	 * Inflation and listener wiring happen only on the first call. Each call creates a new
	 * WindowManagerLayout wrapper around mRootView.
	 */
	public View getView() {
		if (mRootView == null) {
			int rootlayoutId = mCtx.getResources().getIdentifier(
					"specific_daltedex_activity_visual_keyboard", "layout",
					mCtx.getPackageName());
			mRootView = LayoutInflater.from(mCtx).inflate(rootlayoutId, null);
			int popupId = mCtx.getResources().getIdentifier(
					"specific_daltedex_popup_visual_keyboard", "layout",
					mCtx.getPackageName());
			mKeyDetailContainer = LayoutInflater.from(mCtx).inflate(popupId,
					null);
			int textId = mCtx.getResources().getIdentifier(
					"visual_keyboard_key_detail", "id", mCtx.getPackageName());
			int arrowId = mCtx.getResources()
					.getIdentifier(
							"daltedex_visual_keyboard_detail_arrow",
							"drawable", mCtx.getPackageName());
			mKeyDetailTextView = (TextView) mKeyDetailContainer
					.findViewById(textId);
			// The arrow's intrinsic width is used by showKeyDetail to centre the arrow over a key.
			mDetailArrowDrawableWidth = mCtx.getResources()
					.getDrawable(arrowId).getIntrinsicWidth();
			prepareHeadView();

			prepareContentView();

			prepareTailView();
		}
		mWindowManagerLayout = new WindowManagerLayout(mCtx);
		mWindowManagerLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on the back key's release: in the main menu it closes the overlay,
				// otherwise it goes up one level. Returning true consumes every key event.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (mConfigCursor.isInMainMenu())
						dismiss();
					else
						backToPrevious();
				}
				return true;
			}
		});
		mWindowManagerLayout.addView(mRootView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mWindowManagerLayout;
	}

	public boolean hasSubMenu(String pressedKey) {
		return mConfigCursor.hasSubMenu(pressedKey);
	}

	public void setDirectlyCallListener(
			android.view.View.OnClickListener listener) {
		mDirectlyCallListener = listener;
	}
	
	/**
	 * Needs mRootView, so it must run after getView. The logo is made INVISIBLE, which keeps its
	 * space in the head.
	 */
	public void setDiscountViewVisible() {
		int discountid = mCtx.getResources().getIdentifier("discount_info", "id",
				mCtx.getPackageName());
		int iconid = mCtx.getResources().getIdentifier("daltedex_logo", "id",
				mCtx.getPackageName());
		ImageView dicountView = (ImageView)mRootView.findViewById(discountid);
		ImageView logoView = (ImageView)mRootView.findViewById(iconid);
		dicountView.setVisibility(View.VISIBLE);
		logoView.setVisibility(View.INVISIBLE);
	}

	public void setOnDiscountInfoListener(View.OnClickListener l) {
		mDiscountClickListener = l;
	}
	
	/**
	 * Must be set before the first getView, because prepareContentView captures the reference.
	 */
	public void setOnKeyClickListener(android.view.View.OnClickListener listener) {
		mKeyClickListener = listener;
	}

	public void setOnKeyLongClickListener(
			android.view.View.OnLongClickListener listener) {
		this.mKeyLongClickListener = listener;
	}

	/**
	 * dismiss relies on this flag, both to unregister the receiver and to remove the view.
	 */
	public void setShowing(boolean b) {
		mIsShowing = b;
	}

	public boolean shouldBackToMainMenu(String pressedKey) {
		return mConfigCursor.shouldBackToMainMenu(pressedKey);
	}

	public boolean shouldBackToPrevious(String pressedKey) {
		return mConfigCursor.shouldBackToPrevious(pressedKey);
	}

	/**
	 * Records the key's first character as the next dial step before the menu is redrawn.
	 */
	public void showSubMenu(String pressedKey) {
		hasEnteredSubmenu = true;
		mConfigCursor.moveToSubMenu(pressedKey);
		mInstructionSequence.push(pressedKey.charAt(0));
		bindView();
	}

}
