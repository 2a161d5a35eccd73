/*
 * Shows the car-mode home screen of the contacts app: a rotary grid of three fixed entries and an
 * action bar with back and search buttons. onCreate runs four setup steps in a fixed order: set
 * the window and content, build the action bar, attach the grid adapter, then load a drawable.
 * HomeItemAdapter draws a tile for each position, and the grid's click listener maps the same
 * positions to group or all-people screens. The column count is recomputed on resume and on
 * configuration change. A broadcast receiver, registered during setup and released in onDestroy,
 * closes the screen when car mode ends.
 */
package com.htc.contacts.carmode;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.carmode.view.LayoutManager;
import com.htc.contacts.carmode.view.RotaryGridView;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;

public class AutomotiveHomeActivity extends AutomotiveBaseActivity {

	private static final String TAG = "AutomotiveHomeActivity";
	
	protected Context mContext;
	/**
	 * Item count read by HomeItemAdapter.getCount; it must stay 3 to match the three positions
	 * handled in getView and in the click listener.
	 */
	protected int mItemCount = 3;
	protected RotaryGridView mGrid;
	protected TextView mEmptyTextView;
	protected View mEmptyView;

	private HomeItemAdapter mAdapter;
	private Drawable mPeopleCategoryDrawable;

	private ActionBarText actionText = null;
	private ActionBarItemView actionItemView = null;
	private ActionBarContainer actionContainer = null;
	private LinearLayout linearLayout = null;
	
	/**
	 * True between onResume and onPause.
	 */
	protected boolean mIsForegroundActivity = false;

	private static final int ITEM_PER_RAW_PORTRAIT = 2;
	private static final int ITEM_PER_RAW_LANDSCAPE = 4;
	
