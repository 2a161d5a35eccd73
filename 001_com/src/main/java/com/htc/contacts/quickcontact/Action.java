/*
 * Describes one contact entry that can be acted on: its display text, icons, MIME type and data
 * row, a primary and an alternate intent, plus the Collapsible methods from Collapser.
 */
package com.htc.contacts.quickcontact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.htc.contacts.Collapser;

public interface Action extends Collapser.Collapsible<Action> {
    public CharSequence getSubtitle();
    public CharSequence getBody();
    public Drawable getAlternateIcon();
    public String getAlternateIconDescription();
    public int getPhoneIcon();
    public String getMimeType();
    public Uri getDataUri();
    public long getDataId();
    public Boolean isPrimary();

    public Intent getIntent();
    public Intent getAlternateIntent();
}
