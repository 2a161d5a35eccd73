/*
 * Displays the playback controls for one voicemail: a seek bar, elapsed and remaining time labels,
 * a state label, speaker and delete buttons, and a play/pause button that is attached from
 * outside. It does not play audio itself. The presenter set through setPresenter drives it through
 * the PlaybackView callbacks, and the listeners send user actions back to that presenter. While
 * playback runs, a PositionUpdater fires every 33 ms on the presenter's executor thread and posts
 * work to the main thread, which reads the player position and calls setClipPosition. The
 * mIsPlaying flag, set only by the start and stop callbacks, decides whether a tap on play/pause
 * pauses or resumes.
 */
package com.htc.contacts.voicemail;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcImageButton;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Contains UI elements for a voicemail entry, including a play/pause button, elapsed time
 * indicator, and seek bar.
 * This class must be used from the main thread.
 */
@NotThreadSafe
public class VoicemailPlaybackLayout extends LinearLayout implements VoicemailPlaybackPresenter.PlaybackView {
    private static final String TAG = VoicemailPlaybackLayout.class.getSimpleName();
    
    /**
     * Stays null until setPresenter is called, and every listener checks it, so taps before that
     * point do nothing.
     */
    private VoicemailPlaybackPresenter mPresenter;
    private HtcIconButton mSpeakerButton;
    private HtcIconButton mDeleteButton;
    /**
     * Not part of the inflated layout: it arrives through setPlayPauseButton and may still be
     * null, so each use checks it first.
     */
    private HtcImageButton mStartStopButton;
    private SeekBar mPlaybackSeek;
    /**
     * At most one updater is referenced at a time; onPlaybackStarted stops and replaces it and
     * onPlaybackStopped stops and clears it.
     */
    private PositionUpdater mPositionUpdater;
    private TextView mStateText;//bottom_left
    private TextView mPositionText;//top_left
    private TextView mRemainText;//top_right