	private int mItemPerRow = -1;
	private boolean isNightMode = false;
	/**
	 * Finishes this activity when the car-mode exit broadcast arrives; the isFinishing check skips
	 * a second finish if one is already under way.
	 */
	private BroadcastReceiver mCarModeChangeReceiver = new BroadcastReceiver() {  
		  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	        	if(intent.getAction()!= null && intent.getAction().equals(
	        			UiModeManager.ACTION_EXIT_CAR_MODE)) {
	        		if(!isFinishing())
	        			AutomotiveHomeActivity.this.finish();
	        	}
	        }  
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplication();
		// Order matters: the window feature must be requested before setContentView, and
		// initActionBar and setAdapter look up views that only exist once the content view is set.
		initLunch();
		initActionBar();
		setAdapter();
		initLayoutinfo();
	}
	
	/**
	 * Requests a title-less window, lets the screen turn on and show over the keyguard, inflates
	 * the grid layout and starts listening for the car-mode exit broadcast.
	 */
	public void initLunch() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
		setContentView(R.layout.specific_automotive_generic_gridview);
		registryCarReceiver();
		
	}

	public void initLayoutinfo() {
		mPeopleCategoryDrawable = getResources().getDrawable(ResourcesUtils.AutoMotiveDefaultIcon.getAllPeopleLaunchIcon());
	}
	@Override
	public void onResume() {
		super.onResume();
		mIsForegroundActivity = true;
		// mGrid is set by setAdapter during onCreate, so it is already there when onResume calls
		// this.
		setItemPerRaw();
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsForegroundActivity = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unResitryCarReceiver();
	}
	@Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
        setItemPerRaw();
    }
    
    /**
     * Chooses the column count from the current pixel size: a screen of 1080x1920 is taller than
     * wide, giving 2 columns, and 1920x1080 gives 4. A square screen counts as landscape.
     */
    private void setItemPerRaw() {
    	DisplayMetrics dm = getResources().getDisplayMetrics();
		int ScreenWidth = dm.widthPixels;
		int ScreenHeight = dm.heightPixels;
		if(ScreenHeight > ScreenWidth) {
			mItemPerRow = ITEM_PER_RAW_PORTRAIT;
		}
		else {
			mItemPerRow = ITEM_PER_RAW_LANDSCAPE;
		}
		mGrid.setNumColumns(mItemPerRow);

    }
	/**
	 * Builds a custom action bar from its own layout and inserts it at index 0 of the content's
	 * linear layout, so it sits above the grid. The layout is drawn at 40% opacity when
	 * isNightMode is set.
	 */
	private void initActionBar() {
		linearLayout = null;
		linearLayout = (LinearLayout) findViewById(R.id.automotive_generic_gridview_linearlayout);
		if(isNightMode) {
			linearLayout.setAlpha(0.4F);
		}
		else {
			linearLayout.setAlpha(1.0F);
		}
        View automotiveAb = getLayoutInflater().inflate(R.layout.automotive_ab, null);
        ImageButton backup = (ImageButton)automotiveAb.findViewById(R.id.automotive_ab_img1);
        ImageButton search = (ImageButton)automotiveAb.findViewById(R.id.automotive_ab_img2);
        LinearLayout backupContainer = (LinearLayout)automotiveAb.findViewById(R.id.automotive_ab_img1_container);
        LinearLayout searchContainer = (LinearLayout)automotiveAb.findViewById(R.id.automotive_ab_img2_container);
        // Both button containers take their width from LayoutManager.getItemWidth; the layout
        // params are only changed when the container already has them.
        RelativeLayout.LayoutParams backupLp = (RelativeLayout.LayoutParams)backupContainer.getLayoutParams();
        if(backupLp != null) {
        	backupLp.width = LayoutManager.getItemWidth(this);
			backupContainer.setLayoutParams(backupLp);
        }
        RelativeLayout.LayoutParams searchContainerLp = (RelativeLayout.LayoutParams)searchContainer.getLayoutParams();
        if(searchContainerLp != null) {
        	searchContainerLp.width = LayoutManager.getItemWidth(this);
        	searchContainer.setLayoutParams(searchContainerLp);
        }
        
        TextView title = (TextView)automotiveAb.findViewById(R.id.automotive_ab_title);        
        search.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_contact));
        search.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {	
					openSearch(); 
				}
		});
        backup.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				AutomotiveHomeActivity.this.onBackPressed();
			}
        });
        // Auto-mirroring flips both icons in right-to-left layouts.
        search.getDrawable().setAutoMirrored(true);
        backup.getDrawable().setAutoMirrored(true);
        title.setText(R.string.nn_people);

        linearLayout.addView(automotiveAb,0);
        
	}
	
	public void openSearch() {
		startSearch(null, false, null, false);
		Intent intent = new Intent();				
		intent.setClass(this, PeopleListSearch.class);
		startActivity(intent);
	}
		
	/**
	 * Runs only once, while mAdapter is still null, so a repeat call does not attach a second
	 * adapter or listener. The empty view with its no-contacts text replaces the grid whenever the
	 * adapter reports zero items.
	 */
	public void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new HomeItemAdapter(this);
			mGrid = (RotaryGridView)findViewById(R.id.gridview);
			mGrid.setAdapter(mAdapter);
			mEmptyView = findViewById(R.id.emptyLayout);
			mGrid.setEmptyView(mEmptyView);
			mEmptyTextView = (TextView)mEmptyView.findViewById(R.id.emptyText);
			mEmptyTextView.setText(R.string.noContacts);
			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions match HomeItemAdapter.getView: 0 and 1 open a group by the same
					// name strings used for their labels, and 2 opens the all-people list. Any
					// other position does nothing.
					if (position == 0) {
						launchGroup("Favorite_8656150684447252476_6727701920173350445");
					} else if (position == 1) {
						launchGroup("Frequent Contacts");
					} else if (position == 2) {
						launchAllPeople();
					}
				}
			});
			mGrid.setMode(1);
		}
	}
	
	/**
	 * First tries the CarmodeDialer class inside this app's own package. If
	 * ContactsUtils.isSupport rejects that intent, it targets the same class in the
	 * com.htc.htcdialer package instead. NEW_TASK starts the dialer in its own task.
	 */
	public void launchDialer() {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), "com.htc.htcdialer.CarmodeDialer");
		if(!ContactsUtils.isSupport(getApplication(), intent)) {
			intent.setClassName("com.htc.htcdialer", "com.htc.htcdialer.CarmodeDialer");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void launchFavoriteGroup() {
		Intent intent = new Intent();
		intent.setClass(this, AutomotiveGroupMemberActivity.class);
		intent.putExtra("GroupName", "Favorite_8656150684447252476_6727701920173350445");
		startActivity(intent);
	}

	/**
	 * The name is passed to AutomotiveGroupMemberActivity as the GroupName extra.
	 */
	public void launchGroup(String groupname) {
		Intent intent = new Intent();
		intent.setClass(this, AutomotiveGroupMemberActivity.class);
		intent.putExtra("GroupName", groupname);
		startActivity(intent);
	}
	public void launchAllPeople() {
		Intent intent = new Intent();
		intent.setClass(this, AutomotiveAllPeopleActivity.class);
		startActivity(intent);	
	}

    public void launchGroups() {
		Intent intent = new Intent();
		intent.setClass(this, AutomotiveBrowseGroupsActivity.class);
		startActivity(intent);    	
    }
	
	private void registryCarReceiver(){
		IntentFilter carModeFilter = new IntentFilter();
		carModeFilter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
		registerReceiver(mCarModeChangeReceiver, carModeFilter);
	}
	
	/**
	 * Clearing the field after the first call makes later calls do nothing. A failed unregister is
	 * only logged, so onDestroy still completes.
	 */
	public void unResitryCarReceiver(){
		if(mCarModeChangeReceiver != null){
			try{
				unregisterReceiver(mCarModeChangeReceiver);
			}catch(Exception e){
				Log.d(TAG, "unResitryCarReceiver error!");
			}
			mCarModeChangeReceiver = null;
		}
	}

	/**
	 * Supplies the three home tiles. The context passed in must be an AutomotiveHomeActivity,
	 * because the constructor casts it. The activity is held through a weak reference: once it is
	 * gone, getCount returns 0 and getView hands back convertView unchanged.
	 */
	public static class HomeItemAdapter extends BaseAdapter {

		private final Context mContext;
		private LayoutInflater mInflater;
		WeakReference<AutomotiveHomeActivity> mActivityRef;
	
		public HomeItemAdapter(Context context) {
			mContext = context;
			mActivityRef = new WeakReference<AutomotiveHomeActivity> ((AutomotiveHomeActivity)context);
			AutomotiveHomeActivity activity = mActivityRef.get();
			if (activity == null)
				 return;
            // If the activity was already gone, this line is skipped and mInflater stays null.
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			AutomotiveHomeActivity activity = mActivityRef.get();
			if (activity == null)
				 return 0;
			return activity.mItemCount;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AutomotiveHomeActivity activity = mActivityRef.get();
			if (activity == null)
				return convertView;
			// A recycled view is reused as it is, and only its image and text are replaced below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.automotive_grid_item, null);			
			}
			
			if (convertView != null) {
				ImageView img = (ImageView)convertView.findViewById(R.id.automotive_grid_item_photo);
				TextView text = (TextView)convertView.findViewById(R.id.automotive_grid_item_text);
				
				if(position == 0) {
					img.setImageResource(ResourcesUtils.AutoMotiveDefaultIcon.getFavoriteGroupLaunchIcon());
					text.setText(GroupUtils.getDisplayGroupName(mContext, "Favorite_8656150684447252476_6727701920173350445" ,0));
				} else if(position == 1) {
					img.setImageResource(ResourcesUtils.AutoMotiveDefaultIcon.getFrequentGroupLaunchIcon());
					text.setText(GroupUtils.getDisplayGroupName(mContext, "Frequent Contacts" ,0));
				} else if(position == 2) {
					img.setImageResource(ResourcesUtils.AutoMotiveDefaultIcon.getAllPeopleLaunchIcon());
					text.setText(R.string.allPeople);
				}

			}
			return convertView;
		}
	}
}
