/*
 * Full-screen preview that plays one video through MediaVideoView, a Jzvd player view. initView
 * wires the back button and hides the layout's next button. initExtra reads the url and starts
 * playback at once. onPause and onDestroy leave pausing and releasing to Jzvd's static player
 * control.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.view.View;

import cn.jzvd.Jzvd;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.util.media.MediaVideoView;

import app.ui.ActivityNavigator;
import app.ui.video.StandardVideoPlayer;

/**
 * 发布前全屏预览一个视频 ("videoUrl" extra), on the layout of the picker's video preview
 * without its next button. Back closes the page.
 */
public class FullVideoPreviewActivity extends BaseActivity implements View.OnClickListener {
    public MediaVideoView videoPlayer;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_full_video;
    }

    @Override
    public void initView() {
        findViewById(R.id.backImg).setOnClickListener(this);
        findViewById(R.id.next).setVisibility(View.GONE);
        videoPlayer = findViewById(R.id.video_player);
    }

    @Override
    public void initExtra() {
        String url = ActivityNavigator.getStringExtraOrEmpty(this, "videoUrl");
        // A missing url shows a toast and closes the page before the player is touched.
        if (url == null || url.isEmpty()) {
            showToast(getString(R.string.not_find_media));
            finish();
            return;
        }
        // Same rule as FullVideoFragment: only a ".mp4" url plays without StandardVideoPlayer.
        if (url.endsWith(".mp4")) {
            videoPlayer.setUp(url, "", Jzvd.SCREEN_NORMAL);
        } else {
            videoPlayer.setUp(url, "", Jzvd.SCREEN_NORMAL, StandardVideoPlayer.class);
        }
        videoPlayer.startVideo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImg) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the video that is playing when the page leaves the foreground, so playback does
        // not carry on behind other screens.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every Jzvd player, not only this page's, once the page is gone.
        Jzvd.releaseAllVideos();
    }
}
