/*
 * Declares what a search-list picker's host provides: footer and OK-button control, delete mode,
 * limits and counts on selections, a title count and refreshing the save button's state.
 */
package com.htc.contacts.picker.widget;

import com.htc.contacts.widget.HtcButtonFrameLayout;

public interface SearchListPickerParent {
    public void registerFragmentTag(String tag);
    public void setOkButtonTextResourceId(int resId);
    public void setIsDeleteMode(boolean isDeleteMode);
    public boolean checkSelectAllOverCounts(int totalCounts, String who);
    public void setFooterShow(boolean show);
    public int getPickerMaxSelectedNumber();
    public int getTitleCount();
    public HtcButtonFrameLayout getFooter();
    public void updateSaveButtonState(); 
}
