package com.htc.peopleyouknow;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S3-35: the app's contacts reach the friend-suggestion service across the binder, and its suggestions come back. */
@RunWith(RobolectricTestRunner.class)
public class IPeopleYouKnowServiceTest {

    @Test
    public void friendSuggestionsTravelThroughTheBinder() throws Exception {
        final IPeopleYouKnowService.Stub service = new IPeopleYouKnowService.Stub() {
            public FriendSuggestion[] getFriendSuggestion(ContactData[] contacts, int[] resultCode) {
                FriendSuggestion suggestion = new FriendSuggestion();
                suggestion.setFriendUID("uid-" + contacts[0].getMobilesList().get(0));
                suggestion.matchedEmail = contacts[0].getEmailsList().get(0);
                resultCode[0] = contacts.length;
                return new FriendSuggestion[] {suggestion};
            }

            public int requestFriend(String friendUID) {
                return 0;
            }

            public FriendRequest[] getFriendRequest(int[] resultCode) {
                return new FriendRequest[0];
            }

            public int confirmFriendRequest(String friendUID) {
                return 0;
            }

            public int IgnoreFriendRequest(String friendUID) {
                return 0;
            }

            public int openProfile(String friendUID) {
                return 0;
            }
        };
        // Another process's binder: no local interface, so the client marshals through the proxy.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        IPeopleYouKnowService client = IPeopleYouKnowService.Stub.asInterface(remote);

        ContactData contact = new ContactData(7);
        contact.getMobilesList().add("5550100");
        contact.getEmailsList().add("ann@example.com");
        int[] resultCode = new int[1];
        FriendSuggestion[] suggestions = client.getFriendSuggestion(new ContactData[] {contact}, resultCode);

        assertEquals(1, suggestions.length);
        assertEquals("uid-5550100", suggestions[0].getFriendUID());
        assertEquals("ann@example.com", suggestions[0].matchedEmail);
        assertEquals(1, resultCode[0]);
    }
}
