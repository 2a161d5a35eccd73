/*
 * Lets the user open a group from the group list and pick single phone numbers or email addresses
 * inside it, remembering those picks for each group title. A tap on a group row caches that row's
 * checkbox and title, then starts a content picker for the group, passing any earlier picks. When
 * it returns, onActivityResult stores the returned id lists in the two maps keyed by title,
 * updates the row checkbox and the adapter's count and checked flag for that title, and refreshes
 * the parent's total. collectData and collectDataToEntryList later merge these maps with the
 * adapter's whole-group selections. Because the cached checkbox and title link a click to its
 * result, only one group edit is tracked at a time.
 */
package com.htc.contacts.picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;

import com.htc.contacts.picker.widget.CollectDataStructure;
import com.htc.contacts.picker.widget.EditGroupPickerContatsListAdapter;
import com.htc.contacts.picker.widget.GroupPickerContatsListAdapter;
import com.htc.contacts.widget.AddressEntryDataItem;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for show group list view And edit group.
 *
 */
public class EditableGroupPhoneEmailDataPickerFragment  extends GroupPhoneEmailDataPickerFragment {

    /**
     * Request code that links the edit started in onListItemClick to the result handled in
     * onActivityResult.
     */
    private static final int REQUEST_GROUP_EDIT = 1;

    private static final String TAG = "EditableGroupPhoneEmailDataPickerFragment";

    /**
     * Checkbox of the row last opened for editing. It is set on click and ticked or cleared when
     * the edit returns, and stays null when the row view is not an HtcListItemBuilder.
     */
    private HtcCheckBox mCacheCheckBox = null;

    /**
     * Title of the group last opened. onActivityResult uses it as the key for the returned lists
     * and for the adapter's count and checked flag.
     */
    private String mCacheTitle = "";

    // key is Group title
    public HashMap<String, ArrayList<Integer>> mGroupPhoneCollection = new HashMap<String, ArrayList<Integer>>();

    /**
     * Email data ids picked inside each group, keyed by group title like the phone map. An entry
     * may hold null when the result had no mail list.
     */
    public HashMap<String, ArrayList<Integer>> mGroupMailCollection = new HashMap<String, ArrayList<Integer>>();

    @Override
    protected Uri getQueryUri() {
        // When the parent gives a URI, it is reused with mimetype_count=true appended. Only a null
        // parent URI falls back to the fixed group URI.
        Uri uri = super.getQueryUri();

        return (uri == null) ? Uri.parse("content://com.android.contacts/contacts/picker/group/allmessage")
                : uri.buildUpon().appendQueryParameter("mimetype_count", "true").build();
    }

    @Override
    protected GroupPickerContatsListAdapter getNewAdapter() {
        return new EditGroupPickerContatsListAdapter(this, null);
    }

    @Override
    public void showAlertDialog() {
        super.showAlertDialog();
    }
     //Hide input method
	 public void hidSoftwareKey() {
		// Does nothing unless both the editor and the input manager exist.
		if (mInputEditor != null && mInputManager != null) {
			mInputManager.hideSoftInputFromWindow(mInputEditor.getWindowToken(), 0);
		}
	 }

