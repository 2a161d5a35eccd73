/*
 * Static lookup of a contact-type Drawable, which returns null for every input.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AccountTypeDrawable {
	public static Drawable getContactTypeDrawable(int contactType, Context context) {
		return null;
	}
}
