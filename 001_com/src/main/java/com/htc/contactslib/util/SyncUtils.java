/*
 * Pauses syncs and later resumes them through one process-wide SyncControl singleton. A background
 * HandlerThread runs every sync action. At start it registers an observer for changes in active
 * syncs, and whenever a sync runs for an auto-cancel authority, the observer posts CANCEL.
 * Cancelling skips syncs covered by the exception list, calls cancelSync, and records each
 * cancelled account and authority as pending. After a 5 second delay, startPendingSync requests a
 * forced sync for each pending entry that is idle and set to sync automatically, then clears the
 * set.
 */
package com.htc.contactslib.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SyncUtils {

	public static class SyncControl {

		private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

		/**
		 * Created once by getSyncControl; the first caller's tag names the thread and the log tag
		 * for every later caller.
		 */
		private static SyncControl mInstance;

		/**
		 * Message codes that SyncControlHandler handles on the work thread.
		 */
		private static final int INIT = 1000;
		private static final int CANCEL = 1001;
		private static final int START_PENDING_SYNC = 1002;

		/**
		 * Exception entries use "*" as a wildcard for the account name, the account type or the
		 * authority, as built by addExceptionAccountType and addExceptionAuthority; cancel and the
		 * observer consult only accountTypeEquals and authorityEquals.
		 */
		public static final class ExceptionSync extends SyncUnit {
			public ExceptionSync(Account acc, String authority) {
				super(acc, authority);
			}

			@Override
			public boolean equals(Object o) {
				if (o == this) {
					return true;
				}

				if (o instanceof SyncUnit) {
					SyncUnit item = (SyncUnit) o;
					return (authority.equals(item.authority) && account
							.equals(item.account))
							|| authority.equals(item.authority)
							|| account.type.equals(item.account.type);
				} else {
					return false;
				}
			}

			/**
			 * A "*" name on either side reduces the check to type equality. Otherwise, a "*" type
			 * on either side reduces it to name equality, and with no wildcard the whole Account
			 * must match. Example: a stored ("*", "T") matches every account of type T.
			 */
			public boolean accountEquals(Account acc) {
				if (acc == null) {
					return false;
				} else if (!"*".equals(account.name)
						&& !"*".equals(acc.name)) {
					if (!"*".equals(account.type)
							&& !"*".equals(acc.type)) {
						return acc.equals(account);
					} else {
						// Account type is '*', compare names only
						return account.name.equals(acc.name);
					}
				} else {
					// Account name is '*', compare types only
					return account.type.equals(acc.type);
				}
			}

			/**
			 * Compares only the type, so an entry made by addExceptionAuthority, whose type is
			 * "*", matches only an account whose type is literally "*".
			 */
			public boolean accountTypeEquals(String accountType) {
				if (null == accountType) {
					return false;
				}
				return accountType.equals(account.type);
			}

			public boolean authorityEquals(String authority) {
				if (null == authority) {
					return false;
				}
				return authority.equals(this.authority);
			}

			@Override
			public String toString() {
				return "ExceptionSync " + "[Name:" + account.name + ", Type:"
						+ account.type + ", Authority:" + authority + "]";
			}
		}

		public static final class PendingSync extends SyncUnit {
			public PendingSync(Account acc, String authority) {
				super(acc, authority);
			}

			@Override
			public String toString() {
				return "PendingSync " + "[Name:" + account.name + ", Type:"
						+ account.type + ", Authority:" + authority + "]";
			}
		}

		private String mTag;
		/**
		 * Authorities whose syncs the observer cancels as soon as they become active; filled by
		 * setCancel and emptied by removeAutoCancel.
		 */
		private HashSet<String> mAutoCancelAuthority;
		/**
		 * Syncs cancelled here or added by addPendingSync, waiting to be restarted. It is locked
		 * on its own monitor because both caller threads and the work thread touch it.
		 */
		private HashSet<PendingSync> mPendingSyncs;
		/**
		 * Entries that protect matching syncs from being cancelled.
		 */
		private HashSet<ExceptionSync> mExceptionSyncs;

		private HandlerThread mHandlerThread;
		private Handler mWorkHandler;

		/**
		 * Runs on mHandlerThread's looper, so all cancel and restart work is serialized on one
		 * background thread.
		 */
		protected class SyncControlHandler extends Handler {

			public SyncControlHandler(Looper looper) {
				super(looper);

				// Queues INIT from the constructor so that observer registration runs on the work
				// thread once the handler exists.
				this.sendEmptyMessage(INIT);
			}

			protected void init() {
				// Each change in the set of active syncs calls
				// SyncControlSyncStatusObserver.onStatusChanged.
				ContentResolver.addStatusChangeListener(
						ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
						getNewSyncStatusObserver());
			}

			/**
			 * Cancels every active sync of authority across all accounts, unless an exception
			 * matches the sync's account type or the authority itself; a null or empty authority
			 * does nothing. Each cancelled sync is kept as a PendingSync so that startPendingSync
			 * can restart it.
			 */
			protected void cancel(String authority) {
				// Check if the new state of sync
				try {
					List<SyncInfo> activeSyncValues = ContentResolver.getCurrentSyncs();

					if (!TextUtils.isEmpty(authority)) {
						List<SyncInfo> autoCancelSyncInfos = locateActiveList(
								authority, activeSyncValues);

						for (SyncInfo sync : autoCancelSyncInfos) {
							boolean continueCancel = true;

							// Check is is in the exception list
							for (ExceptionSync exception : mExceptionSyncs) {
								if (exception.accountTypeEquals(sync.account.type)) {
									if (DEBUG) {
										Log.i(mTag,
												"Trying to cancel sync but it's in the exception list by account type - "
														+ "exception item: [account type:'"
														+ exception.account.type
														+ "', authority:'"
														+ exception.authority + "']");
									}

									continueCancel = false;
									break;
								} else if (exception.authorityEquals(authority)) {
									if (DEBUG) {
										Log.i(mTag,
												"Trying to cancel sync but it's in the exception list by authority - "
														+ "exception item: [account type:'"
														+ exception.account.type
														+ "', authority:'"
														+ exception.authority + "']");
									}

									continueCancel = false;
									break;
								}
							}

							if (continueCancel) {
								try {
									// sync.authority equals authority here, because
									// locateActiveList filtered on it.
									ContentResolver.cancelSync(sync.account,
											authority);

									synchronized (mPendingSyncs) {
										mPendingSyncs.add(new PendingSync(
												sync.account, sync.authority));

										if (DEBUG) {
											Log.i(mTag,
													"Cancel sync and add to pending sync for account type:"
															+ sync.account.type
															+ ", authority:"
															+ sync.authority);
										}
									}
								} catch (Exception e) {
									Log.w(mTag, "Trying to cancel sync (" + authority
											+ ") but encounter exception "
											+ e.toString()
											+ " - SYNC will not be paused");
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e(mTag, e.toString(), e);
				}
			}

			protected void startPendingSync() {
				if (DEBUG) {
					Log.i(mTag, "Start pending sync...");
				}

				Bundle b = new Bundle();
				// "force" is the value of ContentResolver.SYNC_EXTRAS_FORCE and asks for the sync
				// to run regardless of settings and backoff.
				b.putBoolean("force", true);

				synchronized (mPendingSyncs) {
					for (PendingSync sync : mPendingSyncs) {
						if (sync != null && sync.account != null) {
							if (DEBUG) {
								Log.i(mTag, "Starting Account: [XXX"
										+ "XXX/" + sync.account.type
										+ "], authority: " + sync.authority);
							}

							// Skips a restart when the sync is already running again or automatic
							// sync is off for that pair; skipped entries are still dropped by the
							// clear below.
							if (!ContentResolver.isSyncActive(sync.account,
									sync.authority)
									&& ContentResolver.getSyncAutomatically(sync.account,
											sync.authority)) {
								ContentResolver.requestSync(sync.account,
										sync.authority, b);
							}
						}
					}

					mPendingSyncs.clear();
				}
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					init();
					break;

				case CANCEL:
					cancel((String) msg.obj);
					break;

				case START_PENDING_SYNC:
					startPendingSync();
					break;
				}
			}
		}

		/**
		 * Must be called after mHandlerThread.start(), since getLooper returns null for a thread
		 * that has not started.
		 */
		protected Handler getNewWorkHandler() {
			return new SyncControlHandler(mHandlerThread.getLooper());
		}

		/**
		 * authority must be non-null; an empty list yields an empty result.
		 */
		private List<SyncInfo> locateActiveList(String authority,
				List<SyncInfo> list) {

			List<SyncInfo> rtn = new ArrayList<SyncInfo>();

			for (SyncInfo info : list) {
				if (authority.equals(info.authority)) {
					rtn.add(info);
				}
			}

			return rtn;
		}

		protected SyncStatusObserver getNewSyncStatusObserver() {
			return new SyncControlSyncStatusObserver();
		}

		protected class SyncControlSyncStatusObserver implements
				SyncStatusObserver {

			/**
			 * Only decides and posts CANCEL messages; the cancelling itself happens in
			 * SyncControlHandler on the work thread.
			 */
			@Override
			public void onStatusChanged(int which) {
				// Check if the new state of sync
				List<SyncInfo> activeSyncValues = ContentResolver.getCurrentSyncs();

				int size = activeSyncValues.size();
				if (size > 0) {
					List<String> authorities;
					synchronized (mAutoCancelAuthority) {
						authorities = new ArrayList<String>(mAutoCancelAuthority);
					}
					for (String authority : authorities) {

						// Check if authority is in the current state
						List<SyncInfo> autoCancelSyncInfos = locateActiveList(
								authority, activeSyncValues);

						// One active sync whose account type is not excepted is enough to post
						// CANCEL for the whole authority. cancel then re-checks each sync itself,
						// including the authority exceptions that this loop does not consult.
						boolean needToCanceSync = false;
						for (SyncInfo info : autoCancelSyncInfos) {

							boolean continueCancel = true;

							// Check is is in the exception list
							for (ExceptionSync exception : mExceptionSyncs) {
								if (exception.accountTypeEquals(info.account.type)) {
									if (DEBUG) {
										Log.i(mTag,
												"Trying to auto cancel sync but it's in the exception list - "
														+ "exception item: [account type:'"
														+ exception.account.type
														+ "', authority:'"
														+ exception.authority + "']");
									}

									continueCancel = false;
									break;
								}
							}

							if (continueCancel) {
								needToCanceSync = true;
								break;
							}

						}

						if (needToCanceSync) {
							mWorkHandler.sendMessage(mWorkHandler
									.obtainMessage(CANCEL, authority));

							if (DEBUG) {
								Log.i(mTag, "onStatusChanged, which = " + which
										+ ", cancel sync for authority:"
										+ authority);
							}
						}
					}
				}
			}
		}

		/**
		 * Order matters: the thread starts before getNewWorkHandler so that its looper exists, and
		 * the handler's INIT then registers the observer.
		 */
		private SyncControl(String tag) {
			if (TextUtils.isEmpty(tag)) {
				mTag = "SyncControl_" + Process.myPid();
			} else {
				mTag = "SyncControl_" + tag;
			}

			mAutoCancelAuthority = new HashSet<String>();
			mPendingSyncs = new HashSet<PendingSync>();
			mExceptionSyncs = new HashSet<ExceptionSync>();

			mHandlerThread = new HandlerThread(mTag,
					Process.THREAD_PRIORITY_BACKGROUND);
			
			mHandlerThread.start();

			mWorkHandler = getNewWorkHandler();

			try {
				HtcWrapCustomizationManager mgr = new HtcWrapCustomizationManager();
				HtcWrapCustomizationReader reader = mgr.getCustomizationReader(
						"System", 1,
						false);

				if (reader != null) {
					// A missing sku_id reads as 0 and adds nothing; any exception from the
					// customization classes is logged and leaves the instance usable.
					final int sku = reader.readInteger("sku_id", 0);
					// sku 7: AT&T, keep com.htc.addressbook syncing
					if (sku == 7) {
						if (DEBUG)
							Log.i(mTag, "Add exception account type for AT&T : com.htc.addressbook");

						addExceptionAccountType("com.htc.addressbook");
					}
				}
			} catch (Exception e) {
				Log.w(mTag,
						"Failed to add exception account for AT&T", e);
			}
		}

		/**
		 * synchronized on the class, so concurrent first calls still create a single instance; the
		 * tags of later calls are ignored.
		 */
		public static synchronized SyncControl getSyncControl(String tag) {
			if (mInstance == null) {
				mInstance = new SyncControl(tag);
			}

			return mInstance;
		}

		/**
		 * Cancels the authority's active syncs now and, when autoCancel is true, every time they
		 * start again later. A queued restart is dropped first so that it cannot run after this
		 * cancel.
		 */
		public void setCancel(String authority, boolean autoCancel) {
			if (autoCancel) {
				if (!TextUtils.isEmpty(authority)) {
					synchronized (mAutoCancelAuthority) {
						mAutoCancelAuthority.add(authority);
					}
				}
			}

			if (mWorkHandler.hasMessages(START_PENDING_SYNC)) {
				mWorkHandler.removeMessages(START_PENDING_SYNC);
			}

			mWorkHandler.sendMessage(mWorkHandler.obtainMessage(CANCEL,
					authority));
		}

		/**
		 * With "*" as the name and the authority, this entry protects every sync of the account
		 * type; Account rejects an empty type.
		 */
		public void addExceptionAccountType(String accountType) {
			mExceptionSyncs.add(new ExceptionSync(new Account("*", accountType), "*"));
		}

		/**
		 * The wildcard type never equals a real account type, so this entry protects syncs only
		 * through authorityEquals in cancel and not in the observer's check.
		 */
		public void addExceptionAuthority(String authority) {
			mExceptionSyncs.add(new ExceptionSync(new Account("*", "*"), authority));
		}

		/**
		 * Stops future automatic cancels; syncs already cancelled stay pending until
		 * startPendingSync runs.
		 */
		public void removeAutoCancel() {
			synchronized (mAutoCancelAuthority) {
				mAutoCancelAuthority.clear();
			}

			if (DEBUG) {
				Log.i(mTag, "Removed all auto sync killer...");
			}
		}

		/**
		 * Debounces restarts: each call resets a 5000 ms timer, so several calls within 5 seconds
		 * lead to one restart.
		 */
		public void startPendingSync() {
			if (mWorkHandler.hasMessages(START_PENDING_SYNC)) {
				mWorkHandler.removeMessages(START_PENDING_SYNC);
			}

			mWorkHandler.sendEmptyMessageDelayed(START_PENDING_SYNC, 5000);
		}

		/**
		 * Adds under the same lock that startPendingSync holds while it iterates and clears the
		 * set.
		 */
		public void addPendingSync(Account acc, String auth) {
			synchronized (mPendingSyncs) {
				mPendingSyncs.add(new PendingSync(acc, auth));

				if (DEBUG) {
					Log.i(mTag, "addPendingSync(), account:" + acc + ", authority:" + auth);
				}
			}
		}

		/**
		 * Pairs an account with an authority; equals compares both fields and needs them non-null
		 * on the receiving object.
		 */
		public abstract static class SyncUnit {
			public Account account;
			public String authority;

			public SyncUnit(Account acc, String authority) {
				this.account = acc;
				this.authority = authority;
			}

			@Override
			public boolean equals(Object o) {
				if (o == this) {
					return true;
				}

				if (o instanceof SyncUnit) {
					SyncUnit item = (SyncUnit) o;
					return authority.equals(item.authority)
							&& account.equals(item.account);
				} else {
					return false;
				}
			}

			@Override
			public int hashCode() {
				int h = (account == null) ? 0 : account.hashCode();
				return 31 * h + ((authority == null) ? 0 : authority.hashCode());
			}
		}
	}
}
