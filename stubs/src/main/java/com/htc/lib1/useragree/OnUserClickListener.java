/*
 * Stand-in for the listener of the vendor's user-agreement dialog: which is 1 when the user agrees,
 * 0 otherwise.
 */
package com.htc.lib1.useragree;

public interface OnUserClickListener {

    void onUserClick(int which);
}
