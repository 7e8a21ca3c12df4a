/*
 * Connects a presenter to StreamService: it starts and binds the service, keeps the list of 18
 * streams and the selected one, and turns presenter requests into service calls. When the binding
 * connects, onServiceConnected stores the service and restores the current stream, either from the
 * service or from the id unbindService saved in preferences. Moving to another stream changes
 * currentStream and restarts playback if the service was playing or paused. Local broadcasts from
 * the service become presenter callbacks. Most methods use streamService and currentStream, so the
 * connection must be established first.
 */
package com.daldarix.sounds.interactor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daldarix.sounds.R;
import com.daldarix.sounds.model.Stream;
import com.daldarix.sounds.service.StreamService;
import com.daldarix.sounds.setting.SettingManager;
import com.daldarix.sounds.ui.stream.OnStreamServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds one presenter at a time; startService replaces it, and every later callback goes to the
 * latest one.
 */
public class MainInteractorImpl implements MainInteractor {
    private static final String TAG = "MainInteractorImpl";

    /**
     * Preference key under which unbindService saves the current stream's id; onServiceConnected
     * reads it back as a list index, defaulting to 0.
     */
    private static final String LAST_STREAM_IDENTIFIER = "last_stream_identifier";
    /**
     * Preference key for the Wi-Fi-only flag; an absent key reads as false.
     */
    private static final String STREAM_WIFI_ONLY = "stream_wifi_only";

    private Application application;
    private SharedPreferences preferences;
    private OnStreamServiceListener presenter;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null until the binding
     * connects.
     */
    private StreamService streamService;
    private ConnectivityManager connectivityManager;

    /**
     * Selected stream; its id doubles as its index in streams, which next, previous and restore
     * all rely on.
     */
    private Stream currentStream;
    /**
     * Holds 18 entries whose ids equal their positions 0 to 17, so streams.get(id) returns the
     * stream with that id.
     */
    private List<Stream> streams;

    /**
     * Holds the result of bindService, so unbindService only unbinds after a successful bind and
     * startService does not bind twice.
     */
    private Boolean boundToService = false;

    public MainInteractorImpl(Application application, SharedPreferences preferences, ConnectivityManager connectivityManager) {
        this.application = application;
        this.preferences = preferences;
        this.connectivityManager = connectivityManager;
        // The list starts empty because the night-mode branch of setStreamList appends rather than
        // replacing it.
        streams = new ArrayList<>();
        setStreamList();
    }

