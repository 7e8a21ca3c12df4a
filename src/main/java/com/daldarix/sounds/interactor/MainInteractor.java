/*
 * Declares what a presenter may ask of the playback layer: bind and unbind the stream service,
 * control and navigate playback, set a sleep timer and switch Wi-Fi-only streaming.
 */
package com.daldarix.sounds.interactor;

import com.daldarix.sounds.model.Stream;
import com.daldarix.sounds.ui.stream.OnStreamServiceListener;

public interface MainInteractor {

    void startService(OnStreamServiceListener presenter);

    void unbindService();

    void playStream();

    void nextStream();

    void previousStream();

    void setSleepTimer(int position);

    void getAllStreams();

    void streamPicked(Stream newStream);

    boolean isStreamWifiOnly();

    void setStreamWifiOnly(boolean isWifiOnly);

}
