package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import com.htc.contactssub.R;
import com.htc.people.test.ContactCards;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** S6-05: a contact's updates tab connects to the social service; with no social account to sync, it says there are no updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailPrismFragmentTest {

    @Test
    public void noSocialAccountEndsInTheEmptyUpdatesText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContactDetailLayerCarouselFragment card = ContactCards.open(new Intent(Intent.ACTION_VIEW,
                ContactRows.insertContact(app.getContentResolver(), "Ada", "Lovelace", "0212345678"))
                .putExtra("DefaultTab", "PEOPLE_DETAIL_UPDATES_EVENTS"));
        HostData.waitFor(() -> emptyText(card).length() > 0);
        assertEquals(app.getString(R.string.htc_SNEmptyUpdateEventMsg), emptyText(card).getText().toString());
    }

    private static TextView emptyText(ContactDetailLayerCarouselFragment card) {
        for (Fragment tab : card.getChildFragmentManager().getFragments()) {
            if (tab instanceof ContactDetailPrismFragment && tab.getView() != null) {
                return (TextView) tab.getView().findViewById(R.id.emptyText);
            }
        }
        return new TextView(card.getActivity());
    }
}
