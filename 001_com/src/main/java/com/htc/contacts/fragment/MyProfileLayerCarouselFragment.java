/*
 * Shows the device owner's profile contact as a carousel with a single fixed details tab. On
 * creation a loader finds the profile contact id on a background thread and turns it into a
 * contacts URI. When that URI arrives, a contact info object is created and fully built on a
 * separate plain thread. That thread then sets the loaded flag and posts a message to the
 * main-thread handler, which tells every registered detail-layer observer that the info is ready.
 * The account queries read login rows from the loaded entities and return nothing until the load
 * completes.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.htc.contacts.HtcProfileContactInfo;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseDetailLayerCarouselFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.BaseDetailLayerObserver;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyProfileLayerCarouselFragment extends BaseDetailLayerCarouselFragment {
	private static final String TAG = "MyProfileLayerCarouselFragment";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	private static final String TAG_MY_CONTACT_DETAIL = "MY_CONTACT_DETAIL";
	
	private static final int MY_LOADER_ID = 0;
	private static final int MSG_LOAD_INFO_DONE = 66;

	/**
	 * Stays null until the loader delivers a URI, and stays null for good when the device has no
	 * profile contact.
	 */
	public HtcProfileContactInfo mInfo;
	/**
	 * Set to true only by the load thread, after buildAllInfo returns, and cleared when that info
	 * is released; it gates both the account queries and the observer notifications.
	 */
	private volatile boolean mLoadComplete;
	
	private LoadContactInfo mLoadTask;
	
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before the loader starts, because the load thread posts its done
		// message to it.
		setupHandler();

		LoaderManager loaderManager = getLoaderManager();
		if (null != loaderManager) {
			loaderManager.initLoader(MY_LOADER_ID, null, new MyLoaderCallbacks());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LoaderManager loaderManager = getLoaderManager();
		if (null != loaderManager) {
			// Destroying the loader stops further callbacks, so a late result cannot create a new
			// info object after teardown.
			loaderManager.destroyLoader(MY_LOADER_ID);
		}
		
		if (mInfo != null) {
			// Cursors held by the info are closed before it is destroyed; an info still being
			// built is released by its load thread once the build returns.
			releaseInfo();
			System.gc();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (DEBUG) Log.d(TAG, "onHiddenChanged hidden: "+hidden);
		
		// If the load finished while the fragment was hidden, showing it again re-sends the done
		// message so observers re-initialise. Before the load finishes, the load thread sends the
		// message itself.
		if(!hidden && isDetailInfoLoaded()){
			mHandler.sendEmptyMessage(MSG_LOAD_INFO_DONE);
		}
	}

	@Override
	public boolean isDetailInfoLoaded() {
		return mLoadComplete;
	}

	@Override
	public Object getDetailInfo() {
		return mInfo;
	}

	private void addDetailTab(List<BaseCarouselFragment.TabSpecItem> tabSpecList) {
		final int status = R.string.nn_details;
		HtcTabFragmentPagerAdapter.TabSpec htcTabSpec =  new HtcTabFragmentPagerAdapter.TabSpec(HtcViewMyContactCardFragment.class.getName());
		htcTabSpec.setRemovable(false);
		setCarouselTabSpecBackground(htcTabSpec, true);
		// The tag set here is the one MyTabAdapter.getItem matches to create the card fragment.
		setupTabSpecItem(TAG_MY_CONTACT_DETAIL, htcTabSpec, status, tabSpecList);
	}

	@Override
	protected int getUniqueCarouselId() {
		return 10;
	}

	@Override
	protected List<BaseCarouselFragment.TabSpecItem> getLocalTabSpec() {
		final LinkedList<BaseCarouselFragment.TabSpecItem> tabSpecList = new LinkedList<BaseCarouselFragment.TabSpecItem>();

		addDetailTab(tabSpecList);
		
		return tabSpecList;
	}

	@Override
	public HashMap<String, ArrayList<String>> getItemAccountMap() {
		// Returns null when the info is not loaded yet, and an empty map when it is loaded but has
		// no entities.
		HashMap<String, ArrayList<String>> itemAccounts = null;
		if (true == isDetailInfoLoaded()) {
			ArrayList<Entity> entities = mInfo.getEntities();
			itemAccounts = new HashMap<String, ArrayList<String>>();
			if(entities != null){
				for (Entity entry : entities) {
					ArrayList<Entity.NamedContentValues> subValues = entry.getSubValues();
					for (Entity.NamedContentValues value : subValues) {
						ContentValues entryValues = value.values;
						// Phone.NUMBER is the data1 column, so each one-element list holds the
						// same value that getItemAccountArray reads as DATA1.
						ArrayList<String> namelist = new ArrayList<String>();
						namelist.add(entryValues.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
						
						String mimetype = entryValues.getAsString(ContactsContract.Data.MIMETYPE);
						// The key is the mimetype without its "/login" suffix. With duplicate rows
						// a later one replaces an earlier one: two rows of one login mimetype
						// leave only the second row's value under that key.
						if ( "com.htc.socialnetwork.facebook/login".equals(mimetype) ){
							itemAccounts.put("com.htc.socialnetwork.facebook", namelist);
						}else if ( "com.htc.socialnetwork.flickr/login".equals(mimetype) ) {
							itemAccounts.put("com.htc.socialnetwork.flickr", namelist);
						}else if ( "com.twitter.android.auth.login/login".equals(mimetype) ){
							itemAccounts.put("com.twitter.android.auth.login", namelist);
						}else if ( "com.htc.socialnetwork.plurk/login".equals(mimetype) ){
							itemAccounts.put("com.htc.socialnetwork.plurk", namelist);
						}else if ( "com.facebook.auth.login/login".equals(mimetype) ){
							itemAccounts.put("com.facebook.auth.login", namelist);
						}
					}
				}
			}
		}
		return itemAccounts;
	}
	
	@Override
	protected String getPluginFeature() {
		return "AddPeopleMyContactLayerTab";
	}

	@Override
	protected Intent processPluginIntent(Intent intent) {
		intent.putExtra("MY_CONTACT_ID", mInfo.id);
		if (DEBUG) Log.i(TAG, "processPluginIntent(" + intent + ") - " + "MY_CONTACT_ID" + ": " + mInfo.id);
		
		return intent;
	}
	
	/**
	 * Appends to two parallel lists, so index i of the first list names the account type for index
	 * i of the second. Duplicates are kept: two rows of one login mimetype add two pairs. Nothing
	 * is added while the info is unloaded.
	 */
	@Override
	public void getItemAccountArray(ArrayList<String> itemAccountArr, ArrayList<String> strIdArr) {
		
		if (true == isDetailInfoLoaded()) {
		
			ArrayList<Entity> entities = mInfo.getEntities();
			if(entities != null){
				for (Entity entry : entities) {
					ArrayList<Entity.NamedContentValues> subValues = entry.getSubValues();
					for (Entity.NamedContentValues value : subValues) {
						ContentValues entryValues = value.values;
						String mimetype = entryValues.getAsString(ContactsContract.Data.MIMETYPE);
						if ( "com.htc.socialnetwork.facebook/login".equals(mimetype) ) {
							itemAccountArr.add("com.htc.socialnetwork.facebook");
							strIdArr.add(entryValues.getAsString(ContactsContract.Data.DATA1));
						} else if ( "com.facebook.auth.login/login".equals(mimetype) ) {
							itemAccountArr.add("com.facebook.auth.login");
							strIdArr.add(entryValues.getAsString(ContactsContract.Data.DATA1));
						} else if ( "com.htc.socialnetwork.flickr/login".equals(mimetype) ) {
							itemAccountArr.add("com.htc.socialnetwork.flickr");
							strIdArr.add(entryValues.getAsString(ContactsContract.Data.DATA1));
						} else if ( "com.twitter.android.auth.login/login".equals(mimetype) ) {
							itemAccountArr.add("com.twitter.android.auth.login");
							strIdArr.add(entryValues.getAsString(ContactsContract.Data.DATA1));
						} else if ( "com.htc.socialnetwork.plurk/login".equals(mimetype) ) {
							itemAccountArr.add("com.htc.socialnetwork.plurk");
							strIdArr.add(entryValues.getAsString(ContactsContract.Data.DATA1));
						}
					}
				}
			}		
		}
	}
	
	void setupHandler() {
		// A Handler built with no looper binds to the calling thread's looper; since this runs
		// from onCreate, observers are called on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_INFO_DONE:
					// Guards against a done message arriving before the flag is set.
					if (mLoadComplete) {
						for (BaseDetailLayerObserver observer : mDetailLayerObservers) {
							if (observer != null) {
								observer.onDetailInfoInit();
							}
						}
					}
					break;
				}
			}
		};
	}

	private void releaseInfo() {
		final LoadContactInfo task = mLoadTask;
		if (task != null) {
			synchronized (task) {
				mLoadComplete = false;
				if (task.mBuilding) {
					task.mReleased = true;
					return;
				}
			}
		}
		mInfo.closeAllCursors();
		mInfo.destroy();
	}

	void createHtcContactInfo(Uri myContactUri) {
		// Called from onLoadFinished on the main thread, with the current activity as context.
		if (mInfo != null) {
			releaseInfo();
		}
		mInfo = new HtcProfileContactInfo(myContactUri, getActivity());
		mInfo.mContactType = 999;
	}

	@Override
	protected HtcPagerAdapter onCreateAdapter(Context context) {
		return new MyTabAdapter(this);
	}

	class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {

		@Override
		public void onTabChanged(String previousTag, String currentTag) {
			super.onTabChanged(previousTag, currentTag);
			updateTabspecStatus(previousTag, currentTag);
		}

		public MyTabAdapter(Fragment fragment) {
			super(fragment);
		}

		@Override
		public Fragment getItem(String tabId) {
			// Any tag other than the details tag yields no fragment.
			return(tabId.equals(TAG_MY_CONTACT_DETAIL)) ?(new HtcViewMyContactCardFragment()) : null;
		}
	}

	/**
	 * Holds the fragment weakly so a pending background query does not keep it alive. The result
	 * is null if the fragment is gone, its activity is null or finishing, or the profile has no
	 * row.
	 */
	private static class MyLoader extends AsyncTaskLoader<Uri> {

		WeakReference<MyProfileLayerCarouselFragment> fragmentRef = null;

		public MyLoader(MyProfileLayerCarouselFragment fragment) {
			super(fragment.getActivity());
			if (DEBUG) Log.d(TAG, "MyLoader constractor");
			fragmentRef = new WeakReference<MyProfileLayerCarouselFragment>(fragment);
		}

		@Override
		public Uri loadInBackground() {
			Uri myContactUri = null;
			MyProfileLayerCarouselFragment fragment = fragmentRef.get();
			if (null != fragment) {
				Activity activity = fragment.getActivity();
				if (null != activity && false == activity.isFinishing()) {
					long myProfileContactId = -1;

					// Only the first row of the profile query is read.
					Cursor cursor = activity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, Constants.PROJECTION_CONTACT, null, null, null);
					if (null != cursor) {
						if (cursor.moveToNext()) {
							myProfileContactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
							if (DEBUG) Log.d(TAG, "MyLoader loadInBackground myProfileContactId: " + myProfileContactId);
						}
						cursor.close();
					}
					
					if (0 < myProfileContactId) {
						myContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, myProfileContactId);
						if (DEBUG) Log.d(TAG, "MyLoader loadInBackground uri: " + myContactUri);
					}
				}
			}
			return myContactUri;
		}

		@Override
		protected void onStartLoading() {
			// No result is cached, so every start runs the query again, and each delivered URI
			// builds a new info object.
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		@Override
		protected void onReset() {
			onStopLoading();
		}

	}

	private class MyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Uri> {

		@Override
		public Loader<Uri> onCreateLoader(int id, Bundle args) {
			return new MyLoader(MyProfileLayerCarouselFragment.this);
		}

		@Override
		public void onLoaderReset(Loader<Uri> loader) {
		}

		@Override
		public void onLoadFinished(Loader<Uri> loader, Uri myContactUri) {
			// A null URI means there is no profile contact. mInfo then stays null and
			// mLoadComplete stays false, so observers are never told the info is ready.
			if (null != myContactUri) {
				createHtcContactInfo(myContactUri);
				LoadContactInfo loadContactInfo = new LoadContactInfo();
				mLoadTask = loadContactInfo;
				// buildAllInfo runs on its own thread so the full build stays off the main thread.
				Thread thread = new Thread(loadContactInfo);
				thread.start();
			}
		}
	}

	public class LoadContactInfo implements Runnable {
		private final HtcProfileContactInfo mTaskInfo = mInfo;
		private boolean mBuilding = true;
		private boolean mReleased;

		@Override
		public void run() {
			boolean built = false;
			// Skips the build if the fragment was detached before the thread ran.
			if (MyProfileLayerCarouselFragment.this.isAdded()) {
				mTaskInfo.buildAllInfo();
				built = true;
			}
			synchronized (this) {
				mBuilding = false;
				if (mReleased) {
					mTaskInfo.closeAllCursors();
					mTaskInfo.destroy();
					return;
				}
				// The flag is set after the build and before the message is sent, so the handler's
				// guard sees it as true.
				if (built) {
					mLoadComplete = true;
				}
			}
			if (built) {
				mHandler.sendEmptyMessage(MSG_LOAD_INFO_DONE);
			}
		}
	}

}
