/*
 * Backs a list of contact detail rows with an ArrayList of Entry objects, mapping adapter
 * positions straight onto list indexes. The list is held by reference and replaced through
 * setSections, which also calls notifyDataSetChanged so attached views redraw. getView reuses a
 * recycled view when it is given one and otherwise asks the subclass's newView for a new one. It
 * then always hands the view and its entry to the subclass's bindView. Entry is a plain holder of
 * row text, icons, ids and flags, and can write part of its fields to a Parcel and read them back
 * in the same order.
 */
package com.htc.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;

/**
 *@hide
 * This class is a BaseAdapter. It can manage sections.
 */
public abstract class HtcContactDetailAdapter<E extends HtcContactDetailAdapter.Entry> extends BaseAdapter{
	/**
	 * Sentinel shared by the position lookup, by getItemId and by Entry's unset id and icon
	 * fields.
	 */
	public static final int NOT_FOUND = -1;

	private static final String TAG = "HtcContactDetailAdapter";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	protected Context mContext;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up in the
	 * adapter. Views only refresh after notifyDataSetChanged.
	 */
	private ArrayList<E> mSections;
	protected LayoutInflater mInflater;

	/**
	 *@hide 
	 * Create adapter.
	 * 
	 * @param context the context.
	 * @param sections the items in sections.
	 */
	protected HtcContactDetailAdapter(Context context, ArrayList<E> sections) {
		mContext = context;
		// The inflater is fetched once here so subclasses can use it from newView.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSections = sections;
	}

	/**
	 * @hide
	 * Set new sections
	 * 
	 * @param sections the new section.
	 */
	public final void setSections(ArrayList<E> sections) {
		// Same reference swap as the two-argument form, without a position lookup.
		mSections = sections;
		notifyDataSetChanged();
	}

	/**
	 *@hide 
	 * Set new sections and find out the position of specifies item.
	 * 
	 * @param sections the new sections.
	 * @param entry the entry which is specified.
	 * @return position of entry. If not found return NOT_FOUND.
	 */
	public final int setSections(ArrayList<E> sections, E entry) {
		// sections must not be null here, since size() is called on it right after.
		mSections = sections;
		notifyDataSetChanged();
		// Linear scan in which the first matching index wins when there are duplicates. Entry does
		// not override equals, so unless E does, only the same instance matches. Example: the
		// entry at index 2 of a 5-item list returns 2, and an absent entry returns NOT_FOUND (-1).
		for (int i = 0, size = mSections.size(); i < size; i++) { 
			E section = mSections.get(i);
			if (section.equals(entry)) { 
				return i; 
			} 
		}
		return NOT_FOUND;
	}

	@Override
	public int getCount() {
		return  mSections.size();
	}

	@Override
	public E getItem(int position) {
		// An empty list yields null; otherwise the position is passed straight to the list.
		return mSections.size() <= 0
		? null 
				: mSections.get(position) ;
	}

