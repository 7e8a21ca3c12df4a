package com.daldarix.sounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.daldarix.sounds.service.StreamService;
import com.daldarix.sounds.ui.stream.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * The app's start: Robolectric is its Android host, and this does the host's part. It creates
 * StreamService and hands its binder to bindService as Android would, lets the shadow media player
 * stand in for the streams' audio and network, then launches MainActivity as the launcher does.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    // the host's part; returns the service that MainActivity binds to
    public static StreamService host() {
        Application application = RuntimeEnvironment.getApplication();
        // Creates the service and runs its onCreate, as Android would on start.
        StreamService service = Robolectric.setupService(StreamService.class);
        // Any bindService call for StreamService gets this instance's binder, so the tests inspect
        // the very service the activity drives.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, StreamService.class), service.onBind(null));
        // Registered media info lets prepareAsync succeed; the 4-hour duration outlasts the
        // longest idle in the tests, two hours, so playback never completes on its own.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(""),
                new ShadowMediaPlayer.MediaInfo((int) TimeUnit.HOURS.toMillis(4), 0));
        return service;
    }

    @Test
    public void start() {
        host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued main-thread work, such as the service connection and the prepared
        // callback, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MainActivity shows: "
                + ((TextView) activity.findViewById(R.id.stream_title)).getText() + " ["
                + ((Button) activity.findViewById(R.id.play_button)).getText() + "]");
    }
}
