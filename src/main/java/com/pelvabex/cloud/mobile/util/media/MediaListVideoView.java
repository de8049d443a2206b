/*
 * A muted video player for list items, built on Jzvd, with a rounded container and a tappable
 * poster image. Playback restarts as soon as it completes, so a clip loops. Each player state hook
 * maps to a helper that sets the visibility of the start button and the poster as one pair. A
 * poster tap either starts playback or toggles the controls based on the current state.
 * init(Context) must run before any helper, because the helpers touch posterImage.
 */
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
    /**
     * Null until init(Context) assigns it from the layout.
     */
    public ImageView posterImage;

    public MediaListVideoView(Context context) {
        super(context);
    }

    public MediaListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // init looks up views with ids container and poster, so this layout must contain both.
        return R.layout.media_list_video_view;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Starting again right after completion is what makes the clip loop.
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
        showAllControlsNormal();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        showControlsHidePosterPaused();

    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        hideAllControlsPlaying();

    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        showPosterHideControlsPreparing();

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
     * All visibility helpers act only when screen is SCREEN_NORMAL or SCREEN_FULLSCREEN. For any
     * other value, visibility stays as it is.
     */
    public void showPosterHideControls() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(INVISIBLE, VISIBLE);
        }
    }

    /**
     * Sets the same pair as hideAllControlsPaused and hideAllControlsPlaying. Likewise,
     * showAllControls matches showAllControlsNormal, and the show-controls and show-poster
     * variants match each other.
     */
    public void hideAllControls() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(INVISIBLE, INVISIBLE);
        }
    }

    public void showAllControls() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, VISIBLE);
        }

    }

    public void showControlsHidePoster() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void showAllControlsNormal() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, VISIBLE);
        }
    }

    public void hideAllControlsPaused() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(INVISIBLE, INVISIBLE);
        }
    }

    public void showControlsHidePosterPaused() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void hideAllControlsPlaying() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(INVISIBLE, INVISIBLE);
        }
    }

    public void showControlsHidePosterPlaying() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void showPosterHideControlsPreparing() {
        if (screen == SCREEN_NORMAL
                || screen == SCREEN_FULLSCREEN) {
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
        // Poster taps go to this view's onClick, which sends them to handlePosterClick.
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
        // Any state other than STATE_NORMAL or STATE_AUTO_COMPLETE makes the poster click do nothing.
        if (state == STATE_NORMAL) {
            // Only a player in its normal state starts playback from a poster tap.
            startVideo();
        }
        else if (state == STATE_AUTO_COMPLETE) {
            toggleControlsByState();
        }
    }

    public void toggleControlsByState() {
        if (state == STATE_PREPARING) {
            // In preparing, the poster is always shown and the start button hidden, whatever they
            // showed before.
            showPosterHideControlsPreparing();
        } else if (state == STATE_PLAYING) {
            // For STATE_PLAYING and STATE_PAUSE the tap toggles: if bottomContainer is visible, everything is hidden; otherwise
            // controls are shown and the poster is hidden.
            if (bottomContainer.getVisibility() == VISIBLE) {
                hideAllControlsPlaying();
            } else {
                showControlsHidePosterPlaying();
            }
        } else if (state == STATE_PAUSE) {
            if (bottomContainer.getVisibility() == VISIBLE) {
                hideAllControlsPaused();
            } else {
                showControlsHidePosterPaused();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first; the poster and surface ids then get the extra
        // handling here.
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.poster) {
            handlePosterClick();
        } else if (id == R.id.surface_container) {
            // LogUtils.e passes the text to an empty print, so nothing is written.
            LogUtils.e(mCurrentPosition + "...");
        }
    }

    /**
     * startButtonVisibility applies to startButton, and posterVisibility applies to the poster image.
     */
    public void setAllControlsVisibility(int startButtonVisibility, int posterVisibility) {
        // startButton comes from the parent class and posterImage from init, so both must be set
        // before this runs.
        startButton.setVisibility(startButtonVisibility);
        posterImage.setVisibility(posterVisibility);
    }

}
