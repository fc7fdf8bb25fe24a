/*
 * Runs audio playback as an Android service. A start command with the load action reads the media
 * URI, title, subtitle, thumbnail URL and content nav from its extras, builds the media
 * notification and prepares a fresh player, which plays only if audio focus is granted. Later
 * start commands, mostly from the notification's pending intents, map to play, pause, 10-second
 * seeks or cancel, while bound clients read state and control playback through the inner binder.
 * Player state changes hold or drop the wake and Wi-Fi locks, refresh the notification and are
 * forwarded to the binder's listener. Stopping goes through a local broadcast that the service
 * manager acts on, after which onDestroy tracks the close and releases everything.
 */
package com.pritelor.player.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.pritelor.player.AzimovMediaPlayer;
import com.pritelor.player.AzimovMediaPlayerFactory;
import com.pritelor.player.GenericAzimovMediaPlayerFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.google.android.exoplayer.ExoPlayer;

/**
 * Acts as its own player event listener and audio focus listener, so player callbacks and focus
 * changes both work on this instance's fields.
 */
public class GenericAudioService extends Service implements AudioService, AzimovMediaPlayer.EventListener, AudioManager.OnAudioFocusChangeListener {

    // Data
    private GenericAudioServiceBinder binder;

    // Managers
    @Nullable
    private AnalyticsManager analyticsManager;
    /**
     * Partial wake lock created in onCreate; the acquire and release helpers check isHeld first,
     * so repeated calls neither take it twice nor release it when it is not held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Wi-Fi lock, also created in onCreate, taken only while the loaded media is a stream.
     */
    private WifiManager.WifiLock wifiLock;

    // Helpers
    protected AzimovMediaPlayer mediaPlayer;
    /**
     * Built by buildNotification on each load and null until the first load, which onStartCommand
     * uses to tell a service with nothing loaded from a running one.
     */
    protected MediaNotificationHelper notificationHelper;

    // Media Items
    protected Uri mediaUri;
    /**
     * Read live by the binder and prefixed to every analytics label; a missing or empty title
     * makes the load fail.
     */
    protected String title;
    protected String subtitle;
    protected String thumbnailUrl;
    /**
     * Used only to build the notification's content intent; when null the notification gets none.
     */
    protected Nav contentNav;

    // State
    protected boolean isPrepared;
    /**
     * Recomputed on every load, before the player is prepared; decides whether acquireWakeLocks
     * takes the Wi-Fi lock.
     */
    protected boolean isStream;

