package com.htc.contacts.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.VoicemailContract;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * A voicemail whose audio is on the phone plays at once; one whose audio is not there yet is asked
 * for, and the controls wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailPlaybackTest {

    /** A voicemail as the call log keeps it; its URI. */
    private static Uri voicemail(ContentResolver resolver, String number) {
        return ContentUris.withAppendedId(VoicemailContract.Voicemails.CONTENT_URI,
                HostData.addCall(resolver, number, CallLog.Calls.VOICEMAIL_TYPE, System.currentTimeMillis()));
    }

    private static String state(VoicemailPlaybackLayout layout) {
        return ((TextView) layout.findViewById(R.id.vvm_playback_state_text)).getText().toString();
    }

    @Test
    public void voicemailPlaysOrIsFetched() throws Exception {
        HostProviders.register();
        ReflectionHelpers.setStaticField(VoicemailPlaybackPresenter.class, "sInstance", null); // kept from an earlier test
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        Uri fetched = voicemail(resolver, "0212345678");
        Uri pending = voicemail(resolver, "0287654321");
        // the voicemail source has fetched the first one's audio
        try (OutputStream audio = resolver.openOutputStream(fetched)) {
            audio.write(new byte[] { 1, 2, 3 });
        }
        ContentValues content = new ContentValues();
        content.put(VoicemailContract.Voicemails.HAS_CONTENT, 1);
        resolver.update(fetched, content, null, null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getApplicationContext(), fetched),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance(activity, null);

        VoicemailPlaybackLayout playing = new VoicemailPlaybackLayout(activity);
        presenter.setPlaybackView(playing, fetched, null, true);
        assertEquals(activity.getString(R.string.voicemail_playback_vm), state(playing));
        assertTrue(((SeekBar) playing.findViewById(R.id.vvm_playback_seek)).isEnabled());

        VoicemailPlaybackLayout waiting = new VoicemailPlaybackLayout(activity);
        presenter.setPlaybackView(waiting, pending, null, true);
        assertEquals(activity.getString(R.string.voicemail_fetching_content), state(waiting));
        assertFalse(((SeekBar) waiting.findViewById(R.id.vvm_playback_seek)).isEnabled());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(VoicemailContract.ACTION_FETCH_VOICEMAIL, sent.get(0).getAction());
        assertEquals(pending, sent.get(0).getData());

        // the audio comes within the fetch's time limit and the voicemail is shown again
        resolver.update(pending, content, null, null);
        presenter.setPlaybackView(waiting, pending, null, false);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals("", state(waiting));
    }
}
