package com.pelvabex.cloud.mobile.util.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import cn.jzvd.Jzvd;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.ui.DensityUtils;
import app.ui.ToastUtils;
import app.ui.outline.RoundOutlineProvider;

/**
 * Each state hook below calls the parent first, then sets the visibility of startButton and the poster
 * image.
 */
public class MediaListVideoView extends Jzvd {
    public ImageView posterImage;

    public MediaListVideoView(Context context) {
        super(context);
    }

    public MediaListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.media_list_video_view;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        startVideo();

    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // 音声をミュート
        mediaInterface.setVolume(0.0F, 0.0F);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        showAllControls();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        showControlsHidePoster();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        showAllControlsPlaying();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        showControlsHidePosterPlaying();

    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        hideAllControlsPaused();

    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        showPosterHideControlsPaused();

    }

    @Override
    public void onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl();
        showPosterHideControls();

    }

    @Override
    public void onStatePreparingPlaying() {
        super.onStatePreparingPlaying();
        hideAllControls();

    }

    /**
     * All visibility helpers act only when screen is 0 or 1. For any other value, visibility stays as
     * it is.
     */
    public void showPosterHideControls() {
        if (screen == 0
                || screen == 1) {
            setAllControlsVisibility(INVISIBLE, VISIBLE);
        }
    }

    public void hideAllControls() {
        if (screen == 0
                || screen == 1) {
            int visibility = INVISIBLE;
            setAllControlsVisibility(visibility, visibility);
        }
    }

    public void showAllControls() {
        if (screen == 0
                || screen == 1) {
            setAllControlsVisibility(VISIBLE, VISIBLE);
        }

    }

    public void showControlsHidePoster() {
        if (screen == 0
                || screen == 1) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void showAllControlsPlaying() {
        if (screen == 0
                || screen == 1) {
            setAllControlsVisibility(VISIBLE, VISIBLE);
        }
    }

    public void hideAllControlsPlaying() {
        if (screen == 0
                || screen == 1) {
            int visibility = INVISIBLE;
            setAllControlsVisibility(visibility, visibility);
        }
    }

    public void showControlsHidePosterPlaying() {
        if (screen == 0
                || screen == 1) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void hideAllControlsPaused() {
        if (screen == 0
                || screen == 1) {
            int visibility = INVISIBLE;
            setAllControlsVisibility(visibility, visibility);
        }
    }

    public void showControlsHidePosterPaused() {
        if (screen == 0
                || screen == 1) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void showPosterHideControlsPaused() {
        if (screen == 0
                || screen == 1) {
            setAllControlsVisibility(INVISIBLE, VISIBLE);
        }
    }


    @Override
    @RequiresApi(api = 21)
    public void init(Context context) {
        super.init(context);
        View container = findViewById(R.id.container);
        // posterImage is assigned only here, so setAllControlsVisibility depends on init(Context)
        // having run first.
        posterImage = findViewById(R.id.poster);
        posterImage.setOnClickListener(this);
        // 角を丸める
        container.setOutlineProvider(
                new RoundOutlineProvider(DensityUtils.dpToPx(context, 12)));
    }

    public void handlePosterClick() {
        // If jzDataSource is null, its urlsMap is empty or its current url is null, only the no_url toast is shown.
        if (jzDataSource == null || jzDataSource.urlsMap.isEmpty()
                || jzDataSource.getCurrentUrl() == null) {
            ToastUtils.show(jzvdContext, getResources().getString(R.string.no_url));
            return;
        }
        // Any state other than 0 or 7 makes the poster click do nothing.
        if (state == 0) {
            startVideo();
        }
        else if (state == 7) {
            toggleControlsByState();
        }
    }

    public void toggleControlsByState() {
        if (state == 1) {
            showPosterHideControlsPaused();
        } else if (state == 5) {
            // For state 5 and 6 the tap toggles: if bottomContainer is visible, everything is hidden; otherwise
            // controls are shown and the poster is hidden.
            if (bottomContainer.getVisibility() == VISIBLE) {
                hideAllControlsPaused();
            } else {
                showControlsHidePosterPaused();
            }
        } else if (state == 6) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                hideAllControlsPlaying();
            } else {
                showControlsHidePosterPlaying();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();

        if (i == R.id.poster) {
            handlePosterClick();
        } else if (i == R.id.surface_container) {
            // This call has no output, because LogUtils.print is empty.
            LogUtils.e(mCurrentPosition + "...");
        }
    }

    /**
     * topCon applies to startButton, and mPoster applies to the poster image.
     */
    public void setAllControlsVisibility(int topCon, int mPoster) {
        startButton.setVisibility(topCon);
        posterImage.setVisibility(mPoster);
    }

}
