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
    public void y0() {

        // Only n 5, 8 and 7 change y_2 visibility; other values leave it as it is. n 5 also
        // performs a click on y_2, which runs its click listener.
        if (n == 5) {
            y_2.setVisibility(VISIBLE);
            y_2.setImageResource(R.drawable.jz_click_play_selector);
            v0.setVisibility(GONE);
            y_2.performClick();
        } else if (n == 8) {
            y_2.setVisibility(INVISIBLE);
            v0.setVisibility(GONE);
        } else if (n == 7) {
            y_2.setVisibility(VISIBLE);
            y_2.setImageResource(R.drawable.jz_click_play_selector);
            v0.setVisibility(VISIBLE);
        } else {
            y_2.setImageResource(R.drawable.jz_click_play_selector);
            v0.setVisibility(GONE);
        }

    }

    /**
     * 親クラスの処理を無効にする。
     */
    @Override
    public void L() {

    }

}
