/*
 * Builds the player screen, gets its presenter and grid adapter from MainActivity_MembersInjector,
 * and sends every button tap and wifi-only change to the presenter as a command. The presenter
 * answers through the MainView methods here (initializeUI, animateTo, setToPlaying and the rest),
 * which redraw the stream, the play button word, the loading indicator and the timer text. onStart
 * asks the presenter to start the stream service and onStop asks it to unbind. Night mode skips
 * the presenter and is read and written directly through SettingManager.
 */
package com.daldarix.sounds.ui.stream;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarix.sounds.R;
import com.daldarix.sounds.interactor.MainInteractorImpl;
import com.daldarix.sounds.model.Stream;
import com.daldarix.sounds.setting.SettingManager;

import java.util.List;

/**
 * The player screen: the current stream, the player controls, the streams grid, the sleep timer
 * and the wifi-only and night-mode choices.
 */
public class MainActivity extends Activity implements MainView {
    private static final String TAG = "MainActivity";

    // set by MainActivity_MembersInjector
    MainPresenter presenter;
    StreamGridAdapter gridAdapter;

    private ImageView streamImage;
    private TextView streamTitle;
    private TextView streamDescription;
    private TextView timerText;
    private View loading;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: building the screen.");
        setContentView(R.layout.activity_main);
        // injectMembers fills presenter and gridAdapter, so it has to run before any listener or
        // presenter call below. The interactor gets the application context, the default shared
        // preferences and the connectivity manager.
        MainActivity_MembersInjector.create(
                () -> new MainPresenterImpl(this, new MainInteractorImpl(getApplication(),
                        PreferenceManager.getDefaultSharedPreferences(this),
                        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))),
                StreamGridAdapter::new).injectMembers(this);

        streamImage = findViewById(R.id.stream_image);
        streamTitle = findViewById(R.id.stream_title);
        streamDescription = findViewById(R.id.stream_description);
        timerText = findViewById(R.id.timer_text);
        loading = findViewById(R.id.loading);
        playButton = findViewById(R.id.play_button);

        playButton.setOnClickListener(v -> presenter.playStream());
        findViewById(R.id.previous_button).setOnClickListener(v -> presenter.previousStream());
        findViewById(R.id.next_button).setOnClickListener(v -> presenter.nextStream());
        findViewById(R.id.streams_button).setOnClickListener(v -> presenter.getAllStreams());
        // The dialog's row index goes to the presenter unchanged and is turned into a duration
        // further along. The tests expect row 1 to show 05:00 and row 7 to show 01:00:00.
        findViewById(R.id.sleep_timer_button).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setItems(R.array.sleep_timer_options, (dialog, position) -> presenter.setSleepTimer(position))
                .show());

        // the saved choices are shown before the listeners are set, so showing them changes nothing
        CheckBox wifiOnly = findViewById(R.id.wifi_only);
        wifiOnly.setChecked(presenter.isStreamWifiOnly());
        wifiOnly.setOnCheckedChangeListener((box, checked) -> presenter.setStreamWifiOnly(checked));
        CheckBox nightMode = findViewById(R.id.night_mode);
        nightMode.setChecked(SettingManager.getNightMode(this) == 1);
        nightMode.setOnCheckedChangeListener((box, checked) -> SettingManager.setNightMode(this, checked ? 1 : 0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: starting the stream service.");
        presenter.startService();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: unbinding from the stream service.");
        presenter.unBindService();
        super.onStop();
    }

    @Override
    public void initializeUI(Stream currentStream, boolean isPlaying) {
        showStream(currentStream);
        if (isPlaying) {
            setToPlaying();
        } else {
            setToStopped();
        }
    }

    @Override
    public void animateTo(Stream stream) {
        showStream(stream);
    }

    /**
     * Uses the stream's large image; the grid cells use getSmallImage instead.
     */
    private void showStream(Stream stream) {
        streamImage.setImageResource(stream.getImage());
        streamTitle.setText(stream.getTitle());
        streamDescription.setText(stream.getDescription());
    }

    @Override
    public void error(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateTimer(String time) {
        timerText.setText(time);
    }

    @Override
    public void setLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void setToStopped() {
        setPlayButton(R.string.play);
    }

    @Override
    public void setToPlaying() {
        setPlayButton(R.string.pause);
    }

    /**
     * Pause shows the same Play word as stop; only the service state tells the two apart.
     */
    @Override
    public void setToPause() {
        setPlayButton(R.string.play);
    }

    /**
     * Every play-state change hides the loading indicator that setLoading showed.
     */
    private void setPlayButton(int word) {
        loading.setVisibility(View.GONE);
        playButton.setText(word);
    }

    //grid of all streams; a tap shows the picked one and closes the dialog
    @Override
    public void showStreamsDialog(List<Stream> streams) {
        // A new GridView and dialog are built on each call, while the one adapter is reused with
        // its list replaced.
        gridAdapter.setStreams(streams);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(gridAdapter);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(grid).show();
        grid.setOnItemClickListener((parent, cell, position, id) -> {
            // The tapped position indexes the same adapter list, so the picked Stream is reported
            // first and the dialog is closed afterwards.
            presenter.streamPicked((Stream) gridAdapter.getItem(position));
            dialog.dismiss();
        });
    }
}
