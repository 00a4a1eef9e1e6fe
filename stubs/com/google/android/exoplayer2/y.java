package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import unnamed.fx;

/**
 * Stand-in for the player library's player. No device or renderer is rebuilt: it plays no sound.
 * Preparing a source reports buffering (2) and opens the stream URL on a background thread with
 * the source's user agent; back on the main thread it reports ready (3) when bytes arrive, or the
 * error when they don't. Stop and release return it to idle (1).
 */
public class y implements h {
    private final ArrayList<t.b> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int state = 1;
    private int prepared;

    public void a(t.b listener) {
        listeners.add(listener);
    }

    public void b(t.b listener) {
        listeners.remove(listener);
    }

    public void a(final fx source) {
        final int current = ++prepared;
        setState(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                g error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(source.uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", source.dataSourceFactory.userAgent);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        if (in.read() < 0) {
                            throw new IOException("The stream sent no bytes");
                        }
                    }
                } catch (IOException e) {
                    error = new g(e);
                }
                final g failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != prepared) {
                            return;
                        }
                        if (failure == null) {
                            setState(3);
                        } else {
                            state = 1;
                            for (t.b listener : new ArrayList<>(listeners)) {
                                listener.a(failure);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean b() {
        return playWhenReady;
    }

    public int a() {
        return state;
    }

    public void f() {
        prepared++;
        setState(1);
    }

    public void g() {
        f();
        listeners.clear();
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (t.b listener : new ArrayList<>(listeners)) {
            listener.a(playWhenReady, state);
        }
    }
}
