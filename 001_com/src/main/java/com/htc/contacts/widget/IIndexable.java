/*
 * Describes how items are split into index groups: how many groups there are, how many items each
 * group holds, and display info for each group.
 */
package com.htc.contacts.widget;

public interface IIndexable {
    public int getIndexCount(); // compute how many index should be separated

    public int getIndexItemCountAt(int index); // it should does not care about the "SHOW_ALL" entry

    public static class IndexItemInfo {
        public boolean isShow;
        public boolean isShowMax;
        public int count;
    }

    public IndexItemInfo[] getIndexItemInfo();
}
