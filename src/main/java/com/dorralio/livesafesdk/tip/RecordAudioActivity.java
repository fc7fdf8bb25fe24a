/*
 * Records one audio clip from the microphone into an AAC file in the app's external music
 * directory, lets the user replay it, and returns its path to the caller. onCreate creates the
 * empty target file. record_audio starts a MediaRecorder and the chronometer, stop_audio ends
 * recording or playback, and replay_btn plays the file with MediaPlayer while a Handler task
 * updates the time label every 100 ms. add_audio_btn finishes with RESULT_OK and the path in
 * FILE_PATH_EXTRA. The replay and add buttons only get click listeners after a recording is
 * stopped, and onPause releases both the recorder and the player.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.multipicker.utils.FileUtils;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.common.ThemedActivity;
import com.dorralio.livesafesdk.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RecordAudioActivity extends ThemedActivity implements View.OnClickListener {

    /**
     * Key of the result Intent extra that carries the absolute path of the recorded file.
     */
    public static final String FILE_PATH_EXTRA = "filePathExtra";
    /**
     * Static, so each new instance's createAudioFile overwrites the name and path left by an
     * earlier one.
     */
    private static String mFileName;
    private static String mFilePath;

    /**
     * Non-null only while a recorder or player exists; each one is released and set back to null,
     * so the stop methods and onPause can test for null.
     */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    private Button mCancelBtn;
    private ImageView mRecordAudio;
    private ImageView mStopAudio;
    private Button mReplaybtn;
    private Chronometer mChronometer;
    private TextView mAudioDuration;
    private Button mAddAudioBtn;

    /**
     * Created with the looper of the thread that builds the activity, so mUpdateTimeTask runs
     * there and can update views.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_activity_record_audio);

        createAudioFile();
        mRecordAudio = (ImageView) findViewById(R.id.record_audio);
        mStopAudio = (ImageView) findViewById(R.id.stop_audio);
        mReplaybtn = (Button) findViewById(R.id.replay_btn);
        mChronometer = (Chronometer) findViewById(R.id.chronometer_timer);
        mAudioDuration = (TextView) findViewById(R.id.audio_duration);
        mAddAudioBtn = (Button) findViewById(R.id.add_audio_btn);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mRecordAudio.setOnClickListener(this);
        mStopAudio.setOnClickListener(this);
        mChronometer.setBase(SystemClock.elapsedRealtime()); // sets the timer to be 0

        customize();
    }

    @Override
    public void customize() {

    }

    /**
     * The path only comes back to the caller when this Intent is started for a result.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RecordAudioActivity.class);
        return intent;
    }

    /**
     * Creates the empty output file ahead of time so startRecording and startPlaying have a fixed
     * path. On any failure it shows the message and leaves the screen.
     */
    private void createAudioFile() {
        try {
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // Timestamp pattern followed directly by zensarix.aac with no separator.
            mFileName = s.format(new Date()) + "zensarix.aac";
            String filePath = FileUtils.getExternalFilesDirectory(Environment.DIRECTORY_MUSIC, this);
            File file = new File(filePath, mFileName);
            // createNewFile does nothing if the name already exists, and the existing file is
            // reused.
            file.createNewFile();
            mFilePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Releases any earlier player, then prepares synchronously and starts playback before
     * scheduling the first label update. On completion the record button returns and the label
     * shows the clip's full duration.
     */
    private void startPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFilePath);
            mPlayer.prepare();
            mPlayer.start();
            updateProgressBar();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mPlayer != null) {
                        long duration = mPlayer.getDuration();
                        mRecordAudio.setVisibility(View.VISIBLE);
                        mStopAudio.setVisibility(View.GONE);
                        mAudioDuration.setText("" + DateUtils.milliSecondsToTimer(duration));
                        mPlayer.stop();
                    }
                }
            });

        } catch (IOException e) {
            // A prepare failure is only logged; the screen stays in its playback layout.
            Log.e("Record Audio", "prepare() failed");
        }

    }

    /**
     * Resets the chronometer to zero and shows it in place of the duration label; it is harmless
     * when nothing is playing.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mAudioDuration.setVisibility(View.GONE);
            mChronometer.setVisibility(View.VISIBLE);
            mChronometer.stop();
            mChronometer.setBase(SystemClock.elapsedRealtime());
        }
        mPlayer = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both objects are released when the screen leaves the foreground, and the fields are
        // cleared so later stop calls skip them.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Starts recording into the audio file and the chronometer.
     *
     * @return true if recording started, false otherwise
     */
    private boolean startRecording() {
        mRecorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then output file
        // and encoder, all before prepare().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
            mRecorder.start();
            mChronometer.start();
            return true;
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            Log.e("", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(this, R.string.audio_record_error, Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * Stops the recorder and the chronometer, then enables replay and add. MediaRecorder.stop
     * throws a RuntimeException when stopped before any data was captured; this is logged and the
     * recorder is still released.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            mAudioDuration.setVisibility(View.GONE);
            mChronometer.setVisibility(View.VISIBLE);
            mChronometer.stop();
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("Record Audio", "stop() failed");
            }
            mRecorder.release();
            mReplaybtn.setOnClickListener(this);
            mAddAudioBtn.setOnClickListener(this);
        }
        mRecorder = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.record_audio) {
            // Resetting before starting makes every new take count from zero; a new take writes
            // over the same file.
            mChronometer.stop(); // stops so that Chronometer starting from beginning
            mChronometer.setBase(SystemClock.elapsedRealtime()); // sets the timer to be 0
            if (!startRecording()) {
                return;
            }
            mRecordAudio.setVisibility(View.GONE);
            mStopAudio.setVisibility(View.VISIBLE);
            mAudioDuration.setVisibility(View.GONE);
            mChronometer.setVisibility(View.VISIBLE);
        } else if (id == R.id.stop_audio) {
            mChronometer.stop();
            mStopAudio.setVisibility(View.GONE);
            mRecordAudio.setVisibility(View.VISIBLE);
            stopRecording();
            stopPlaying();
            mReplaybtn.setOnClickListener(this);
            mAddAudioBtn.setOnClickListener(this);
        } else if (id == R.id.replay_btn) {
            mStopAudio.setVisibility(View.VISIBLE);
            mRecordAudio.setVisibility(View.GONE);
            // Any running recording is finished first so the player reads a complete file. The
            // duration label then replaces the chronometer to show the playback position.
            stopRecording();
            startPlaying();
            mChronometer.stop();
            mChronometer.setBase(SystemClock.elapsedRealtime()); // sets the timer to be 0
            mAudioDuration.setVisibility(View.VISIBLE);
            mChronometer.setVisibility(View.GONE);
        } else if (id == R.id.add_audio_btn) {
            // Returns the same path that was recorded into, whether or not a take was made.
            Intent intent = new Intent();
            intent.putExtra(FILE_PATH_EXTRA, mFilePath);
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else if (id == R.id.cancel_btn) {
            onBackPressed();
        }

    }

    /**
     * The first label update is 100 ms after playback starts; mUpdateTimeTask then posts itself
     * again every 100 ms.
     */
    private void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Repeats only while mPlayer is non-null, so stopPlaying or onPause clearing it ends the loop
     * at the next tick.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mPlayer != null) {
                long currentDuration = mPlayer.getCurrentPosition();
                mAudioDuration.setText("" + DateUtils.milliSecondsToTimer(currentDuration));
                mHandler.postDelayed(this, 100);
            }
        }
    };
}
