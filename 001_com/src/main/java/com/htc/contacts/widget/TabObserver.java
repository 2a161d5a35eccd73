package com.htc.contacts.widget;

/**
 * Callbacks for a tab control: one for a tab being pressed and one for it being released, each
 * given the tab's index and tag, and one for a switch between tabs, given both the old and the new
 * index and tag.
 */
public interface TabObserver{
	 /**
     * Be called when press on a Tab button.
     * @param curIndex currently Tab index.
     * @param tag currently Tab Tag.
     */
    public void onTabControlPressed(int curIndex, String tag);
    
    /**
     * Be called when release on a Tab button.
     * @param curIndex currently Tab index.
     * @param tag currently Tab Tag.
     */
    public void onTabControlReleased(int curIndex, String tag);
    
    /**
     * Be called when change button.
     * @param oldIndex before change Tab index.
     * @param newIndex current Tab index.
     * @param oldTag  before change Tab Tag.
     * @param newTag  current Tab Tag.
     */
    public void onTabSwitched(int oldIndex, int newIndex, String oldTag, String newTag);
}
