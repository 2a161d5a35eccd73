/*
 * Wraps a WebView with a spinner dialog that shows while a page loads. Showing, hiding and the
 * deferred load all go through one Handler, bound to the thread that built the view, so they run
 * there in the order they were queued. loadUrlWithProgress queues the show before the load, and
 * the chrome client queues the hide when progress reaches MAX_PROGRESS. destroy clears the Handler
 * and the dialog, after which showProgress and hideProgress send nothing.
 */
package com.daltedex.smartdialer.phoneassist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PhoneassistWebView extends WebView {

	public static final int MAX_PROGRESS = 100;
	private Context mContext;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PROGRESS:
				if (mProgress != null) {
					mProgress.show();
				}
				break;
			case MSG_HIDE_PROGRESS:
				if (mProgress != null) {
					mProgress.hide();
				}
				break;
			case MSG_SUPER_LOAD_URL:
				if (msg != null) {
					superLoadUrl((String) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
	private static final int MSG_SHOW_PROGRESS = 0;
	private static final int MSG_HIDE_PROGRESS = 1;
	private static final int MSG_SUPER_LOAD_URL = 2;

	private PWebChromeClient mWebChromeClient;
	private ProgressDialog mProgress;

	public PhoneassistWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PhoneassistWebView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		setScrollBarStyle(0);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		setPWebChromeClient(new PWebChromeClient());
		// The back key can still cancel the dialog, because only touches outside it are blocked;
		// setOnProgressCancelListener receives that cancel.
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage("正在加载...");
		mProgress.setCanceledOnTouchOutside(false);
	}

	private void superLoadUrl(String url) {
		super.loadUrl(url);
	}
	
	@Override
	public void destroy() {
		// Show or hide messages already queued may still run after this, but they find mProgress
		// null and do nothing.
		mHandler = null;
		if (mProgress != null) {
			if(mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
		mProgress = null;
		super.destroy();
	}

	public void hideProgress() {
		if(mHandler != null) {
			mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}

	@Override
	public void loadUrl(String url) {
		superLoadUrl(url);
	}
	
	public void loadUrlWithProgress(String url) {
		showProgress();
		Message msg = mHandler.obtainMessage(MSG_SUPER_LOAD_URL);
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	public void setOnProgressCancelListener(DialogInterface.OnCancelListener listener) {
		if (mProgress != null) {
			mProgress.setOnCancelListener(listener);
		}
	}

	/**
	 * A null client is replaced by a fresh default one, so mWebChromeClient is never null once
	 * init has run.
	 */
	public void setPWebChromeClient(PWebChromeClient client) {
		if (client != null) {
			mWebChromeClient = client;
		} else {
			mWebChromeClient = new PWebChromeClient();
		}
		setWebChromeClient(mWebChromeClient);
	}

	public void showProgress() {
		if(mHandler != null) {
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}
	}

	/**
	 * 页面加载完成时隐藏进度框
	 */
	public class PWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only exactly 100 hides the dialog; a load that never reaches it leaves the spinner
			// up until hideProgress is called.
			if (newProgress == MAX_PROGRESS) {
				hideProgress();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
