/*
 * Keeps one app-wide player for voice clips. playVoice stops any current clip before it prepares
 * and starts a new one. The player is released either by stop() or when a clip ends by itself, and
 * only the second case notifies the completion listener.
 */
package com.belretro.im.imapp.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice clip at a time and reports when a clip ends by itself.
 */
public class MediaPlayTools {

    public interface OnVoicePlayCompletionListener {
        void OnVoicePlayCompletion();
    }

    private static MediaPlayTools instance;
    private MediaPlayer mPlayer;
    private OnVoicePlayCompletionListener mListener;

    public static synchronized MediaPlayTools getInstance() {
        if (instance == null) {
            instance = new MediaPlayTools();
        }
        return instance;
    }

    public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
        mListener = listener;
    }

    /**
     * True from a successful start until stop() or natural completion, because mPlayer is assigned
     * only after start() succeeds.
     */
    public boolean isPlaying() {
        return mPlayer != null;
    }

    /** Plays the file at path, through the earpiece when earpiece is true, else the speaker. */
    public void playVoice(String path, boolean earpiece) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            // The stream has to be chosen before prepare(); the voice-call stream routes the sound
            // to the earpiece.
            player.setAudioStreamType(earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    if (mListener != null) {
                        mListener.OnVoicePlayCompletion();
                    }
                }
            });
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            LogUtil.e("play voice " + path + " failed: " + e);
            // On failure the half-built player is released. mPlayer stays null because stop() has
            // already cleared it, and no completion is reported.
            player.release();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
