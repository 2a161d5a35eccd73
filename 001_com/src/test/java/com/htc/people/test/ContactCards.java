package com.htc.people.test;

import android.app.Activity;
import android.content.Intent;

import com.htc.contacts.ContactDetailLayerCarouselActivity;
import com.htc.contacts.fragment.ContactDetailLayerCarouselFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Opens a contact's card as the app's intents do, and waits until its info has loaded for the tabs. */
public final class ContactCards {

    private ContactCards() {
    }

    public static ContactDetailLayerCarouselFragment open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ContactDetailLayerCarouselActivity.class, intent).setup().get();
        ContactDetailLayerCarouselFragment card = null;
        for (int i = 0; i < 100 && (card == null || !card.isDetailInfoLoaded()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            card = (ContactDetailLayerCarouselFragment) activity.getFragmentManager()
                    .findFragmentByTag("ContactDetailLayerCarouselActivity");
        }
        ShadowLooper.idleMainLooper();
        return card;
    }
}
