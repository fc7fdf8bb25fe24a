/*
 * Shows a compact audio control bar and relays its controls to a MediaPlayerControl that the host
 * supplies. The play/pause and close buttons and seek-bar drags act only after
 * setMediaPlayerControl has been called. Progress is polled through MediaHandler. Once
 * setAudioPrepared(true) has been called, each updatePlaybackState queues an update. Each update
 * refreshes the seek bar and time labels, then reschedules itself while playing. While the user
 * drags the seek bar, polling is paused so polled positions do not fight the drag. Dragging then
 * resumes polling on release.
 */
package com.pritelor.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class AzimovMediaControlView extends RelativeLayout {


    private ImageView closeButton;
    private ImageView playPauseButton;

    private TextView titleView;
    private TextView subtitleView;

    private View progressLayout;
    private TextView currentTimeView;
    private TextView endTimeView;
    private SeekBar progressBar;

    private View bufferingView;

    /**
     * Stays null until setMediaPlayerControl is called; until then the click and seek handlers do
     * nothing.
     */
    private MediaPlayerControl mediaPlayerControl;
    private MediaHandler mediaHandler;

    /**
     * True while a finger is on the seek bar; updateProgress then leaves the bar and labels alone
     * and returns 0.
     */
    private boolean userSeeking = false;
    /**
     * Controls whether the progress row is shown and whether updatePlaybackState starts polling.
     */
    private boolean audioPrepared = false;

    /**
     * Reused by formatTime through formatter, which writes into it.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    public AzimovMediaControlView(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        // Background
        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getContext());
        drawableBuilder.setDefaultRes(R.color.media_control_view_bgColor);
        Reflect.setBackground(this, drawableBuilder.build());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // 8 dp converted to pixels, applied on all four sides.
        int padding = Util.dipToPixels(8);
        setPadding(padding, padding, padding, padding);

        // With attachToRoot true the layout's children are added to this view and the returned
        // root is this view itself.
        View rootView = inflater.inflate(R.layout.azimov_media_control, this, true);

        closeButton = rootView.findViewById(R.id.close);
        playPauseButton = rootView.findViewById(R.id.play_pause);

        titleView = rootView.findViewById(R.id.title);
        subtitleView = rootView.findViewById(R.id.subtitle);

        progressLayout = rootView.findViewById(R.id.progress_layout);
        currentTimeView = rootView.findViewById(R.id.time_current);
        endTimeView = rootView.findViewById(R.id.time_end);
        progressBar = rootView.findViewById(R.id.progress);

        bufferingView = rootView.findViewById(R.id.buffering);

        // Click listeners
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.requestClose();
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayerControl != null) {
                    // Toggles on isActive rather than isPlaying, so a press while buffering counts
                    // as pausing.
                    mediaPlayerControl.setPlaying(!mediaPlayerControl.isActive());
                }
            }
        });

        // Progress is kept in thousandths of the duration; updateProgress and onProgressChanged
        // both convert with this same 1000 scale.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(seekListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // The handler holds only a weak reference, so queued update messages do not keep this view
        // reachable.
        mediaHandler = new MediaHandler(new WeakReference<>(this));
    }

    public void updatePlayPauseButton() {
        // Pause icon while the player is active (playing or buffering), play icon otherwise or
        // with no control set.
        this.playPauseButton.setImageResource(this.mediaPlayerControl != null && this.mediaPlayerControl.isActive()
                ? R.drawable.ic_media_control_pause
                : R.drawable.ic_media_control_play);
    }

    public void setAudioPrepared(boolean audioPrepared) {
        this.audioPrepared = audioPrepared;

        // The progress row stays hidden until audio is prepared.
        this.progressLayout.setVisibility(this.audioPrepared ? VISIBLE : GONE);
    }

    public void setBuffering(boolean buffering) {
        bufferingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    public void setMediaPlayerControl(MediaPlayerControl control) {
        mediaPlayerControl = control;
    }

    public void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
        // Null or empty subtitles hide the line entirely.
        this.subtitleView.setVisibility(TextUtils.isEmpty(subtitle)
                ? GONE
                : VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public boolean isPlaying() {
        return mediaPlayerControl != null && mediaPlayerControl.isPlaying();
    }

    /**
     * Returns the current position in milliseconds, or 0 when no control is set or the user is
     * seeking; MediaHandler uses the result to time its next tick.
     */
    public long updateProgress() {
        MediaPlayerControl control = mediaPlayerControl;
        if (control != null && !userSeeking) {
            long position = control.getCurrentPosition();
            long duration = control.getDuration();
            if (progressBar != null) {
                // Skipped for unknown or zero duration to avoid dividing by zero.
                if (duration > 0) {
                    // Computed in long before the cast, e.g. position 90000 of duration 360000
                    // gives 1000*90000/360000 = 250.
                    int pos = (int) (1000 * position / duration);
                    progressBar.setProgress(pos);
                }
                int percent = mediaPlayerControl.getBufferPercentage();
                // Buffer percentage 0-100 scaled onto the 0-1000 range, e.g. 45% becomes 450.
                progressBar.setSecondaryProgress(percent * 10);
            }

            if (endTimeView != null)
                endTimeView.setText(formatTime(duration));
            if (currentTimeView != null)
                currentTimeView.setText(formatTime(position));
            return position;
        }
        return 0;
    }

    /**
     * Call after playback state changes; queues an immediate progress update that keeps
     * rescheduling itself only while playing.
     */
    public void updatePlaybackState() {
        updatePlayPauseButton();

        if (audioPrepared) {
            mediaHandler.scheduleUpdates();
        }
    }

    /**
     * For example, 3725000 ms gives 3725 s = 1 h 2 min 5 s, shown as "1:02:05", while 65000 ms
     * shows as "01:05".
     */
    private String formatTime(long positionMillis) {
        long totalSeconds = positionMillis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // Formatter appends to the builder, so clearing it first leaves only this result.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = 0l;
            long newposition = 0;
            if (mediaPlayerControl != null) {
                duration = mediaPlayerControl.getDuration();
                // A duration of -1 means unknown: no seek is made and the label shows 00:00
                // because newposition stays 0.
                if (duration != -1) {
                    // Maps thousandths back to milliseconds, e.g. progress 500 of duration 240000
                    // gives 120000.
                    newposition = (duration * progress) / 1000L;
                    mediaPlayerControl.seekTo((int) newposition);
                }
            }

            if (currentTimeView != null)
                currentTimeView.setText(formatTime(newposition));
        }

        public void onStartTrackingTouch(SeekBar bar) {
            userSeeking = true;
            // Cancels pending ticks so polled positions do not overwrite the dragged one.
            mediaHandler.removeUpdates();
        }

        public void onStopTrackingTouch(SeekBar bar) {
            userSeeking = false;
            // Refreshes at once with the final position, then restarts polling.
            updateProgress();
            mediaHandler.scheduleUpdates();
        }
    };

    private static class MediaHandler extends Handler {

        private static final int HANDLER_UPDATE = 1;

        private final WeakReference<AzimovMediaControlView> mediaViewRef;

        public MediaHandler(WeakReference<AzimovMediaControlView> mediaViewRef) {
            this.mediaViewRef = mediaViewRef;
        }

        public void removeUpdates() {
            this.removeMessages(HANDLER_UPDATE);
        }

        public void scheduleUpdates() {
            // Posts an update for immediate handling on this handler's looper.
            sendEmptyMessage(HANDLER_UPDATE);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE:
                    // If the view has been collected, the update loop ends here.
                    AzimovMediaControlView mediaView = mediaViewRef.get();
                    if (mediaView != null) {
                        long pos = mediaView.updateProgress();
                        // When playback has stopped, no further tick is queued; polling restarts
                        // on the next scheduleUpdates.
                        if (mediaView.isPlaying()) {
                            msg = obtainMessage(HANDLER_UPDATE);
                            // Aligns the next tick to the next whole second, e.g. position 12300
                            // gives a 700 ms delay so the label changes at 13000; a 0 return while
                            // seeking gives a full second.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * An interface through which the view controls the audio player.
     */
    public interface MediaPlayerControl {

        boolean isPlaying();

        /**
         * The duration in milliseconds of the audio track.
         *
         * @return milliseconds
         */
        long getDuration();

        /**
         * The current position (relative to the duration), in milliseconds of
         * the audio track.
         *
         * @return milliseconds
         */
        long getCurrentPosition();

        /**
         * The current percentage of the track which has been buffered in
         * network.
         *
         * @return percentage, as a whole number 0-100
         */
        int getBufferPercentage();

        /**
         * Seek the audio player to the given position, in milliseconds, from
         * the start of the audio track.
         *
         * @param pos position to move to, in milliseconds from start
         */
        void seekTo(long pos);

        /**
         * Sets whether the audio track should, if not already, start playing.
         *
         * @param play <code>true</code> if audio should play, <code>false</code>
         *             if it should pause.
         */
        void setPlaying(boolean play);

        /**
         * Determines whether the audio player is either playing or buffering
         * audio (false if the player is paused).
         *
         * @return whether the audio player is active
         */
        boolean isActive();

        /**
         * Invoked when the close button is tapped.
         */
        void requestClose();

    }

    /**
     * Replaces the container's contents with a new full-width, content-height bar showing the
     * given title and subtitle; the caller must still set a MediaPlayerControl.
     */
    public static AzimovMediaControlView create(ViewGroup container, String trackTitle, String trackSubtitle, Context context) {
        AzimovMediaControlView playerView = new AzimovMediaControlView(context);
        // Cleared first so the container holds only this bar.
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playerView.setTitle(trackTitle);
        playerView.setSubtitle(trackSubtitle);
        playerView.setLayoutParams(params);
        container.addView(playerView);
        return playerView;
    }
}
