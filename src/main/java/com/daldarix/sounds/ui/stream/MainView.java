/*
 * Screen operations for showing the current stream, playback and loading states, timer text,
 * errors and a dialog listing streams.
 */
package com.daldarix.sounds.ui.stream;

import com.daldarix.sounds.model.Stream;

import java.util.List;

public interface MainView {
    void initializeUI(Stream currentStream, boolean isPlaying);
    void animateTo(Stream stream);
    void error(String message);
    void updateTimer(String time);
    void setLoading();
    void setToStopped();
    void setToPlaying();
    void setToPause();

    void showStreamsDialog(List<Stream> streams);
}