    /**
     * Loads the media described by the intent
     *
     * @param intent - the intent with data to be used for playback.
     */
    private void loadMedia(Intent intent) {

        // Data
        mediaUri = intent.getData();
        // Extras are read without checks, so a missing one leaves its field null; only the URI and
        // title are validated below.
        title = intent.getStringExtra("AudioService.extra.TITLE");
        subtitle = intent.getStringExtra("AudioService.extra.SUBTITLE");
        thumbnailUrl = intent.getStringExtra("AudioService.extra.THUMBNAIL_URL");
        contentNav = (Nav) intent.getSerializableExtra("AudioService.extra.CONTENT_NAV");

        // Stream
        isStream = mediaUri != null && ("http".equals(mediaUri.getScheme()) || "https".equalsIgnoreCase(mediaUri.getScheme()));

        // Check that we have media!
        boolean error = mediaUri == null || TextUtils.isEmpty(title);

        // Build notification.
        buildNotification();

        // The notification is built before this check because onError shows the error notification
        // through notificationHelper when the app is in the background.
        if (error) {
            // No player is created for a failed load; onError reports it and then asks for the
            // service to be stopped.
            onError(new Exception("Invalid Intent supplied to service. Uri and Title must not be null or empty"));
        } else {
            // Load thumbnail
            loadThumbnail();

            // Play!
            preparePlayer();

            // Fire event
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("AudioServiceManager.action.ON_SERVICE_STARTED").putExtra("AudioServiceManager.extra.SERVICE_CLASS", GenericAudioService.class.getName()));

            // Track Event
            trackEvent("Load Media", false);
        }
    }

    /**
     * Prepares the media player
     */
    private void preparePlayer() {

        // Release
        release();

        // Build
        mediaPlayer = createPlayerFactory().createPlayer(this, mediaUri, 0);
        // Registered before prepare so every state change from preparation on, including the first
        // READY, reaches onPlayerStateChanged.
        mediaPlayer.setEventListener(this);

        // Prepare
        mediaPlayer.prepare();

        // Starts track!
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Requests permanent focus for the music stream; later focus changes arrive in
        // onAudioFocusChange, and the release() at the top of this method abandons any earlier
        // focus so each load asks again.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Playback itself begins once the player reaches READY; this only queues it.
            mediaPlayer.setPlayWhenReady(true);
        } else {
            // Without focus the player is still prepared but stays paused, and the notification
            // shown next offers the play action.
            mediaPlayer.setPlayWhenReady(false);
        }

        // Notification!
        notificationHelper.showNotification(mediaPlayer.isPlayWhenReady());

        // Wake Lock
        acquireWakeLocks();
    }

    /**
     * Maps the intent action to an option code, then acts on that code; a null intent is ignored,
     * and unknown actions, including the notification placeholders' dummy_action, become -1 and do
     * nothing.
     */
    public void handleCommand(@Nullable final Intent intent) {
        if (intent != null) {

            // Options: 0 load, 1 play, 2 pause, 3 seek backward, 4 seek forward, 5 cancel, -1 none
            final String action = intent.getAction();
            // Final and assigned exactly once in each branch of the switch below.
            final int option;

            switch (action) {

                case "AudioService.action.LOAD_AUDIO": {
                    option = 0;
                    break;
                }

                case "AudioService.action.PLAY_WHEN_READY": {
                    option = 1;
                    break;
                }

                case "AudioService.action.PAUSE_WHEN_READY": {
                    option = 2;
                    break;
                }

                case "AudioService.action.SEEK_BACKWARD": {
                    option = 3;
                    break;
                }

                case "AudioService.action.SEEK_FORWARD": {
                    option = 4;
                    break;
                }

                case "AudioService.action.CANCEL_AUDIO": {
                    option = 5;
                    break;
                }

                default: {
                    option = -1;
                    break;
                }
            }

            // Play, pause and seek need a player, so before any load or after release they are
            // ignored.
            switch (option) {
                case 0: {
                    loadMedia(intent);
                    break;
                }

                case 5: {
                    stopService();
                    break;
                }

                // Both options share one branch and the action string picks the value, so PLAY
                // gives true and PAUSE false.
                case 2:
                case 1: {
                    if (mediaPlayer != null) {
                        final boolean playWhenReady = "AudioService.action.PLAY_WHEN_READY".equals(action);
                        mediaPlayer.setPlayWhenReady(playWhenReady);
                        trackEvent(playWhenReady ? "Play Media" : "Pause Media", true);
                    }
                    break;
                }

                case 3:
                case 4: {
                    if (mediaPlayer != null) {
                        final long duration = mediaPlayer.getDuration();
                        // An unknown duration of -1 disables seeking, since the upper clamp
                        // depends on it.
                        if (duration != -1L) {

                            // Calculate timestamp
                            final long skip = "AudioService.action.SEEK_BACKWARD".equals(action) ? -10000L : 10000L;
                            // Clamps the target into [0, duration - 50]. With position 5000 a
                            // backward skip gives -5000, clamped to 0; with duration 60000 and
                            // position 55000 a forward skip gives 65000, clamped to 59950.
                            final long ts = Math.min(Math.max(mediaPlayer.getCurrentPosition() + skip, 0L), duration - 50L);

                            // Seek to specified point.
                            mediaPlayer.seekTo(ts);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called by preparePlayer on every load, so a subclass can override it to supply a different
     * player implementation.
     */
    public AzimovMediaPlayerFactory createPlayerFactory() {
        return new GenericAzimovMediaPlayerFactory();
    }

    /**
     * The service does not stop itself; the manager receives this broadcast and calls
     * Context.stopService for the class it recorded, which leads to onDestroy.
     */
    public void stopService() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AudioServiceManager.action.STOP_SERVICE"));
    }

    /**
     * Loads a 72 dp square thumbnail asynchronously; the callback stores the bitmap in the current
     * helper and reposts the notification only once the player is prepared, otherwise the next
     * showNotification picks it up.
     */
    public void loadThumbnail() {
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            final int size = Util.dipToPixels(72);
            final ImageUtil.LoadBitmapFromUrl loadBitmapFromUrl = ImageUtil.LoadBitmapFromUrl.create(
                    thumbnailUrl,
                    (source, bitmap, isRounded) -> {

                        // If we have a new bitmap
                        if (notificationHelper != null && bitmap != null) {

                            // Update the notification helper.
                            notificationHelper.setLargeIcon(bitmap);

                            // Update notification if we are prepared.
                            if (isPrepared) {
                                // The state is checked again on the main thread because a release
                                // can run between the callback and this posted task.
                                Util.runOnMainThread(() -> {
                                    if (isPrepared && mediaPlayer != null && notificationHelper != null) {
                                        notificationHelper.showNotification(mediaPlayer.isPlayWhenReady());
                                    }
                                });
                            }
                        }
                    });
            loadBitmapFromUrl.setSize(size, size);
            loadBitmapFromUrl.load();
        }
    }

    /**
     * Called once per load on the first READY: brings the locks and notification in line with the
     * current play-when-ready value and tracks it as a play or pause event.
     */
    public void togglePlayback() {
        String action;

        if (mediaPlayer.isPlayWhenReady()) {
            // Wake Locks
            acquireWakeLocks();
            action = "Play Media";
        } else {
            releaseWakeLocks();
            action = "Pause Media";
        }

        // Notification
        notificationHelper.showNotification(mediaPlayer.isPlayWhenReady());

        // Track
        trackEvent(action, true);
    }

    /**
     * Order: give up focus, drop locks, free the player, then remove the notification.
     * The notification step is skipped if buildNotification has not yet built notificationHelper.
     */
    public void release() {

        // Focus
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);

        // Wake Locks - Release.
        releaseWakeLocks();

        // Release
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // With the field cleared, the binder getters fall back to their defaults and
            // handleCommand skips player commands.
            mediaPlayer = null;
        }

        // Remove notification
        if (notificationHelper != null) {
            notificationHelper.cancelNotification();
        }

        // Reset
        isPrepared = false;
    }

    /**
     * Each lock is released only if held, so this runs harmlessly from release(), pauses and
     * togglePlayback in any order.
     */
    public void releaseWakeLocks() {

        // Release
        if (wakeLock.isHeld()) {
            this.wakeLock.release();
        }

        if (wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    /**
     * A duckable transient loss lowers volume to 10% and a gain restores full volume; other losses
     * pause by clearing play-when-ready, and regaining focus does not resume playback.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {

        // Unlisted focus codes are logged as the bare number followed by a colon.
        String action = focusChange + ": ";

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mediaPlayer.setVolume(1.0f);
                action = "AUDIOFOCUS_GAIN : unducking audio...";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mediaPlayer.setVolume(0.1f);
                action = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : ducking audio...";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mediaPlayer.setPlayWhenReady(false);
                action = "AUDIOFOCUS_LOSS_TRANSIENT : pausing audio...";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mediaPlayer.setPlayWhenReady(false);
                action = "AUDIOFOCUS_LOSS : pausing audio...";
                break;
        }

        Log.logDebug("GenericAudioService", action);
    }

    /**
     * Creates the locks, binder and analytics manager once per service instance; the lock helpers
     * and the binder callbacks assume these exist.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Locks
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GenericAudioService:WakeLock");

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "GenericAudioService:WifiLock");

        // Binder
        binder = new GenericAudioServiceBinder();

        // Analytics manager
        this.analyticsManager = Product.getInstance().getAnalyticsManager();
    }

    /**
     * Tracks the close before releasing, while the player still exists, so the event carries a
     * position percentage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Track
        trackEvent("Close Media", true);

        // Release
        release();
    }

    /**
     * Serves both load failures and player errors: in the foreground the bound listener is told,
     * otherwise an error notification is shown, and either way a stop is requested.
     */
    @Override
    public void onError(Exception e) {
        // Fire to binder
        if (Util.isAppInForeground()) {
            binder.notifyError(e);
        } else {
            notificationHelper.showErrorNotification();
        }

        // Stop service
        stopService();
    }

    /**
     * A non-load command arriving while no notification has been built means nothing is loaded in
     * this instance; a bare helper is built only to cancel the media notification and the command
     * is dropped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Load commands, null intents and every command once a notification exists go to
        // handleCommand instead.
        if (notificationHelper == null && intent != null && !"AudioService.action.LOAD_AUDIO".equalsIgnoreCase(intent.getAction())) {

            // Play when ready
            final PendingIntent playWhenReady = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class), PendingIntent.FLAG_UPDATE_CURRENT);

            // Build
            new MediaNotificationHelper
                    .Builder(this, playWhenReady, playWhenReady)
                    .build()
                    .cancelNotification();

        } else {
            // Execute command.
            handleCommand(intent);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it unless start
        // intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * All clients get the one binder created in onCreate, so they share its single listener slot.
     */
    @Override
    public AudioServiceBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Builds the initial notification
     */
    public void buildNotification() {

        // Play when ready
        final PendingIntent playWhenReady = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class)
                .setAction("AudioService.action.PLAY_WHEN_READY"), PendingIntent.FLAG_UPDATE_CURRENT);

        // Pause when ready.
        final PendingIntent pauseWhenReady = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class)
                .setAction("AudioService.action.PAUSE_WHEN_READY"), PendingIntent.FLAG_UPDATE_CURRENT);

        // Seek backward
        final PendingIntent seekBackward = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class)
                .setAction("AudioService.action.SEEK_BACKWARD"), PendingIntent.FLAG_UPDATE_CURRENT);

        // Seek forward
        final PendingIntent seekForward = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class)
                .setAction("AudioService.action.SEEK_FORWARD"), PendingIntent.FLAG_UPDATE_CURRENT);

        // Open content nav.
        final PendingIntent openContentNavIntent = contentNav == null ? null : contentNav.createPendingIntent(1);

        // Cancel media playback
        final PendingIntent cancelSeek = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class).setAction("AudioService.action.CANCEL_AUDIO"), PendingIntent.FLAG_UPDATE_CURRENT);

        // Dummy Intent
        final PendingIntent dummyIntent = PendingIntent.getService(this, 1, new Intent(this, GenericAudioService.class).setAction("dummy_action"), PendingIntent.FLAG_UPDATE_CURRENT);

        // Build and set the notification
        final MediaNotificationHelper.Builder morph = new MediaNotificationHelper.Builder(this, playWhenReady, pauseWhenReady);
        morph.setContentTitle(title);
        morph.setContentText(subtitle);
        morph.setSubText(getString(R.string.app_name));
        // Add order sets the layout: primary actions go before play/pause and secondary after,
        // giving placeholder, seek backward, play/pause, seek forward, placeholder, with compact
        // indices 1, 2 and 3. All pending intents use request code 1 but differ in action, so they
        // stay distinct.
        morph.addAction(-1, dummyIntent, true, false);
        morph.addSeekBackwardAction(seekBackward, true, true);
        morph.addSeekForwardAction(seekForward, false, true);
        morph.addAction(-1, dummyIntent, false, false);
        // Null when no content nav was passed, in which case the helper sets no content intent.
        morph.setContentIntent(openContentNavIntent);
        // Swiping the notification away sends CANCEL_AUDIO; the helper attaches it only while
        // paused, since a playing notification is ongoing.
        morph.setDeleteIntent(cancelSeek);
        // Replaces the helper from any earlier load, so its large icon reverts to the app icon
        // until loadThumbnail delivers a new bitmap.
        notificationHelper = morph.build();
    }

    /**
     * A Wi-Fi lock held for an earlier stream is dropped by the release() at the start of
     * preparePlayer, so a later non-stream load runs without it.
     */
    public void acquireWakeLocks() {

        // Acquire
        if (!wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }

        if (isStream && !wifiLock.isHeld()) {
            this.wifiLock.acquire();
        }
    }

    /**
     * Does nothing without an analytics manager; with calculateProgress and a player it appends
     * the playback position as an integer percentage.
     */
    public void trackEvent(final String action, final boolean calculateProgress) {

        // Ensure we have manager.
        if (analyticsManager == null) {
            return;
        }

        // Label
        String analyticsMessage = "Title: " + title;

        // Add current position?
        if (calculateProgress && mediaPlayer != null) {
            final long duration = mediaPlayer.getDuration();
            // Position 30000 of duration 120000 gives 0.25 * 100 = 25; an unknown duration of -1
            // gives 0.
            int percentage = duration == -1L ? 0 : (int) ((((float) mediaPlayer.getCurrentPosition()) / duration) * 100.0f);
            analyticsMessage += " Pos: " + percentage;
        }

        // Track event.
        analyticsManager.trackEvent(new GenericAnalyticEvent("Audio", action, analyticsMessage));
    }

    /**
     * Until the first READY isPrepared is false, so lock and notification updates are skipped and
     * togglePlayback does them once; after that every change syncs locks and notification with
     * playWhenReady.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {

        if (isPrepared) {

            if (playWhenReady) {
                // Wake Locks
                acquireWakeLocks();
            } else {
                releaseWakeLocks();
            }

            // Update notification
            notificationHelper.showNotification(mediaPlayer.isPlayWhenReady());
        }

        // 4 is ready, 5 is complete
        switch (playbackState) {
            // At the end the player rewinds to the start and pauses, so the next play starts from
            // the beginning.
            case ExoPlayer.STATE_ENDED:
                // Reset
                mediaPlayer.seekTo(0L);
                mediaPlayer.setPlayWhenReady(false);

                // Track
                trackEvent("Media Complete", false);
                break;
            case ExoPlayer.STATE_READY:
                // We are ready!
                if (!isPrepared) {
                    isPrepared = true;
                    // Runs once per load, because release() resets isPrepared before each new
                    // player is built.
                    togglePlayback();
                }
                break;
        }

        // Pass over to the binder.
        binder.notifyPlaybackStateChanged(playbackState, playWhenReady);
    }

    /**
     * Getters read the service's fields live and fall back to idle state, -1 duration, position 0
     * and buffer 0 when there is no player; the setters act only when a player exists.
     */
    public class GenericAudioServiceBinder extends Binder implements AudioServiceBinder {

        // Data
        private AudioEventListener listener;

        @Override
        public void setEventListener(AudioEventListener listener) {
            // Holds one listener; a new call replaces the previous one and null clears it.
            this.listener = listener;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public int getState() {
            return mediaPlayer == null ? ExoPlayer.STATE_IDLE : mediaPlayer.getState();
        }

        @Override
        public int getBufferPercentage() {
            return mediaPlayer != null ? mediaPlayer.getBufferPercentage() : 0;
        }

        /**
         * Return -1 if duration is not set
         *
         * @return - duration of the media
         */
        @Override
        public long getDuration() {
            return mediaPlayer == null ? -1L : mediaPlayer.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        }

        @Override
        public boolean isPlaying() {
            return mediaPlayer != null && mediaPlayer.isPlayWhenReady();
        }

        /**
         * True from the current player's first READY until the next release.
         */
        @Override
        public boolean isReady() {
            return isPrepared;
        }

        /**
         * Follows the same path as the notification's play and pause commands, including the
         * analytics event.
         */
        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (mediaPlayer != null) {

                // Set
                mediaPlayer.setPlayWhenReady(playWhenReady);

                // Track
                trackEvent(playWhenReady ? "Play Media" : "Pause Media", true);
            }
        }

        @Override
        public void seekTo(long timestamp) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(timestamp);
            }
        }

        /**
         * Uses the same broadcast as every other stop, so the manager clears its record and
         * notifies its listeners.
         */
        @Override
        public void stopPlayback() {
            stopService();
        }

        /**
         * Notifies the listener
         *
         * @param playbackState - the current playback state
         * @param playWhenReady - the current play when ready value
         */
        public void notifyPlaybackStateChanged(int playbackState, boolean playWhenReady) {
            if (listener != null) {
                listener.onPlaybackStateChanged(playbackState, playWhenReady);
            }
        }

        /**
         * Notifies the listener about the error;
         *
         * @param e - the exception
         */
        public void notifyError(Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
