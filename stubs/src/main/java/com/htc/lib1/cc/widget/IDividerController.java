/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

/** Tells a list which divider to draw below the row at a position. */
public interface IDividerController {
    int getDividerType(int position);
}