    /**
     * Builds 18 streams with ids 0 to 17 in list order. When SettingManager reports night mode 1,
     * each stream's first image is the shared nightmode drawable while the second keeps the
     * stream's own; otherwise both images are the stream's own. The night-mode branch appends to
     * the existing list, so callers clear it first, whereas the other branch replaces the list
     * object.
     */
    public void setStreamList(){
        if (SettingManager.getNightMode(application) == 1) {
            streams.add(new Stream(0, "", application.getString(R.string.alananitanana), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.alananitanana));
            streams.add(new Stream(1, "", application.getString(R.string.alltheprettyhorses), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.alltheprettyhorses));
            streams.add(new Stream(2, "", application.getString(R.string.areyousleeping), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.areyousleeping));
            streams.add(new Stream(3, "", application.getString(R.string.bluelittlebear), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.bluelittlebear));
            streams.add(new Stream(4, "", application.getString(R.string.bottlebottlejam), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.bottlebottlejam));
            streams.add(new Stream(5, "", application.getString(R.string.brahmslullaby), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.brahmslullaby));
            streams.add(new Stream(6, "", application.getString(R.string.dreamofwhale), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.dreamofwhale));
            streams.add(new Stream(7, "", application.getString(R.string.fingerfamilysong), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.fingerfamilysong));
            streams.add(new Stream(8, "", application.getString(R.string.heydiddlediddle), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.heydiddlediddle));
            streams.add(new Stream(9, "", application.getString(R.string.hushlittlebaby), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.hushlittlebaby));
            streams.add(new Stream(10, "", application.getString(R.string.limitlesshappiness), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.limitlesshappiness));
            streams.add(new Stream(11, "", application.getString(R.string.overtherainbow), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.overtherainbow));
            streams.add(new Stream(12, "", application.getString(R.string.rockabyebaby), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.rockabyebaby));
            streams.add(new Stream(13, "", application.getString(R.string.softcalming), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.softcalming));
            streams.add(new Stream(14, "", application.getString(R.string.superrelaxing), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.superrelaxing));
            streams.add(new Stream(15, "", application.getString(R.string.sweetsmile), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.sweetsmile));
            streams.add(new Stream(16, "", application.getString(R.string.thebellsneversound), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.thebellsneversound));
            streams.add(new Stream(17, "", application.getString(R.string.twinklelittlestar), application.getString(R.string.stream_desc), R.drawable.nightmode, R.drawable.twinklelittlestar));
        } else {
            streams = new ArrayList<>();
            streams.add(new Stream(0, "", application.getString(R.string.alananitanana), application.getString(R.string.stream_desc), R.drawable.alananitanana, R.drawable.alananitanana));
            streams.add(new Stream(1, "", application.getString(R.string.alltheprettyhorses), application.getString(R.string.stream_desc), R.drawable.alltheprettyhorses, R.drawable.alltheprettyhorses));
            streams.add(new Stream(2, "", application.getString(R.string.areyousleeping), application.getString(R.string.stream_desc), R.drawable.areyousleeping, R.drawable.areyousleeping));
            streams.add(new Stream(3, "", application.getString(R.string.bluelittlebear), application.getString(R.string.stream_desc), R.drawable.bluelittlebear, R.drawable.bluelittlebear));
            streams.add(new Stream(4, "", application.getString(R.string.bottlebottlejam), application.getString(R.string.stream_desc), R.drawable.bottlebottlejam, R.drawable.bottlebottlejam));
            streams.add(new Stream(5, "", application.getString(R.string.brahmslullaby), application.getString(R.string.stream_desc), R.drawable.brahmslullaby, R.drawable.brahmslullaby));
            streams.add(new Stream(6, "", application.getString(R.string.dreamofwhale), application.getString(R.string.stream_desc), R.drawable.dreamofwhale, R.drawable.dreamofwhale));
            streams.add(new Stream(7, "", application.getString(R.string.fingerfamilysong), application.getString(R.string.stream_desc), R.drawable.fingerfamilysong, R.drawable.fingerfamilysong));
            streams.add(new Stream(8, "", application.getString(R.string.heydiddlediddle), application.getString(R.string.stream_desc), R.drawable.heydiddlediddle, R.drawable.heydiddlediddle));
            streams.add(new Stream(9, "", application.getString(R.string.hushlittlebaby), application.getString(R.string.stream_desc), R.drawable.hushlittlebaby, R.drawable.hushlittlebaby));
            streams.add(new Stream(10, "", application.getString(R.string.limitlesshappiness), application.getString(R.string.stream_desc), R.drawable.limitlesshappiness, R.drawable.limitlesshappiness));
            streams.add(new Stream(11, "", application.getString(R.string.overtherainbow), application.getString(R.string.stream_desc), R.drawable.overtherainbow, R.drawable.overtherainbow));
            streams.add(new Stream(12, "", application.getString(R.string.rockabyebaby), application.getString(R.string.stream_desc), R.drawable.rockabyebaby, R.drawable.rockabyebaby));
            streams.add(new Stream(13, "", application.getString(R.string.softcalming), application.getString(R.string.stream_desc), R.drawable.softcalming, R.drawable.softcalming));
            streams.add(new Stream(14, "", application.getString(R.string.superrelaxing), application.getString(R.string.stream_desc), R.drawable.superrelaxing, R.drawable.superrelaxing));
            streams.add(new Stream(15, "", application.getString(R.string.sweetsmile), application.getString(R.string.stream_desc), R.drawable.sweetsmile, R.drawable.sweetsmile));
            streams.add(new Stream(16, "", application.getString(R.string.thebellsneversound), application.getString(R.string.stream_desc), R.drawable.thebellsneversound, R.drawable.thebellsneversound));
            streams.add(new Stream(17, "", application.getString(R.string.twinklelittlestar), application.getString(R.string.stream_desc), R.drawable.twinklelittlestar, R.drawable.twinklelittlestar));
        }
    }

