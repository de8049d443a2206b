/*
 * A JzvdStd player with its own layout and its own start-button rules for each state, and with the
 * parent's Wi-Fi dialog turned off.
 */
package com.pelvabex.cloud.mobile.util.media;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.pelvabex.cloud.mobile.R;

/**
 * カスタマイズ動画再生コントロール
 */
public class MediaVideoView extends JzvdStd {


    public MediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaVideoView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_full_videoview;
    }

    @Override
    public void updateStartImage() {

        // Only STATE_PLAYING, STATE_ERROR and STATE_AUTO_COMPLETE change startButton visibility; other
        // values leave it as it is. STATE_PLAYING also performs a click on startButton, which runs its
        // click listener.
        if (state == STATE_PLAYING) {
            startButton.setVisibility(VISIBLE);
            // Every branch except STATE_ERROR sets the play selector icon; STATE_ERROR hides the
            // button instead of changing its image.
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(GONE);
            startButton.performClick();
        } else if (state == STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            // This is the only state that shows replayTextView; every other branch sets it to
            // GONE.
            replayTextView.setVisibility(VISIBLE);
        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(GONE);
        }

    }

    /**
     * 親クラスの処理を無効にする。
     */
    @Override
    public void showWifiDialog() {

    }

}