    @Override
    protected void onListItemClick(HtcListView l, View v, final int position, long id) {

        if (null == mParent)
            return;

        if (DEBUG) {
            Log.v(TAG, "onListItemClick: position: " + position + " id: " + id);
        }

        ListAdapter adapter = this.getListAdapter();

        if (null == adapter)
            return;

        HtcCheckBox itemCheckBox = null;
        HtcCheckBox itemCheckBoxOutCapsule = null;
        if (v instanceof HtcListItemBuilder) {
            HtcListItemBuilder view = (HtcListItemBuilder) v;
            itemCheckBox = view.getCheckBox();
        }

        Object obj = v.getTag();
        if (null != obj && obj instanceof BaseContactListItemCache) {
            itemCheckBoxOutCapsule = ((BaseContactListItemCache) obj).mListItemCheckBox;
        }

        // The count is refreshed first so the limit check below compares the current total.
        mParent.startUpdateTitleCount();
        // At or above the limit, tapping an unchecked group only shows the alert and opens
        // nothing. A checked group can still be opened to change or clear its picks. Example: max
        // 10, count 10, unchecked row gives the alert. A row with no cached checkbox skips the
        // check.
        if ((mParent.getTitleCount() >= mParent.getPickerMaxSelectedNumber())
                && (null != itemCheckBoxOutCapsule)
                && (!itemCheckBoxOutCapsule.isChecked())) {
            showAlertDialog();
        } else {

            Cursor cursor = null;
            // The row item must be a Cursor already positioned on this row. Any other item makes
            // the click return without action.
            Object object = adapter.getItem(position);

            if (null != object) {
                if (Cursor.class.isInstance(object)) {
                    cursor = (Cursor) object;
                }
                if (null == cursor)
                    return;
                int idx = cursor.getColumnIndexOrThrow("display_name");
                String sGroupTitle = cursor.getString(idx);
                if (null == sGroupTitle) {
                    sGroupTitle = "";
                }
                // Cached so the result can be applied to this row and title. A second click before
                // the result comes back overwrites both.
                mCacheCheckBox = itemCheckBox;
                mCacheTitle = sGroupTitle;

                // The data kind selects the MIME type of the request. Any other kind leaves the
                // type null.
                String sType = null;
                if (251658241 == mlist_data_kind) {
                    sType = "vnd.android.cursor.dir/email_v2";
                } else if (251658242 == mlist_data_kind) {
                    sType = "vnd.android.cursor.dir/phone_v2";
                } else if (251658243 == mlist_data_kind) {
                    sType = "vnd.android.cursor.dir/phone_v2-and-email_v2";
                }

                // Exact title matches flag the two special groups so the receiving picker can
                // treat them apart.
                boolean isFavorite = ("Favorite_8656150684447252476_6727701920173350445".equals(sGroupTitle));
                boolean isFrequency = ("Frequent Contacts".equals(sGroupTitle));

                Intent gottenIntent = new Intent(Intent.ACTION_GET_CONTENT);
                String sPackageName = null;
                Activity activity = getActivity();
                if (null != activity) {
                    sPackageName = activity.getPackageName();
                }
                // Limits the intent to this app's package when a package name is known.
                if (!TextUtils.isEmpty(sPackageName)) {
                    gottenIntent.setPackage(sPackageName);
                }
                gottenIntent.setType(sType);

                gottenIntent.putExtra("group_title", mCacheTitle);
                gottenIntent.putExtra("is_favorite", isFavorite);
                gottenIntent.putExtra("is_frequency", isFrequency);
                gottenIntent.putExtra("contact_list", true);

                // Earlier picks for this group are passed along so the picker can start from them.
                // They are left out the first time a group is opened.
                ArrayList<Integer> PhoneList = mGroupPhoneCollection.get(sGroupTitle);
                if (null != PhoneList) {
                    gottenIntent.putIntegerArrayListExtra("phone_list", PhoneList);
                }
                ArrayList<Integer> MailList = mGroupMailCollection.get(sGroupTitle);
                if (null != MailList) {
                    gottenIntent.putIntegerArrayListExtra("mail_list", MailList);
                }
                this.startActivityForResult(gottenIntent, REQUEST_GROUP_EDIT);
            }
        }
    }

