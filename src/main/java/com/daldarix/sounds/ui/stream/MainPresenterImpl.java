/*
 * Sits between MainActivity and the interactor. Its MainPresenter methods pass screen commands to
 * the interactor one for one, and its OnStreamServiceListener methods pass the interactor's events
 * to the MainView one for one. It holds no state beyond the two references. startService hands
 * this object to the interactor, which is how events find their way back to the screen.
 */
package com.daldarix.sounds.ui.stream;

import com.daldarix.sounds.interactor.MainInteractor;
import com.daldarix.sounds.model.Stream;

import java.util.List;

/**
 * Hands the screen's commands to the interactor and its service events back to the screen.
 */
public class MainPresenterImpl implements MainPresenter, OnStreamServiceListener {
    private MainView view;
    private MainInteractor interactor;

    public MainPresenterImpl(MainView view, MainInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    @Override
    public void startService() {
        // The interactor receives this presenter as its OnStreamServiceListener, so the listener
        // methods below are called by the interactor.
        interactor.startService(this);
    }

    @Override
    public void unBindService() {
        interactor.unbindService();
    }

    @Override
    public boolean isStreamWifiOnly() {
        return interactor.isStreamWifiOnly();
    }

    @Override
    public void setStreamWifiOnly(boolean isWifiOnly) {
        interactor.setStreamWifiOnly(isWifiOnly);
    }

    @Override
    public void getAllStreams() {
        interactor.getAllStreams();
    }

    @Override
    public void streamPicked(Stream stream) {
        interactor.streamPicked(stream);
    }

    @Override
    public void playStream() {
        interactor.playStream();
    }

    @Override
    public void nextStream() {
        interactor.nextStream();
    }

    @Override
    public void previousStream() {
        interactor.previousStream();
    }

    @Override
    public void setSleepTimer(int position) {
        // position is the sleep-timer dialog's row index, not a time value.
        interactor.setSleepTimer(position);
    }

    @Override
    public void setLoading() {
        view.setLoading();
    }

    @Override
    public void streamStopped() {
        view.setToStopped();
    }

    @Override
    public void streamPlaying() {
        view.setToPlaying();
    }

    @Override
    public void showAllStreams(List<Stream> streams) {
        view.showStreamsDialog(streams);
    }

    @Override
    public void animateTo(Stream stream) {
        view.animateTo(stream);
    }

    @Override
    public void error(String message) {
        view.error(message);
    }

    @Override
    public void updateTimerValue(String time) {
        view.updateTimer(time);
    }

    @Override
    public void restoreUI(Stream stream, boolean isPlaying) {
        // Restoring the UI maps onto the view's initializeUI, which picks Pause or Play from
        // isPlaying.
        view.initializeUI(stream, isPlaying);
    }
}
