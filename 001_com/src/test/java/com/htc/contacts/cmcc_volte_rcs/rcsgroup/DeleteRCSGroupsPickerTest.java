package com.htc.contacts.cmcc_volte_rcs.rcsgroup;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.OtherAppProvider;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** S1-56: the RCS group chat ticked for deletion is deleted from the chats once confirmed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedAsyncQueryHandler.class)
public class DeleteRCSGroupsPickerTest {

    /** The RCS messaging app's group chats, as its provider gives them to other apps. */
    public static class RcsChats extends OtherAppProvider {
        static SQLiteDatabase sDb;

        @Override
        public boolean onCreate() {
            sDb = SQLiteDatabase.create(null);
            sDb.execSQL("CREATE TABLE group_chat (_id INTEGER PRIMARY KEY, chat_id TEXT, chat_name TEXT)");
            sDb.execSQL("INSERT INTO group_chat (chat_id, chat_name) VALUES ('c1', 'Book club'), ('c2', 'Family')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return sDb.query("group_chat", projection, selection, args, null, null, order);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return sDb.delete("group_chat", selection, args);
        }

    }

    private static int chats() {
        try (Cursor c = RcsChats.sDb.query("group_chat", null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void tickedGroupChatIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(RcsChats.class).create("com.brasavik.rcs.messaging");
        DeleteRCSGroupsPicker picker = Robolectric.buildActivity(DeleteRCSGroupsPicker.class).setup().get();
        HostData.waitFor(() -> picker.getListView().getChildCount() == 2);

        picker.getListView().performItemClick(picker.getListView().getChildAt(0), 0, 0);
        ((HtcButtonFrameLayout) picker.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> chats() == 1);

        assertEquals(1, chats());
    }
}
