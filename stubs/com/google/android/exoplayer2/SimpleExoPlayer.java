package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

/**
 * Stand-in for the player library's player. No device or renderer is rebuilt: it plays no sound.
 * Preparing a source reports buffering and opens the stream URL on a background thread with
 * the source's user agent; back on the main thread it reports ready when bytes arrive, or the
 * error when they don't. Stop and release return it to idle.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
    /**
     * Results always come back on the main looper, while the library uses the looper of the thread
     * that built the player, falling back to main.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int state = Player.STATE_IDLE;
    private int prepared;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(final ExtractorMediaSource source) {
        final int current = ++prepared;
        setState(Player.STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExoPlaybackException error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(source.uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", source.dataSourceFactory.userAgent);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Only the first byte is read and nothing is decoded, so any reachable URL
                    // that sends data reaches STATE_READY, where the library would report an error
                    // for content it cannot extract.
                    try (InputStream in = connection.getInputStream()) {
                        if (in.read() < 0) {
                            throw new IOException("The stream sent no bytes");
                        }
                    }
                } catch (IOException e) {
                    error = new ExoPlaybackException(e);
                }
                final ExoPlaybackException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != prepared) {
                            return;
                        }
                        if (failure == null) {
                            setState(Player.STATE_READY);
                        } else {
                            state = Player.STATE_IDLE;
                            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                                listener.onPlayerError(failure);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void stop() {
        prepared++;
        setState(Player.STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
