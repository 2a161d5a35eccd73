package com.htc.contacts.model;

import com.htc.lib1.cc.widget.HtcFooterButton;

import java.util.ArrayList;

/** A tab fragment that gives its carousel the footer buttons to show while it is current. */
public interface FragmentInitialInterface {
    ArrayList<HtcFooterButton> getFooterButtons();

    HtcFooterButton getMenuButton();
}
