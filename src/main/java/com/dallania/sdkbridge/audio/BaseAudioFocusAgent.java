/*
 * Requests and releases audio focus for the Unity activity and reports each focus change to the
 * game as a code string under recvAudioFocusResult. callInitAudioFocusAgent must run before use;
 * callRequestAudioFocus runs it when audioManager is still null. The listener posts each change
 * code to a Handler, whose handleMessage maps it to the codes in the class comment and sends them
 * through onAudioFocusResult.
 */
package com.dallania.sdkbridge.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.util.LogUtil;
import com.unity3d.player.UnityPlayer;

/**
 * 音频焦点
 * onAudioFocusResult 回调
 * 1   获取音频焦点成功
 * -3   暂时性失去音频焦点，可以降低音量（duck）继续播放
 * -1   永久丢失焦点
 * 4 暂时独占音频焦点，随后还会回调 -2
 * -2 暂时失去音频焦点，比如打电话，通话结束后，原来被暂停的音频应该要继续
 */
public class BaseAudioFocusAgent implements IAudioFocusAgent {
    private AudioManager audioManager;
    public static final String TAG = "AudioTest";
    public AudioManager.OnAudioFocusChangeListener aduioChangeListener;

    @Override
    public void callInitAudioFocusAgent() {
        audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
        // The no-argument Handler binds to the Looper of the thread running this method, so focus
        // changes are handled on that thread.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        onAudioFocusResult("-3");
                        break;
                    // Stop播放
                    case AudioManager.AUDIOFOCUS_LOSS:
                        onAudioFocusResult("-1");
                        break;
                    // 重新播放
                    case AudioManager.AUDIOFOCUS_GAIN:
                        onAudioFocusResult("1");
                        break;
                    // Sends two results in order, 4 then -2.
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        onAudioFocusResult("4");
                        onAudioFocusResult("-2");
                        break;
                    // Pause播放
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        onAudioFocusResult("-2");
                        break;
                }
                super.handleMessage(msg);
            }
        };
        aduioChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // The change code becomes msg.what, so the switch matches the AudioManager
                // constants; any other code sends nothing.
                mHandler.sendEmptyMessage(focusChange);
            }
        };
    }

    @Override
    public boolean callRequestAudioFocus() {
        if (audioManager == null) {
            callInitAudioFocusAgent();
        }
        // True only for AUDIOFOCUS_REQUEST_GRANTED; any other request result gives false.
        return audioManager.requestAudioFocus(aduioChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusResult(String result) {
        LogUtil.Log(TAG, "onAudioFocusResult + " + result);
        BasePlayerActivity.sendMessage("recvAudioFocusResult", "" + result);
    }

    @Override
    public void callAbandonAudioFocus() {
        // Abandoning before any init is a no-op.
        if (audioManager == null){
            return;
        }
        audioManager.abandonAudioFocus(aduioChangeListener);
    }

    @Override
    public BaseAudioFocusAgent getAudioFocusAgent() {
        return this;
    }
}
