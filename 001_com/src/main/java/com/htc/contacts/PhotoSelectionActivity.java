/*
 * A contact's photo shown large over the card. With the edit button shown, choosing it returns
 * RESULT_OK, and the card then offers taking or picking a new photo; a tap elsewhere, or back,
 * closes it with RESULT_CANCELED.
 */
package com.htc.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.io.IOException;
import java.io.InputStream;

public class PhotoSelectionActivity extends Activity {
    private static final String EXTRA_PHOTO_URI = "photo_uri";
    private static final String EXTRA_CONTACT_ID = "contact_id";
    private static final String EXTRA_PHOTO_BOUNDS = "photo_bounds";
    private static final String EXTRA_IS_PROFILE = "is_profile";
    private static final String EXTRA_IS_DIRECTORY_CONTACT = "is_directory_contact";
    private static final String EXTRA_EXPAND_PHOTO = "expand_photo";
    private static final String EXTRA_SHOW_EDIT = "show_edit";

    /** For a contact's card: its photo (a display_photo URI) and the contact. */
    public static Intent buildIntent(Context context, Uri photoUri, Bitmap photo, Rect photoBounds, HtcContactInfoBase contactInfo,
            boolean isProfile, boolean isDirectoryContact, boolean expandPhotoOnClick, boolean showEditIcon) {
        return buildIntent(context, photoUri, photo, photoBounds, isProfile, isDirectoryContact, expandPhotoOnClick, showEditIcon)
                .putExtra(EXTRA_CONTACT_ID, contactInfo == null ? -1 : contactInfo.id);
    }

    /** For a card whose photo URI is the contact's own (my profile). */
    public static Intent buildIntent(Context context, Uri photoUri, Bitmap photo, Rect photoBounds,
            boolean isProfile, boolean isDirectoryContact, boolean expandPhotoOnClick, boolean showEditIcon) {
        return new Intent(context, PhotoSelectionActivity.class)
                .putExtra(EXTRA_PHOTO_URI, photoUri)
                .putExtra(EXTRA_PHOTO_BOUNDS, photoBounds)
                .putExtra(EXTRA_IS_PROFILE, isProfile)
                .putExtra(EXTRA_IS_DIRECTORY_CONTACT, isDirectoryContact)
                .putExtra(EXTRA_EXPAND_PHOTO, expandPhotoOnClick)
                .putExtra(EXTRA_SHOW_EDIT, showEditIcon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xCC000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView photo = new ImageView(this);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photo.setImageBitmap(loadPhoto((Uri) intent.getParcelableExtra(EXTRA_PHOTO_URI)));
        root.addView(photo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (intent.getBooleanExtra(EXTRA_SHOW_EDIT, false)) {
            HtcRimButton edit = new HtcRimButton(this);
            edit.setText(R.string.va_edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            root.addView(edit, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        setContentView(root);
    }

    /** The photo at a display_photo URI, or the contact's own photo for a contact URI; null when there is none. */
    private Bitmap loadPhoto(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = uri.toString().startsWith(Contacts.CONTENT_URI.toString())
                    ? Contacts.openContactPhotoInputStream(getContentResolver(), uri, true)
                    : getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
