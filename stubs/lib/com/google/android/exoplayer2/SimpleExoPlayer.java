// Stand-in for ExoPlayer (not served by any registry): nothing is decoded, so a prepared medium buffers briefly, is ready,
// plays for a fixed time while playWhenReady is set, and ends; listeners hear each change on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    static final long BUFFERING_MS = 500;
    static final long DURATION_MS = 8000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    // uptime at which the position last started to advance, -1 while it stands still
    private long playingSince = -1;
    private AudioAttributes audioAttributes;

    private final Runnable ready = () -> setPlaybackState(STATE_READY);
    private final Runnable ended = () -> {
        playingSince = -1;
        positionMs = DURATION_MS;
        setPlaybackState(STATE_ENDED);
    };

    SimpleExoPlayer() {
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacks(ready);
        playingSince = -1;
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        handler.postDelayed(ready, BUFFERING_MS);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.positionMs = Math.min(Math.max(0, positionMs), DURATION_MS);
        playingSince = -1;
        schedule();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            schedule();
            notifyListeners();
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getContentPosition() {
        if (playingSince < 0) {
            return positionMs;
        }
        return Math.min(DURATION_MS, positionMs + SystemClock.uptimeMillis() - playingSince);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        positionMs = getContentPosition();
        playingSince = -1;
        playbackState = STATE_IDLE;
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        schedule();
        notifyListeners();
    }

    // the position advances while ready and playWhenReady; the end is due when it reaches the duration
    private void schedule() {
        positionMs = getContentPosition();
        playingSince = -1;
        handler.removeCallbacks(ended);
        if (playWhenReady && playbackState == STATE_READY) {
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(ended, DURATION_MS - positionMs);
        }
    }

    private void notifyListeners() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
