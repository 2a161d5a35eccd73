/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

/** A list item component that can switch to the larger car-mode look. */
public interface IHtcListItemAutoMotiveControl {
    void setAutoMotiveMode(boolean enable);
}
