// Stand-in for ExoPlayer 2's SimpleExoPlayer: decodes nothing. prepare() goes to BUFFERING, opens
// the source's URI on a worker thread through the source's data source, and goes to READY when the
// first bytes arrive (or to IDLE with onPlayerError when it can't open it). Load results reach the
// listeners on the main thread; state changes made by calls reach them at once, on the caller's
// thread (the app calls from the main thread).
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    /** Counts prepare() and stop() calls; a load reports only while its number is the last one. */
    private int loadNumber;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final int load = ++loadNumber;
        final Uri uri = mediaSource.getUri();
        final DataSource dataSource = mediaSource.getDataSourceFactory().createDataSource();
        positionMs = 0;
        playbackState = STATE_BUFFERING;
        reportState();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads once and closes the source, so no more than the first 4096 bytes are ever
                // fetched, whereas ExoPlayer keeps loading the media.
                final IOException failure = readFirstBytes(dataSource, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(load, failure);
                    }
                });
            }
        }, "SimpleExoPlayer load " + load);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** A change re-reports the current state, so a pause while READY reports READY with false. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            reportState();
        }
    }

    /** Drops any load under way and goes to IDLE (reported when the state changes). */
    public void stop() {
        loadNumber++;
        if (playbackState != STATE_IDLE) {
            playbackState = STATE_IDLE;
            reportState();
        }
    }

    public void release() {
        stop();
        listeners.clear();
    }

    /**
     * Stays where prepare() or seekTo left it, since nothing plays here; ExoPlayer's position
     * advances during playback.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    /** Nothing is decoded, so the length of a source is never known. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
    }

    private void onLoadFinished(int load, IOException failure) {
        if (load != loadNumber || playbackState != STATE_BUFFERING) {
            return;
        }
        if (failure == null) {
            playbackState = STATE_READY;
            reportState();
            return;
        }
        playbackState = STATE_IDLE;
        reportState();
        // A listener may have prepared again on IDLE; the error then belongs to an old load.
        if (load != loadNumber) {
            return;
        }
        ExoPlaybackException error = new ExoPlaybackException(failure);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void reportState() {
        boolean reportedPlayWhenReady = playWhenReady;
        int reportedState = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
        }
    }

    /** Runs on the worker thread. Returns null when at least one byte arrived. */
    private static IOException readFirstBytes(DataSource dataSource, Uri uri) {
        InputStream in = null;
        try {
            in = dataSource.open(uri);
            if (in.read(new byte[4096]) < 0) {
                return new IOException("No data at " + uri);
            }
            return null;
        } catch (IOException e) {
            return e;
        } catch (RuntimeException e) {
            return new IOException("Can't open " + uri + ": " + e, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Only the first bytes were wanted.
                }
            }
        }
    }
}