    @Override
    protected boolean setAllItemChecked(boolean checked) {
        // The group maps are cleared only when the parent reports success.
        boolean result = super.setAllItemChecked(checked);
        if (result) {
	    mGroupPhoneCollection.clear();
	    mGroupMailCollection.clear();
	    }	
        return result ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_GROUP_EDIT:
            if (resultCode == Activity.RESULT_OK) {
                GroupPickerContatsListAdapter adapter= getAdapter();
                if (null == adapter)
                    break;
                if (null == mParent)
                    break;
                if (null == data)
                    break;

                // Either list may be missing, and a missing list counts as zero.
                ArrayList<Integer> phoneDataList = data.getIntegerArrayListExtra(SET_INTENT_KEY_PHONE_PICKID);
                ArrayList<Integer> mailDataList = data.getIntegerArrayListExtra(SET_INTENT_KEY_MAIL_PICKID);

                int phoneDataCount = (phoneDataList != null) ? phoneDataList.size() : 0;
                int mailDataCount = (mailDataList != null) ? mailDataList.size() : 0;
                int groupCount = phoneDataCount + mailDataCount;
                boolean groupChecked = (groupCount > 0);

                // This group's old count is taken out of the total before the new one is added.
                // Example: total 8, old group count 3, max 10: a new count of 5 gives 5+5=10 and
                // passes, while 6 gives 11 and shows the alert with nothing stored. An empty
                // result always passes because groupChecked is false.
                int cacheTitleCount = adapter.getGroupTitleCount(mCacheTitle);
                int oldCount = mParent.getTitleCount() - cacheTitleCount;
                if (oldCount + groupCount > mParent.getPickerMaxSelectedNumber()
                        && groupChecked) {
                    showAlertDialog();
                    break;
                }

                // Null lists are stored too. A key with a null list still counts as present for
                // the contain methods, so collectDataToEntryList will not add that title as a
                // whole group.
                mGroupPhoneCollection.put(mCacheTitle, phoneDataList);
                mGroupMailCollection.put(mCacheTitle, mailDataList);
                // The checkbox follows whether anything was picked, so an empty result unchecks
                // the row.
                if (null != mCacheCheckBox) {
                    mCacheCheckBox.setChecked(groupChecked);
                }

                // The count and flag are stored before the parent count is refreshed.
                adapter.putGroupTitleCount(mCacheTitle, groupCount);
                adapter.putGroupTitleChecked(mCacheTitle, groupChecked);
                mParent.startUpdateTitleCount();
                // If this group has no selected phone or email, the OK button is shown grey.
                mParent.enableOrNotSaveOKButton();

                // Close the soft keyboard when returning from the group.
				hidSoftwareKey();
            }
            break;
        }
    }

    public void removeGroupPhoneCollection(String sTitle) {
        // Once removed, a title the adapter still maps is added as a whole group by
        // collectDataToEntryList.
        mGroupPhoneCollection.remove(sTitle);
    }

    public void removeGroupMailCollection(String sTitle) {
        mGroupMailCollection.remove(sTitle);
    }

    public void removeAllGroupPhoneMailDataCollection() {
        mGroupPhoneCollection.clear();
        mGroupMailCollection.clear();
    }

    public boolean containGroupPhoneCollection(String sTitle) {
        boolean isContain = false;
        // An empty or null title always gives false.
        if (!TextUtils.isEmpty(sTitle) && null != mGroupPhoneCollection) {
            isContain = mGroupPhoneCollection.containsKey(sTitle);
        }
        return isContain;
    }

    public boolean containGroupMailCollection(String sTitle) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(sTitle) && null != mGroupMailCollection) {
            isContain = mGroupMailCollection.containsKey(sTitle);
        }
        return isContain;
    }

    @Override
    public boolean collectData(CollectDataStructure dataStructure) {
        boolean result = false;
        ArrayList<Integer> editMethodIdList = new ArrayList<Integer>();
        ArrayList<Integer> editPhoneIdList = new ArrayList<Integer>();
        GroupPickerContatsListAdapter adapter = getAdapter();
        if (null == dataStructure) {
            result = false;
        } else if (null == adapter) {
            result = super.collectData(dataStructure);
        } else {
            ListAdapter listAdapter = this.getListAdapter();
            if (null == listAdapter) {
                result = super.collectData(dataStructure);
            } else {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    Cursor cursor = null;
                    Object object = listAdapter.getItem(i);
                    if (null != object) {
                        if (Cursor.class.isInstance(object)) {
                            cursor = (Cursor) object;
                        }
                        if (null == cursor)
                            continue;
                        int idx = cursor.getColumnIndexOrThrow("display_name");
                        String sGroupTitle = cursor.getString(idx);
                        if (null == sGroupTitle) {
                            sGroupTitle = "";
                        }

                        boolean groupChecked = false;

                        // The flag is an object that is null for titles never touched, and null
                        // counts as unchecked.
                        if (null == adapter.getGroupTitleChecked(sGroupTitle)) {
                            groupChecked = false;
                        } else {
                            groupChecked = adapter.getGroupTitleChecked(sGroupTitle);
                        }
                        boolean hasData = false;
                        ArrayList<Integer> dataMailList = mGroupMailCollection.get(sGroupTitle);
                        ArrayList<Integer> dataPhoneList = mGroupPhoneCollection.get(sGroupTitle);
                        if (null != dataMailList) {
                            hasData = true;
                            editMethodIdList.addAll(dataMailList);
                        }
                        if (null != dataPhoneList) {
                            hasData = true;
                            editPhoneIdList.addAll(dataPhoneList);
                        }
                        // A checked group with picked ids has its flag rewritten to false before
                        // super.collectData runs. A checked group with none stays true.
                        if (groupChecked) {
                            adapter.putGroupTitleChecked(sGroupTitle, !hasData);
                        }
                    }
                }
                int totalPickDataCount = 0;
                if (null != editMethodIdList) {
                    totalPickDataCount += editMethodIdList.size();
                }
                if (null != editPhoneIdList) {
                    totalPickDataCount += editPhoneIdList.size();
                }

                if (251658242 == mlist_data_kind ||
                    251658243 == mlist_data_kind) {
                    dataStructure.addIntegerData(SET_INTENT_KEY_PHONE_PICKID, editPhoneIdList);
                }

                dataStructure.addIntegerData(SET_INTENT_KEY_MAIL_PICKID, editMethodIdList);
                result = super.collectData(dataStructure);
                if (totalPickDataCount > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Turns every id in every group list into an entry of the given type, using the id for both id
     * arguments. Null lists and null ids are skipped, and the order follows HashMap iteration,
     * which is unspecified.
     */
    protected void addPickedDataToList(final int pickedDataType,
            final HashMap<String, ArrayList<Integer>> groupMailPhoneCollection,
            final ArrayList<AddressEntryDataItem> list) {

        if ((null != groupMailPhoneCollection) && (null != list)) {
            for (String groupTitle : groupMailPhoneCollection.keySet()) {
                ArrayList<Integer> pickedData = groupMailPhoneCollection.get(groupTitle);
                if (null != pickedData) {
                    for (Integer id : pickedData) {
                        if (null != id) {
                            AddressEntryDataItem tempData = new AddressEntryDataItem(
                                    null, null, pickedDataType,
                                    id.intValue(), id.intValue(), false, false);
                            list.add(tempData);
                        }
                    }
                }
            }
        }
    }

    // Collects the checked groups and picked group data as address entries
    @Override
    public ArrayList<AddressEntryDataItem> collectDataToEntryList() {

        // Titles the adapter maps that have no picked-data entry form ungroupSet and are expanded
        // by the adapter. Phone ids are then added as type 0 and mail ids as type 1. Nothing is
        // added when there is no adapter or no mapped titles.
        ArrayList<AddressEntryDataItem> list = new ArrayList<AddressEntryDataItem>();
        GroupPickerContatsListAdapter adapter = getAdapter();

        if (null != adapter) {
            Set<String> mappedTitles = adapter.getAllMapTitles();
            HashSet<String> ungroupSet = new HashSet<String>();
            if (null != mappedTitles) {
                for (String sTitle : mappedTitles) {
                    if (!containGroupMailCollection(sTitle) &&
                            !containGroupPhoneCollection(sTitle)) {
                        ungroupSet.add(sTitle);
                    }
                }

                adapter.addCheckedGroupContactToContactList(false, ungroupSet, list);

                addPickedDataToList(0,
                        mGroupPhoneCollection, list);

                addPickedDataToList(1,
                        mGroupMailCollection, list);
            }
        }

        return list;
    }

    @Override
    protected String getCurrentFragmentTag() {
        // Tag that identifies this fragment as the editable group picker.
        return "EDITABLE_GROUP_PICKER";
    }
}
