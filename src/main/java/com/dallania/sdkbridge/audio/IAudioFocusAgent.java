/*
 * Contract for setting up, requesting and abandoning audio focus, plus a callback that takes a
 * string result.
 */
package com.dallania.sdkbridge.audio;

/**
 * 音频焦点接口
 */
public interface IAudioFocusAgent {
    void callInitAudioFocusAgent();

    boolean callRequestAudioFocus();

    void callAbandonAudioFocus();

    void onAudioFocusResult(String result);

    BaseAudioFocusAgent getAudioFocusAgent();
}
