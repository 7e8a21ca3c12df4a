package com.daldarix.sounds.ui.stream;

import com.daldarix.sounds.model.Stream;

import java.util.List;

/**
 * Events coming back from the stream service to its listener.
 */
public interface OnStreamServiceListener {
    void setLoading();
    void streamStopped();
    void streamPlaying();
    void showAllStreams(List<Stream> streams);
    void animateTo(Stream stream);
    void error(String message);
    void updateTimerValue(String time);
    /**
     * Used to rebuild the screen from the current stream and whether it plays.
     */
    void restoreUI(Stream stream, boolean isPlaying);
}