    //keep the presenter, then start and bind to the stream service
    @Override
    public void startService(OnStreamServiceListener presenter) {
        // Stored before binding because onServiceConnected and the broadcast handling both report
        // to this presenter.
        this.presenter = presenter;

        // Start service if it isn't already running
        Intent startServiceIntent = new Intent(application, StreamService.class);
        // Starting the service explicitly, not only binding with BIND_AUTO_CREATE, keeps it
        // running after unbindService, so playback can outlive the UI; the running check avoids a
        // redundant start command.
        if (!isServiceAlreadyRunning()) {
            Log.i(TAG, "onStart: service not running, starting service.");
            application.startService(startServiceIntent);
        }

        if (!boundToService) {
            Log.i(TAG, "onStart: binding to service.");
            // bindService returns false when binding fails, leaving boundToService false so a
            // later call tries again.
            boundToService = application.bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Registered on every call; unbindService unregisters it, so the two calls are meant to be
        // made in pairs.
        registerBroadcastReceiver();
    }

    //listen for loading and timer broadcasts from the service
    private void registerBroadcastReceiver() {
        Log.i(TAG, "onStart: registering broadcast receiver.");
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match those the service broadcasts; handleIntent branches on
        // the same three.
        intentFilter.addAction("stream_done_loading_intent");
        intentFilter.addAction("timer_done_intent");
        intentFilter.addAction("timer_update_intent");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(application).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void unbindService() {
        if (boundToService) {
            application.unbindService(serviceConnection);
            boundToService = false;
        }

        // Stops loading and timer callbacks to the presenter while unbound.
        LocalBroadcastManager.getInstance(application).unregisterReceiver(broadcastReceiver);

        // Saves the current id for the next onServiceConnected; 0, the first stream, when no
        // stream was ever restored.
        preferences.edit().putInt(LAST_STREAM_IDENTIFIER, currentStream != null ? currentStream.getId() : 0).apply();
    }

    //main player toggle
    @Override
    public void playStream() {
        // Requires onServiceConnected to have run; before that currentStream and streamService are
        // null.
        // Toggle by service state: STOPPED starts the current stream, PAUSED resumes, PLAYING
        // pauses.
        if (streamService.getState() == StreamService.State.STOPPED) {
            // The presenter is told it is playing at once; a later stream_done_loading_intent can
            // change that to stopped if loading fails.
            streamService.playStream(currentStream);
            presenter.streamPlaying();
        } else if (streamService.getState() == StreamService.State.PAUSED) {
            streamService.resumeStream();
            presenter.streamPlaying();
        } else if (streamService.getState() == StreamService.State.PLAYING) {
            streamService.pauseStream();
            presenter.streamStopped();
        }
    }

    //goto next stream
    @Override
    public void nextStream() {
        // The id is used as the list index: id 5 moves to streams.get(6), while id 17, the last of
        // 18, wraps to index 0.
        int currentStreamIdx = currentStream.getId();
        if(currentStreamIdx != streams.size()-1){
            currentStream = streams.get(currentStreamIdx+1);
        } else {
            currentStream = streams.get(0); //last track then go back to the first stream
        }
        // Switching while playing or paused stops the old stream and calls playStream, whose
        // STOPPED branch then starts currentStream; when stopped, only the selection changes.
        if(streamService.getState() == StreamService.State.PLAYING || streamService.getState() == StreamService.State.PAUSED){
            streamService.stopStreaming();
            playStream();
        }
        presenter.animateTo(currentStream);
    }

    //goto previous stream
    @Override
    public void previousStream() {
        // Mirror of nextStream: id 5 moves to index 4, and id 0 wraps to index 17.
        int currentStreamIdx = currentStream.getId();
        if(currentStreamIdx != 0) {
            currentStream = streams.get(currentStreamIdx - 1);
        } else {
            currentStream = streams.get(streams.size()-1); //first track then go to the last stream
        }
        if(streamService.getState() == StreamService.State.PLAYING || streamService.getState() == StreamService.State.PAUSED){
            streamService.stopStreaming();
            playStream();
        }
        presenter.animateTo(currentStream);
    }

    //countdown
    @Override
    public void setSleepTimer(int position) {
        // A timer is set only while PLAYING; when paused or stopped the presenter gets an error
        // message instead. Position 7, for example, passes 3,600,000 ms.
        if (streamService.getState() == StreamService.State.PLAYING) {
            streamService.setSleepTimer(calculateMs(position));
        } else {
            presenter.error(application.getString(R.string.start_stream_error_toast));
        }
    }

    // rebuild the stream list and hand it to the presenter
    @Override
    public void getAllStreams() {
        // Clearing first is required because the night-mode branch of setStreamList appends;
        // rebuilding also picks up a changed night-mode setting.
        streams.clear();
        setStreamList();
        presenter.showAllStreams(streams);
    }

    //going to the selected stream
    @Override
    public void streamPicked(Stream newStream) {
        // Picking the stream whose id is already selected does nothing, so current playback is not
        // restarted.
        if (newStream.getId() != currentStream.getId()) {
            currentStream = newStream;
            if(streamService.getState() == StreamService.State.PLAYING || streamService.getState() == StreamService.State.PAUSED){
                streamService.stopStreaming();
                playStream();
            }
            presenter.animateTo(currentStream);
        }
    }

    //wifi-only streaming preference
    @Override
    public boolean isStreamWifiOnly() {
        return preferences.getBoolean(STREAM_WIFI_ONLY, false);
    }

    @Override
    public void setStreamWifiOnly(boolean isWifiOnly) {
        // Only enabling the flag can interrupt playback: if the service is playing or paused and
        // the device is not on Wi-Fi, streaming stops and the presenter shows why.
        if (isWifiOnly && (streamService.getState() == StreamService.State.PLAYING || streamService.getState() == StreamService.State.PAUSED)) {
            if (!checkIfOnWifi()) {
                streamService.stopStreaming();
                presenter.streamStopped();
                presenter.error(application.getString(R.string.toast_no_wifi_but_playing));
            }
        }
        // The preference is saved whether or not playback was stopped.
        preferences.edit().putBoolean(STREAM_WIFI_ONLY, isWifiOnly).apply();
    }

    //check whether the stream service is already running
    private boolean isServiceAlreadyRunning() {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the match is on the fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StreamService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void handleIntent(Intent intent) {
        // stream_done_loading_success defaults to false, so a missing extra reports the stream as
        // stopped.
        if (intent.getAction().equals("stream_done_loading_intent")) {
            if (intent.getBooleanExtra("stream_done_loading_success", false)) {
                presenter.streamPlaying();
            } else {
                presenter.streamStopped();
            }
        }
        else if (intent.getAction().equals("timer_done_intent")) {
            // The sleep timer ran out, so the presenter is told playback stopped.
            presenter.streamStopped();
        }
        else if (intent.getAction().equals("timer_update_intent")) {
            // The remaining time arrives as an int extra and is widened to long; a missing extra
            // shows 00:00.
            long millisUntilFinished = intent.getIntExtra("timer_update_value", 0);
            presenter.updateTimerValue(formatTimer(millisUntilFinished));
        }
    }

    private String formatTimer(long time) {
        // if an hour or more format it like hours:minutes:seconds, else minutes:seconds
        if (time >= TimeUnit.HOURS.toMillis(1)) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        }
        else {
            return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        }
    }

    /**
     * Maps a timer menu position to milliseconds: 0 and any unknown position mean off (0), while 1
     * to 9 give 5, 10, 15, 20, 30, 45, 60, 120 and 180 minutes. The largest, 10,800,000 ms, fits
     * in an int, so the casts lose nothing.
     */
    private int calculateMs(int position) {
        switch (position) {
            case 0:
                return 0; // off
            case 1:
                return (int) TimeUnit.MINUTES.toMillis(5); //5min
            case 2:
                return (int) TimeUnit.MINUTES.toMillis(10); //10
            case 3:
                return (int) TimeUnit.MINUTES.toMillis(15); // 15
            case 4:
                return (int) TimeUnit.MINUTES.toMillis(20); // 20
            case 5:
                return (int) TimeUnit.MINUTES.toMillis(30); //30
            case 6:
                return (int) TimeUnit.MINUTES.toMillis(45); //45
            case 7:
                return (int) TimeUnit.HOURS.toMillis(1); //60
            case 8:
                return (int) TimeUnit.HOURS.toMillis(2); //120
            case 9:
                return (int) TimeUnit.HOURS.toMillis(3); //180
            default:    //default is off
                return 0;
        }
    }

    // check for connection to wifi
    private boolean checkIfOnWifi() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as Wi-Fi, so setStreamWifiOnly does not stop playback when
        // offline; any network type other than TYPE_WIFI returns false.
        return networkInfo == null || networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // connection to the stream service and receiver for its local broadcasts
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: successfully bound to service.");
            // The binder is cast to StreamService.StreamBinder to reach the service instance
            // itself.
            StreamService.StreamBinder binder = (StreamService.StreamBinder) service;
            streamService = binder.getService();

            // A stream the service already holds takes precedence over the saved one, so reopening
            // the UI during playback shows that stream and whether it is PLAYING.
            currentStream = streamService.getPlayingStream();
            boolean streamPlaying = streamService.isStreamPlaying();
            if (currentStream != null) {
                presenter.restoreUI(currentStream, streamService.getState() == StreamService.State.PLAYING);
            }
            else {
                // Otherwise the id saved by unbindService is used as a list index, defaulting to
                // the first stream, and restoreUI gets the service's isStreamPlaying flag.
                int currentStreamIdx = preferences.getInt(LAST_STREAM_IDENTIFIER, 0);
                currentStream = streams.get(currentStreamIdx);
                if(streamPlaying){
                    presenter.restoreUI(currentStream, true);
                } else {
                    presenter.restoreUI(currentStream, false);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected: disconnected from service.");
            // Only the reference is dropped; boundToService stays true, so unbindService still
            // unbinds later.
            streamService = null;
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the presenter calls made by
            // handleIntent run there.
            handleIntent(intent);
        }
    };

}
