/*
 * Wraps one MediaPlayer in a service that the screen binds to, so it can start, pause, resume and
 * stop a single stream and set a sleep timer. playStream first tears down any previous player
 * through stopStreaming, then prepares the new url asynchronously. onPrepared starts the audio,
 * onError releases everything, and each reports the outcome as a "stream_done_loading_intent"
 * local broadcast. The sleep timer posts "timer_update_intent" once a second and, when it runs
 * out, stops the stream and posts "timer_done_intent". mediaPlayer, playingStream and state are
 * shared by all of these calls, and stopStreaming resets all three together.
 */
package com.daldarix.sounds.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daldarix.sounds.model.Stream;

import java.io.IOException;

/**
 * Plays one stream at a time and runs the sleep timer; it is started as well as bound, so playback
 * outlasts the screen. Results go out as local broadcasts.
 */
public class StreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "StreamService";

    /**
     * STOPPED goes with a null mediaPlayer here. PAUSED keeps the player alive so resumeStream can
     * continue from the same position.
     */
    public enum State { STOPPED, PAUSED, PLAYING }

    private final IBinder binder = new StreamBinder();
    private MediaPlayer mediaPlayer;
    private Stream playingStream;
    private State state = State.STOPPED;
    private CountDownTimer sleepTimer;

    /**
     * Hands the bound caller this service instance itself, so the screen's commands are plain
     * method calls on the same object.
     */
    public class StreamBinder extends Binder {
        public StreamService getService() {
            return StreamService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public State getState() {
        return state;
    }

    public Stream getPlayingStream() {
        return playingStream;
    }

    public boolean isStreamPlaying() {
        return state == State.PLAYING;
    }

    //load the stream's url; it starts once prepared
    public void playStream(Stream stream) {
        // Releasing the old player first means only one MediaPlayer exists at a time, and a new
        // pick replaces the current one.
        stopStreaming();
        playingStream = stream;
        // The state turns PLAYING before any audio is ready, so isStreamPlaying is true while
        // loading. A failed load turns it back to STOPPED through onError.
        state = State.PLAYING;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(stream.getUrl());
            // prepareAsync returns at once, and onPrepared or onError arrives on a later callback.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A synchronous setDataSource failure goes down the same path as an async error, so
            // listeners get one false loading result and the state ends up STOPPED.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        sendLoadingDone(true);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.i(TAG, "onError: stream failed to play, error " + what);
        stopStreaming();
        sendLoadingDone(false);
        // Returning true marks the error as handled, so MediaPlayer does not go on to report a
        // completion as well.
        return true;
    }

    public void pauseStream() {
        mediaPlayer.pause();
        state = State.PAUSED;
    }

    public void resumeStream() {
        mediaPlayer.start();
        state = State.PLAYING;
    }

    public void stopStreaming() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingStream = null;
        state = State.STOPPED;
    }

    //replace the running timer; 0 only cancels it
    public void setSleepTimer(int ms) {
        // Cancelling first ensures two countdowns never run at once, whether this call replaces
        // the timer or only turns it off.
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        if (ms == 0) {
            sendTimerUpdate(0);
            return;
        }
        // A 1000 ms interval gives one update a second. For example, ms = 300000 first reports
        // close to 300000, then about 299000, and so on down.
        sleepTimer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendTimerUpdate((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Going through setSleepTimer(0) clears the field and broadcasts 0 so the display
                // reads zero, before playback stops and the done broadcast goes out.
                setSleepTimer(0);
                stopStreaming();
                LocalBroadcastManager.getInstance(StreamService.this).sendBroadcast(new Intent("timer_done_intent"));
            }
        }.start();
    }

    private void sendLoadingDone(boolean success) {
        Intent intent = new Intent("stream_done_loading_intent");
        intent.putExtra("stream_done_loading_success", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendTimerUpdate(int millisLeft) {
        Intent intent = new Intent("timer_update_intent");
        intent.putExtra("timer_update_value", millisLeft);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: releasing the player.");
        stopStreaming();
        // On teardown the timer is only cancelled, with no zero update sent.
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        super.onDestroy();
    }
}
