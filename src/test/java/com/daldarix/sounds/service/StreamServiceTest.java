/*
 * Checks that a stream whose data source fails to load sends exactly one failed loading broadcast
 * and leaves the service stopped with no stream.
 */
package com.daldarix.sounds.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daldarix.sounds.AppStart;
import com.daldarix.sounds.model.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {

    @Test
    public void streamThatFailsToLoadReportsFailureAndStops() {
        StreamService service = AppStart.host();
        // Makes setDataSource throw for this url, which drives the catch block in playStream.
        ShadowMediaPlayer.addException(DataSource.toDataSource("unreachable"), new IOException("no network"));
        List<Boolean> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default is true, so a broadcast missing the extra would be recorded as
                // success and fail the assertion.
                results.add(intent.getBooleanExtra("stream_done_loading_success", true));
            }
        }, new IntentFilter("stream_done_loading_intent"));

        service.playStream(new Stream(0, "unreachable", "title", "desc", 0, 0));
        // Runs the local broadcast that is waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing to a one-element list proves exactly one result was sent, and that it was
        // false.
        assertEquals(List.of(false), results);
        assertEquals(StreamService.State.STOPPED, service.getState());
        assertNull(service.getPlayingStream());
    }
}
