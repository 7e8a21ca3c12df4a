package com.daldarix.sounds.ui.stream;

import com.daldarix.sounds.model.Stream;

/**
 * Commands sent from the activity to the stream playback logic.
 */
public interface MainPresenter {
    void startService();
    void unBindService();

    boolean isStreamWifiOnly();
    void setStreamWifiOnly(boolean isWifiOnly);

    void getAllStreams();
    void streamPicked(Stream stream);
    void playStream();
    void nextStream();
    void previousStream();

    /**
     * Takes the position of the picked timer option (0 is off), not minutes.
     */
    void setSleepTimer(int position);
}
