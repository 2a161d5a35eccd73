/*
 * Reuses the group blacklist list behaviour with VIP wording: the delete confirmation shows the
 * remove-contact title and a VIP-specific description.
 */
package com.htc.contacts.blacklist;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;

public class HtcVipListPickerFragment extends HtcGroupBlackListFragment {
	private static final String TAG = "HtcVipListPickerFragment";
	
	@Override
	protected int getDeleteTitleResource() {
		return R.string.htc_title_RemoveContact;
	}

	@Override
	protected int getDeleteDescriptionResource() {
		return ResourcesUtils.getVIPString.res_htc_delete_vip_description();
	}

}
