package com.htc.contacts.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.VoicemailContract;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.contactssub.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S3-18: a voicemail whose audio is not on the phone yet is asked for, and the controls wait for it. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailPlaybackTest {

    @Test
    public void voicemailWithoutContentIsFetched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoicemailPlaybackLayout layout = new VoicemailPlaybackLayout(activity);
        Uri voicemail = Uri.parse("content://com.android.voicemail/voicemail/7");

        VoicemailPlaybackPresenter.getInstance(activity, null).setPlaybackView(layout, voicemail, null, true);

        TextView state = (TextView) layout.findViewById(R.id.vvm_playback_state_text);
        assertEquals(activity.getString(R.string.voicemail_fetching_content), state.getText().toString());
        assertFalse(((SeekBar) layout.findViewById(R.id.vvm_playback_seek)).isEnabled());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent fetch = sent.get(sent.size() - 1);
        assertEquals(VoicemailContract.ACTION_FETCH_VOICEMAIL, fetch.getAction());
        assertEquals(voicemail, fetch.getData());
    }
}
