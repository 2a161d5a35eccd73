/*
 * A section-separator rule that can be turned off: when disabled, shouldSeparate always returns
 * false, and otherwise the parent class decides.
 */
package com.htc.contacts.widget;

class ControlableHtcListItemSeparable extends SimpleHtcListItemSeparable {
	/**
	 * Only the three-argument constructor changes this here.
	 */
	protected boolean mEnableSeparable = true;

    public ControlableHtcListItemSeparable(String title) {
        super(title);
    }
    
    public ControlableHtcListItemSeparable(String title, boolean isReverseGroupPosition) {
        super(title,isReverseGroupPosition);
    }
    
	public ControlableHtcListItemSeparable(
			String title, boolean isReverseGroupPosition, boolean enable) {
		super(title, isReverseGroupPosition);
		mEnableSeparable = enable;
	}
	@Override
	public boolean shouldSeparate(Object listItem) {
		if (!mEnableSeparable) {
			return false;
		}
		return super.shouldSeparate(listItem);
	}


}
