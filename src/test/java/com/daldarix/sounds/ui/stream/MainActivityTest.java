/*
 * Drives the app through MainActivity with Robolectric as the host. Each test taps the screen's
 * buttons, checkboxes and dialogs, then checks both what the screen shows and the StreamService
 * state. Every test starts from AppStart.host and a freshly built activity. restart tears the
 * activity down and builds a new one to prove what is saved, and idle advances the main looper,
 * which delivers the service's broadcasts and moves the sleep timer's clock.
 */
package com.daldarix.sounds.ui.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarix.sounds.AppStart;
import com.daldarix.sounds.R;
import com.daldarix.sounds.model.Stream;
import com.daldarix.sounds.service.StreamService;
import com.daldarix.sounds.service.StreamService.State;
import com.daldarix.sounds.setting.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of the app, each run from MainActivity as the app joins it, with Robolectric as host.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StreamService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The service must be registered for bindService before the activity starts, or the
        // activity would have nothing to bind to.
        service = AppStart.host();
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling with zero duration runs the work already posted to the main looper, such as the
        // service connection and its broadcasts, without moving the clock.
        idle(Duration.ZERO);
    }

    private void restart() {
        // A full pause, stop and destroy runs onStop's unbind, so the new activity has to rebuild
        // itself from saved state.
        controller.pause().stop().destroy();
        start();
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String playWord() {
        return ((Button) activity.findViewById(R.id.play_button)).getText().toString();
    }

    private int imageOf(ImageView view) {
        // Reads the resource id the drawable was created from, so images can be compared by
        // resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void pickTimer(int position) {
        tap(R.id.sleep_timer_button);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle(Duration.ZERO);
    }

    private GridView openGrid() {
        tap(R.id.streams_button);
        return (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private void pickInGrid(GridView grid, int position) {
        // A null view is enough here because the grid's click listener uses only the position.
        grid.performItemClick(null, position, position);
        idle(Duration.ZERO);
    }

    @Test
    public void freshStartShowsFirstStreamWithPlay() {
        // A fresh start shows the first stream, and the play button offers Play.
        assertEquals(activity.getString(R.string.alananitanana), text(R.id.stream_title));
        assertEquals(activity.getString(R.string.stream_desc), text(R.id.stream_description));
        assertEquals(R.drawable.alananitanana, imageOf(activity.findViewById(R.id.stream_image)));
        assertEquals("Play", playWord());
    }

    @Test
    public void nextStartRestoresSavedStreamAndItsPlayState() {
        // Two taps on next from the first stream land on the stream whose title is areyousleeping.
        // The restart then shows it again, first stopped and later playing.
        tap(R.id.next_button);
        tap(R.id.next_button);
        restart();
        assertEquals(activity.getString(R.string.areyousleeping), text(R.id.stream_title));
        assertEquals("Play", playWord());

        tap(R.id.play_button);
        restart();
        assertEquals(activity.getString(R.string.areyousleeping), text(R.id.stream_title));
        assertEquals("Pause", playWord());
    }

    @Test
    public void playPausesAndResumes() {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener captures the MediaPlayer the service builds, so the test can check
        // real playback. Only one player is created here, at index 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tap(R.id.play_button);
        assertEquals(State.PLAYING, service.getState());
        assertEquals(0, service.getPlayingStream().getId());
        assertTrue(players.get(0).isPlaying());
        assertEquals("Pause", playWord());

        tap(R.id.play_button);
        assertEquals(State.PAUSED, service.getState());
        assertFalse(players.get(0).isPlaying());
        assertEquals("Play", playWord());

        tap(R.id.play_button);
        assertEquals(State.PLAYING, service.getState());
        assertTrue(players.get(0).isPlaying());
        assertEquals("Pause", playWord());
    }

    @Test
    public void playThatFailsToLoadShowsPlayAgain() {
        // Makes the data source that AppStart.host registered throw, so the play tap fails to
        // load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("no network"));
        tap(R.id.play_button);
        assertEquals(State.STOPPED, service.getState());
        assertEquals("Play", playWord());
    }

    @Test
    public void previousAndNextWrapAndPlayTheNewStream() {
        // previous from the first stream wraps to the last one and, with nothing playing, does not
        // start playback.
        tap(R.id.previous_button);
        assertEquals(activity.getString(R.string.twinklelittlestar), text(R.id.stream_title));
        assertEquals(State.STOPPED, service.getState());

        tap(R.id.play_button);
        // next from the last stream wraps to the first. Because a stream was playing, the new one
        // is played (id 0).
        tap(R.id.next_button);
        assertEquals(activity.getString(R.string.alananitanana), text(R.id.stream_title));
        assertEquals(0, service.getPlayingStream().getId());

        tap(R.id.play_button);
        // After the play tap has paused stream 0, next still plays the new stream (id 1) and the
        // button shows Pause.
        tap(R.id.next_button);
        assertEquals(activity.getString(R.string.alltheprettyhorses), text(R.id.stream_title));
        assertEquals(State.PLAYING, service.getState());
        assertEquals(1, service.getPlayingStream().getId());
        assertEquals("Pause", playWord());
    }

    @Test
    public void streamsGridShowsEveryStreamAndPlaysThePickedOne() {
        GridView grid = openGrid();
        // The grid holds 18 streams, and cell 5 shows that stream's own small image and title.
        assertEquals(18, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(5, null, grid);
        assertEquals(activity.getString(R.string.brahmslullaby), ((TextView) cell.findViewById(R.id.grid_title)).getText().toString());
        assertEquals(R.drawable.brahmslullaby, imageOf(cell.findViewById(R.id.grid_image)));

        // Picking while stopped only shows the stream, and the dialog closes.
        pickInGrid(grid, 5);
        assertEquals(activity.getString(R.string.brahmslullaby), text(R.id.stream_title));
        assertEquals(State.STOPPED, service.getState());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        tap(R.id.play_button);
        Stream playing = service.getPlayingStream();
        grid = openGrid();
        // Picking the stream that is already playing keeps the same Stream object, so playback is
        // not restarted.
        pickInGrid(grid, 5);
        assertSame(playing, service.getPlayingStream());

        // Picking a different stream while one is playing plays the new one.
        pickInGrid(grid, 7);
        assertEquals(activity.getString(R.string.fingerfamilysong), text(R.id.stream_title));
        assertEquals(7, service.getPlayingStream().getId());
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheStream() {
        tap(R.id.play_button);
        pickTimer(1);
        // Option 1 shows 05:00 and drops to 04:59 after one second.
        assertEquals("05:00", text(R.id.timer_text));
        idle(Duration.ofSeconds(1));
        assertEquals("04:59", text(R.id.timer_text));

        // Five more minutes pass the end of the countdown: the stream stops, Play returns and the
        // timer reads 00:00.
        idle(Duration.ofMinutes(5));
        assertEquals(State.STOPPED, service.getState());
        assertEquals("Play", playWord());
        assertEquals("00:00", text(R.id.timer_text));
    }

    @Test
    public void sleepTimerNeedsAStreamShowsHoursAndTurnsOff() {
        // With no stream the timer is refused with an error toast, and the timer text stays empty.
        pickTimer(1);
        assertEquals(activity.getString(R.string.start_stream_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.timer_text));

        tap(R.id.play_button);
        // Option 7 shows hours as well, 01:00:00.
        pickTimer(7);
        assertEquals("01:00:00", text(R.id.timer_text));

        // Option 0 turns the timer off: it shows 00:00, and two hours later the stream is still
        // playing.
        pickTimer(0);
        assertEquals("00:00", text(R.id.timer_text));
        idle(Duration.ofHours(2));
        assertEquals(State.PLAYING, service.getState());
        assertEquals("00:00", text(R.id.timer_text));
    }

    @Test
    public void wifiOnlyStopsTheStreamOffWifiAndIsSaved() {
        tap(R.id.play_button);
        ((CheckBox) activity.findViewById(R.id.wifi_only)).setChecked(true);
        idle(Duration.ZERO);
        assertEquals(State.STOPPED, service.getState());
        assertEquals("Play", playWord());
        assertEquals(activity.getString(R.string.toast_no_wifi_but_playing), ShadowToast.getTextOfLatestToast());

        restart();
        assertTrue(((CheckBox) activity.findViewById(R.id.wifi_only)).isChecked());
    }

    @Test
    public void wifiOnlyKeepsTheStreamOnWifiOrWithNoNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        CheckBox wifiOnly = activity.findViewById(R.id.wifi_only);
        tap(R.id.play_button);
        // With no active network and then with connected wifi, toggling wifi-only leaves the
        // stream playing and shows no toast.
        for (NetworkInfo network : new NetworkInfo[] {null, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)}) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            wifiOnly.setChecked(true);
            wifiOnly.setChecked(false);
            idle(Duration.ZERO);
            assertEquals(State.PLAYING, service.getState());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeGivesStreamsTheNightImage() {
        ((CheckBox) activity.findViewById(R.id.night_mode)).setChecked(true);
        assertEquals(1, SettingManager.getNightMode(activity));

        GridView grid = openGrid();
        assertEquals(18, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(3, null, grid);
        // In night mode the grid cell keeps the stream's own small image, while the main image
        // after a pick becomes the night image.
        assertEquals(R.drawable.bluelittlebear, imageOf(cell.findViewById(R.id.grid_image)));
        pickInGrid(grid, 3);
        assertEquals(R.drawable.nightmode, imageOf(activity.findViewById(R.id.stream_image)));

        restart();
        assertTrue(((CheckBox) activity.findViewById(R.id.night_mode)).isChecked());
    }
}