    private Context mContext;
    private Uri mVoicemailUri;
    /**
     * Touching the bar pauses playback, and releasing it resumes at the bar's progress.
     * onProgressChanged fires for user drags and for programmatic progress changes alike, and it
     * passes the bar's max as the clip length so the labels follow the thumb; for example, max
     * 30000 and progress 12000 show "00:12" and "-00:18".
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mPresenter != null) {
                mPresenter.pausePlaybackForSeeking();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mPresenter != null) {
                mPresenter.resumePlaybackAfterSeeking(seekBar.getProgress());
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setClipPosition(progress, seekBar.getMax());
        }
    };

    private final OnClickListener mSpeakerphoneListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPresenter != null) {
                // Toggles from the presenter's current state; the icon changes only when the
                // presenter calls back onSpeakerphoneOn.
                mPresenter.setSpeakerphoneOn(!mPresenter.isSpeakerphoneOn());
            }
        }
    };
    
    private final OnClickListener mDeleteVvmListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPresenter != null) {
              mPresenter.requestDeleteVoiceMail();  
            }
        }
    };

    /**
     * Only the start and stop callbacks change this, so it follows the presenter's reported state
     * rather than the last tap.
     */
    private boolean mIsPlaying = false;
    private final OnClickListener mStartStopButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPresenter != null) {
                if (mIsPlaying) {
                    mPresenter.pausePlayback();
                } else {
                    mPresenter.resumePlayback();
                }
            }
        }
    };

    public VoicemailPlaybackLayout(Context context) {
        this(context, null);
    }

    public VoicemailPlaybackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children here, so looking
        // them up on the returned view or on this view searches the same tree.
        View view = inflater.inflate(R.layout.voicemail_playback_layout, this);
        initViews(view);
    }

    @Override
    public void setPresenter(VoicemailPlaybackPresenter presenter, Uri voicemailUri) {
        mPresenter = presenter;
        mVoicemailUri = voicemailUri;
    }

    private void initViews(View view) {
    	if(view!=null){
    		mPlaybackSeek = (SeekBar) view.findViewById(R.id.vvm_playback_seek);        
    		mStateText = (TextView)view.findViewById(R.id.vvm_playback_state_text);
    		mPositionText = (TextView)view.findViewById(R.id.vvm_playback_duration_positon);
    		mRemainText = (TextView)view.findViewById(R.id.vvm_playback_duration_remained);
    		mSpeakerButton = (HtcIconButton) findViewById(R.id.vvm_playback_speaker);
    		// Shows speaker off until the presenter reports otherwise through onSpeakerphoneOn.
    		mSpeakerButton.setIconResource(R.drawable.icon_btn_speaker_off_light);
    		mDeleteButton = (HtcIconButton)findViewById(R.id.vvm_playback_delete);
    		mDeleteButton.setIconResource(R.drawable.icon_btn_delete_light);

	        mPlaybackSeek.setOnSeekBarChangeListener(mSeekBarChangeListener);
	        mSpeakerButton.setOnClickListener(mSpeakerphoneListener);
	        mDeleteButton.setOnClickListener(mDeleteVvmListener);
    	}
    }

    /**
     * Must be called for play/pause to do anything; the button starts on the play icon because
     * mIsPlaying starts false.
     */
    public void setPlayPauseButton(HtcImageButton button) {
        mStartStopButton = button;
        mStartStopButton.setImageResource(R.drawable.icon_btn_play_light_xl);
        mStartStopButton.setOnClickListener(mStartStopButtonListener);
    }

    @Override
    public void onPlaybackStarted(int duration, ScheduledExecutorService executorService) {
        mIsPlaying = true;
        
        if (mStartStopButton != null) {
            mStartStopButton.setImageResource(R.drawable.icon_btn_pause_light_xl);
        }

        // Stops the previous updater before replacing it, so two fixed-rate schedules never post
        // position updates at the same time.
        if (mPositionUpdater != null) {
            mPositionUpdater.stopUpdating();
            mPositionUpdater = null;
        }
        // The duration is fixed for this run of playback and becomes the clip length in each
        // setClipPosition call.
        mPositionUpdater = new PositionUpdater(duration, executorService);
        mPositionUpdater.startUpdating();
        if(mStateText != null){
        	mStateText.setText(getString(R.string.voicemail_playback_vm));
        }
    }

    @Override
    public void onPlaybackStopped() {
        mIsPlaying = false;
        if (mStartStopButton != null) {
            mStartStopButton.setImageResource(R.drawable.icon_btn_play_light_xl);
        }

        if (mPositionUpdater != null) {
            mPositionUpdater.stopUpdating();
            mPositionUpdater = null;
        }

        if(mStateText != null){
        	mStateText.setText(getString(R.string.voicemail_playback_vm));
        }
    }

    @Override
    public void onSpeakerphoneOn(boolean on) {
        if (on) {
        	mSpeakerButton.setIconResource(R.drawable.icon_btn_speaker_on_light);
        } else {
        	mSpeakerButton.setIconResource(R.drawable.icon_btn_speaker_off_light);
        }
    }

    @Override
    public void onPlaybackError() {
        // Stops the updater but keeps the reference; a later onPlaybackStarted or
        // onPlaybackStopped stops it again and drops it, and the repeat stop does nothing because
        // the future is already null.
        if (mPositionUpdater != null) {
            mPositionUpdater.stopUpdating();
        }
        disableUiElements();
        
        if(mStateText != null){
        	mStateText.setText(getString(R.string.voicemail_playback_error));
        }
        Toast.makeText(mContext, R.string.voicemail_play_fail_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setClipPosition(int clipPositionInMillis, int clipLengthInMillis) {
        // Clamps a negative position to 0 and raises the max to at least the position, so progress
        // never exceeds max; for example, position 5000 with length 4000 sets the max to 5000.
        int seekBarPositionMillis = Math.max(0, clipPositionInMillis);
        int seekBarMax = Math.max(seekBarPositionMillis, clipLengthInMillis);
        if (mPlaybackSeek != null) {
            if (mPlaybackSeek.getMax() != seekBarMax) {
                mPlaybackSeek.setMax(seekBarMax);
            }
            
            mPlaybackSeek.setProgress(seekBarPositionMillis);
        }
        if(mPositionText != null){
        	mPositionText.setText(formatAsMinutesAndSeconds(seekBarPositionMillis));
        }
        if(mRemainText != null){
        	// Remaining time is the clip length minus the clamped position, shown with a leading
        	// minus; 30000 and 12000 give "-00:18".
        	mRemainText.setText("-"+formatAsMinutesAndSeconds(clipLengthInMillis-seekBarPositionMillis));
        }
    }

    @Override
    public void setSuccess() {
    	mStateText.setText(null);
    }

    @Override
    public void setIsFetchingContent() {
        disableUiElements();
        if(mStateText != null){
        	mStateText.setText(getString(R.string.voicemail_fetching_content));
        }
    }

    @Override
    public void setFetchContentTimeout() {
        if (mStartStopButton != null) {
            mStartStopButton.setEnabled(true);
        }
        
        if(mStateText != null){
        	mStateText.setText(getString(R.string.voicemail_fetching_timout));
        }
        Toast.makeText(mContext, R.string.voicemail_download_fail_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getDesiredClipPosition() {
        // Reports the seek bar's progress as the requested position, or 0 when there is no bar.
        return mPlaybackSeek == null ? 0 : mPlaybackSeek.getProgress();
    }

    @Override
    public void disableUiElements() {
        if (mStartStopButton != null) {
            mStartStopButton.setEnabled(false);
        }
        
        if (mPlaybackSeek != null) {
            mPlaybackSeek.setProgress(0);
            mPlaybackSeek.setEnabled(false);
        }
        
        if(mPositionText != null){
        	mPositionText.setText(formatAsMinutesAndSeconds(0));
        }
        if(mRemainText != null){
        	mRemainText.setText(formatAsMinutesAndSeconds(0));
        }
    }

    @Override
    public void enableUiElements() {
        if (mStartStopButton != null) {
            mStartStopButton.setEnabled(true);
        }
        
        if (mPlaybackSeek != null) {
            mPlaybackSeek.setEnabled(true);
        }
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }
    
    /**
     * Integer division drops the milliseconds: 125999 ms gives 125 s, which is 2 min and 5 s,
     * shown as "02:05". Minutes are capped at 99 while the seconds are kept, so 6000 s shows
     * "99:00".
     */
    private String formatAsMinutesAndSeconds(int millis) {
        final int seconds = millis / 1000;
        int minutes = seconds / 60;
        int seconds2 = seconds - (minutes * 60);
        // Cap the display at two minute digits
        if(minutes>99) {
        	minutes = 99;
        }
        return String.format("%02d:%02d", minutes, seconds2);        
    }

    @ThreadSafe
    private final class PositionUpdater implements Runnable {
        /**
         * About thirty slider updates per second.
         */
        private static final int SLIDER_UPDATE_PERIOD_MILLIS = 33;

        private final Object mLock = new Object();
        @GuardedBy("mLock")
        private ScheduledFuture<?> mScheduledFuture;

        private final ScheduledExecutorService mExecutorService;

        private int mDurationMs;

        /**
         * Constructs and initializes the clip position updater.
         *
         * Must be called from the main thread.
         */
        public PositionUpdater(int durationMs, ScheduledExecutorService executorService) {
            mDurationMs = durationMs;
            mExecutorService = executorService;
        }

        /**
         * Runs on the main thread through post. A null future means stopUpdating ran after the
         * executor posted this, so the stale update is skipped.
         */
        private Runnable mUpdateClipPositionRunnable = new Runnable() {
            @Override
            public void run() {
                int positionMs;
                synchronized (mLock) {
                    if (mScheduledFuture == null) {
                        // Task was cancelled between run() executing and this runnable being posted
                        // to the main thread.
                        return;
                    }
                    if (mPresenter != null) {
                        positionMs = mPresenter.getMediaPlayerPosition();
                    } else {
                        return;
                    }
                }

                // Runs outside the lock, so view updates never hold mLock.
                setClipPosition(positionMs, mDurationMs);
            }
        };

        /**
         * Updates the clip position slider.
         *
         * Called from the executor thread.
         */
        @Override
        public void run() {
            post(mUpdateClipPositionRunnable);
        }

        /**
         * Starts the updater which will continually update the clip position with
         * SLIDER_UPDATE_PERIOD_MILLIS period.
         *
         * Must be called from the main thread.
         */
        public void startUpdating() {
            synchronized (mLock) {
                cancelPendingRunnables();
                // An initial delay of 0 gives an update at once; fixed rate keeps later runs 33 ms
                // apart.
                mScheduledFuture = mExecutorService.scheduleAtFixedRate(
                        PositionUpdater.this, 0, SLIDER_UPDATE_PERIOD_MILLIS,
                        TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Stops the periodic updater of the slider.
         *
         * May be called from any thread.
         */
        public void stopUpdating() {
            synchronized (mLock) {
                cancelPendingRunnables();
            }
        }

        @GuardedBy("mLock")
        private void cancelPendingRunnables() {
            if (mScheduledFuture != null) {
                // cancel(true) stops future runs, and removeCallbacks drops a runnable already
                // queued on the main thread. A post that races past both still finds the future
                // null and returns.
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }
            removeCallbacks(mUpdateClipPositionRunnable);
        }
    }
}
