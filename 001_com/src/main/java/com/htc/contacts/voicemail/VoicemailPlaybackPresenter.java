package com.htc.contacts.voicemail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.VoicemailContract;
import android.provider.VoicemailContract.Voicemails;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Plays one visual voicemail into a {@link PlaybackView}: plays, pauses and seeks its audio, turns
 * the speaker on and off, and asks for the audio to be fetched when it is not on the phone yet.
 * One presenter serves the voicemail list; the position survives the screen's restart.
 */
public class VoicemailPlaybackPresenter implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VoicemailPlaybackPresenter";
    private static final String KEY_URI = "VoicemailPlaybackPresenter.uri";
    private static final String KEY_POSITION = "VoicemailPlaybackPresenter.position";
    private static final long FETCH_CONTENT_TIMEOUT_MS = 20000;

    /** The view of the playback controls. */
    public interface PlaybackView {
        void setPresenter(VoicemailPlaybackPresenter presenter, Uri voicemailUri);

        void onPlaybackStarted(int duration, ScheduledExecutorService executorService);

        void onPlaybackStopped();

        void onSpeakerphoneOn(boolean on);

        void onPlaybackError();

        void setClipPosition(int clipPositionInMillis, int clipLengthInMillis);

        void setSuccess();

        void setIsFetchingContent();

        void setFetchContentTimeout();

        int getDesiredClipPosition();

        void disableUiElements();

        void enableUiElements();
    }

    /** Asked to delete the voicemail that is shown. */
    public interface OnVoicemailDeletedListener {
        void onVoicemailDeleteRequest(Uri voicemailUri);
    }

    private static VoicemailPlaybackPresenter sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    private PlaybackView mView;
    private Uri mVoicemailUri;
    private MediaPlayer mMediaPlayer;
    private int mPosition;
    private boolean mPlaying;
    private OnVoicemailDeletedListener mDeletedListener;

    private final Runnable mFetchTimeout = new Runnable() {
        public void run() {
            if (mView != null) {
                mView.setFetchContentTimeout();
            }
        }
    };

    public static synchronized VoicemailPlaybackPresenter getInstance(Activity activity, Bundle savedInstanceState) {
        if (sInstance == null) {
            sInstance = new VoicemailPlaybackPresenter(activity.getApplicationContext());
        }
        if (savedInstanceState != null) {
            sInstance.mVoicemailUri = savedInstanceState.getParcelable(KEY_URI);
            sInstance.mPosition = savedInstanceState.getInt(KEY_POSITION, 0);
        }
        return sInstance;
    }

    private VoicemailPlaybackPresenter(Context context) {
        mContext = context;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_URI, mVoicemailUri);
        outState.putInt(KEY_POSITION, getMediaPlayerPosition());
    }

    public void setOnVoicemailDeletedListener(OnVoicemailDeletedListener listener) {
        mDeletedListener = listener;
    }

    /**
     * Shows the voicemail in the view: plays it (from the start, or at once when asked) when its
     * audio is on the phone, else asks the voicemail source to fetch it.
     */
    public void setPlaybackView(PlaybackView view, Uri voicemailUri, Uri callLogUri, boolean startPlayingImmediately) {
        if (!voicemailUri.equals(mVoicemailUri)) {
            mPosition = 0;
        }
        mView = view;
        mVoicemailUri = voicemailUri;
        view.setPresenter(this, voicemailUri);
        view.onSpeakerphoneOn(isSpeakerphoneOn());
        mHandler.removeCallbacks(mFetchTimeout);
        if (hasContent()) {
            view.setSuccess();
            view.enableUiElements();
            if (startPlayingImmediately) {
                resumePlayback();
            }
        } else {
            view.setIsFetchingContent();
            Intent fetch = new Intent(VoicemailContract.ACTION_FETCH_VOICEMAIL, voicemailUri);
            mContext.sendBroadcast(fetch);
            mHandler.postDelayed(mFetchTimeout, FETCH_CONTENT_TIMEOUT_MS);
        }
    }

    private boolean hasContent() {
        Cursor c = mContext.getContentResolver().query(mVoicemailUri, new String[] {Voicemails.HAS_CONTENT}, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    public void resumePlayback() {
        if (mView == null || mVoicemailUri == null) {
            return;
        }
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setDataSource(mContext, mVoicemailUri);
                mMediaPlayer.prepare();
            }
            mMediaPlayer.seekTo(mPosition);
            mMediaPlayer.start();
            mPlaying = true;
            mView.onPlaybackStarted(mMediaPlayer.getDuration(), mScheduledExecutor);
        } catch (IOException | IllegalStateException e) {
            Log.w(TAG, "Cannot play " + mVoicemailUri, e);
            releasePlayer();
            mView.onPlaybackError();
        }
    }

    public void pausePlayback() {
        if (mMediaPlayer != null && mPlaying) {
            mMediaPlayer.pause();
            mPosition = mMediaPlayer.getCurrentPosition();
        }
        mPlaying = false;
        if (mView != null) {
            mView.onPlaybackStopped();
        }
    }

    /** Pauses while the user drags the position; playing goes on after the drag if it was on. */
    public void pausePlaybackForSeeking() {
        if (mMediaPlayer != null && mPlaying) {
            mMediaPlayer.pause();
        }
    }

    public void resumePlaybackAfterSeeking(int desiredPositionMs) {
        mPosition = desiredPositionMs;
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(desiredPositionMs);
            if (mPlaying) {
                mMediaPlayer.start();
            }
        }
    }

    public int getMediaPlayerPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : mPosition;
    }

    private AudioManager audioManager() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isSpeakerphoneOn() {
        return audioManager().isSpeakerphoneOn();
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager().setSpeakerphoneOn(on);
        if (mView != null) {
            mView.onSpeakerphoneOn(on);
        }
    }

    public void requestDeleteVoiceMail() {
        if (mDeletedListener != null) {
            mDeletedListener.onVoicemailDeleteRequest(mVoicemailUri);
        }
    }

    /** Stops playing and forgets the voicemail, e.g. when another row is chosen or the row is deleted. */
    public void resetAll() {
        mHandler.removeCallbacks(mFetchTimeout);
        if (mView != null && mPlaying) {
            mView.onPlaybackStopped();
        }
        releasePlayer();
        mPlaying = false;
        mPosition = 0;
        mVoicemailUri = null;
        mView = null;
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void onCompletion(MediaPlayer mp) {
        mPlaying = false;
        mPosition = 0;
        if (mView != null) {
            mView.onPlaybackStopped();
            mView.setClipPosition(0, mp.getDuration());
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        mPlaying = false;
        if (mView != null) {
            mView.onPlaybackError();
        }
        return true;
    }
}