	public static final <T extends Entry> T getEntry(ArrayList<T> sections, int position) {
		// Static helper in which a null list gives null rather than an exception.
		return sections != null ? sections.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		long id = NOT_FOUND;
		// Guards a null list, an empty list and positions outside 0..size-1, logging the cause and
		// returning NOT_FOUND. For example, position 5 in a 5-item list logs size 5 and position
		// 5.
		int size = mSections == null ? 0 : mSections.size() ;
		if (mSections == null || size == 0 || position >= size || position < 0) {
			Log.e(TAG, "getItemId: invalid status");
			if (mSections == null) { 
				Log.e(TAG, "no sections");
			} else {
				Log.e(TAG, "size: " + size);
				Log.e(TAG, "position: " + position);
			}
			return id;
		}

		// A null element also yields NOT_FOUND; otherwise the result is the entry's own id, which
		// itself defaults to NOT_FOUND.
		Entry data = mSections.get(position); 
		if (data != null) { 
			id = data.id;
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Recycled views skip newView, so bindView must reset every part of the view it may have
		// changed for an earlier entry.
		if (convertView == null) {
			view = newView(position, parent);
		} else {
			view = convertView;
		}

		// With an empty list the entry passed to bindView is null.
		E entry = getItem(position);
		bindView(view, entry);

		return view;
	}
	
	/**
	 * Create a view when no view can be reused.
	 * 
	 * @param position current position.
	 * @param parent the parent.
	 * @return the view just created.
	 */
	protected abstract View newView(int position, ViewGroup parent);
	
	/**
	 * Bind view with the entry.
	 * 
	 * @param view the view which is going to bind.
	 * @param entry the entry which view want to bind.
	 * 
	 */
	protected abstract void bindView(View view, E entry);

	/**
	 * Plain public fields with defaults: id and the icon and kind fields start at NOT_FOUND, type
	 * starts at -1, and enabled starts true.
	 */
	public static class Entry {
		/**
		 * @hide
		 *
		 */
		public String uid = null;

		/**
		 *@hide 
		 *
		 */
		public String text1 = null;

		/**
		 * @hide
		 *
		 */
		public String text2 = null;

		/**
		 * @hide
		 *
		 */
		public String text3 = null;

		/**
		 * @hide
		 *
		 */
		public String text4 = null;

		/**
		 * @hide
		 *
		 */
		public String leftIndicatorText = null;

		/**
		 * @hide
		 *
		 */
		public Uri uri = null;
		
		/**
		 * @hide
		 *
		 */
		public long id = NOT_FOUND;

		/**
		 * @hide
		 *
		 */
		public int kind = NOT_FOUND;
		
		/**
		 * @hide
		 *
		 */
		public int leftIconId = NOT_FOUND;
		
		/**
		 * @hide
		 *
		 */
		public int indicatorId = NOT_FOUND; 
		
		/**
		 * @hide
		 *
		 */
		public int rightIconId = NOT_FOUND;

		/**
		 * @hide
		 *
		 */
		public Object data;

		/**
		 * @hide
		 *
		 */
		public boolean enabled = true;
		
		/**
		 * @hide
		 *
		 */
		public int type = -1;

		/**
		 * @hide
		 *
		 */
		public boolean isPrimary = false;

		/**
		 *@hide 
		 *
		 */
		public boolean isRCSCapable = false;

		/**
		 * @hide
		 *
		 */
		public int typeOfPhoneType = -1;

		/**
		 *@hide 
		 *
		 */
		public boolean fromMyPhonebook = false;

		/**
		 * @hide
		 *
		 */
		public boolean isMyCommunityProfileFirstView = false;

		/**
		 * @hide
		 *
		 */
		public byte[] groupTypeIcon = null;

		/**
		 * @hide
		 *
		 */
		public byte[] sncIcon = null;

		/**
		 * @hide
		 *
		 */
		public View.OnClickListener action = null;

		/**
		 * @hide
		 *
		 */
		public long socialnetworkType= 0;
		
		/**
		 * @hide
		 *
		 */
		public boolean leftIconVisibility = true;

		/**
		 * @hide
		 *
		 */
		public String mimetype;
		
		/**
		 * @hide
		 *
		 */
		public Drawable customDrawable;

		/**
		 * @hide
		 *
		 */
		public static final int 
		KIND_CONTACT = 2,
		KIND_MISS_CALL = 3,
		KIND_SEND_MSG = 4, 
		KIND_SEND_MAIL = 5,
		KIND_EVENT = 6,
		KIND_FIND_ADDRESS = 7,
		KIND_YOUTUBE = 8, 
		KIND_PICASA = 11,
		KIND_LOCAL_PIC = 12,
		KIND_LOCAL_VIDEO = 13,
		KIND_FACEBOOK = 14,
		KIND_FLICKR = 15,
		KIND_RINGTONE = 17,
		KIND_GROUP = 18,
		KIND_NOTES = 19,
		KIND_COMPANY = 20,
		KIND_SEND_TO_VOICEMAIL = 21,
		KIND_ORGANIZATION = 22,
		KIND_WEBSITE = 23, 
		KIND_VIEW_FACEBOOK_PROFILE = 25,
		KIND_NICKNAME = 26,
		KIND_MYCOMMUNITY_TAGLINE = 28,
		KIND_CUSTOM = 29,
		KIND_VIP = 30,
		KIND_IM_ENABLE = 37,
		KIND_SIP_ADDRESS = 38,
		KIND_SKYPE_SKYPEOUT = 33,
		KIND_SKYPE_VIDEO_CALL = 34,
		KIND_SKYPE_CALL = 35,
		KIND_SKYPE_MESSAGE = 36,
		KIND_SET_WIDGET = 40,
		KIND_RELATIONSHIP = 43,
		KIND_LEDLIGHT = 44,
		KIND_PHONE = 45,
		KIND_RCS = 46,
		KIND_IM = 10,
		KIND_PRIVATE = 47,

		KIND_MY_INFO = 99, 
		KIND_MY_INFO_HINT = 90,
		KIND_MY_INFO_IMPORT = 91,
		KIND_MY_INFO_EDIT = 92,
		KIND_MY_INFO_SHARE_ACTION = 93,
		KIND_MY_INFO_EDIT_ACTION = 94,
		KIND_MY_INFO_ICE_ACTION = 95,
		KIND_MY_INFO_VoLTE_VIDEO_CALL_SETTING = 100,
		KIND_MY_INFO_SIM_NUMBER_WITH_CAPABILITY = 101;

		/**
		 * @hide
		 *
		 */
		public static final int
		EXISTED = 1,
		NON_EXISTED = -1;


		/**
		 * @hide
		 *
		 */
		protected void writeToParcel(Parcel out) {
			// Fields are written in a fixed order that readFromParcel reads back exactly, so
			// adding or reordering a field means changing both. The fields uid, data, mimetype,
			// the byte-array icons, action and the later flags are not written.
			out.writeString(text1);
			out.writeString(text2);
			out.writeString(text3);
			out.writeString(text4);
			out.writeString(leftIndicatorText);
			// A 1 or -1 marker comes before the optional uri, so the reader knows whether a
			// Parcelable follows.
			if (uri != null) {
				out.writeInt(1); 
				out.writeParcelable(uri, 0);
			} else {
				out.writeInt(-1);
			}
			out.writeLong(id);
			out.writeInt(kind);
			out.writeInt(leftIconId);
			out.writeInt(rightIconId);
			out.writeInt(indicatorId);
			// Booleans travel as the ints 1 or 0.
			out.writeInt(enabled ? 1 : 0);
			out.writeInt(type);
			out.writeInt(isPrimary? 1 : 0);
		}

		/**
		 * @hide
		 *
		 */
		protected void readFromParcel(Parcel in) {
			text1 = in.readString();
			text2 = in.readString();
			text3 = in.readString();
			text4 = in.readString();
			leftIndicatorText = in.readString();
			// Any marker other than 1 skips the read and leaves uri at its current value.
			if (1 == in.readInt()) { 
				uri = in.readParcelable(null);
			}
			id = in.readLong();
			kind = in.readInt();
			leftIconId = in.readInt();
			rightIconId = in.readInt();
			indicatorId = in.readInt();
			// Only an exact 1 reads as true.
			enabled = in.readInt() == 1;
			type = in.readInt();
			isPrimary = in.readInt() == 1;
		}
	}

}
