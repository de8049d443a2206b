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
import app.shared.core.common.ui.outline.RoundOutlineProvider;

/**
 * Each state hook below calls the parent first, then sets the visibility of y_2 and the poster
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
    public void q() {
        super.q();
        N();

    }

    @Override
    public void t() {
        super.t();
        // 音声をミュート
        t.setVolume(0.0F, 0.0F);
    }

    @Override
    public void w() {
        super.w();
        showAllControls();
    }

    @Override
    public void x() {
        super.x();
        showControlsHidePoster();
    }

    @Override
    public void y() {
        super.y();
        showAllControlsPlaying();
    }

    @Override
    public void z() {
        super.z();
        showControlsHidePosterPlaying();

    }

    @Override
    public void A() {
        super.A();
        hideAllControlsPaused();

    }

    @Override
    public void B() {
        super.B();
        showPosterHideControlsPaused();

    }

    @Override
    public void C() {
        super.C();
        showPosterHideControls();

    }

    @Override
    public void D() {
        super.D();
        hideAllControls();

    }

    /**
     * All visibility helpers act only when o is 0 or 1. For any other value, visibility stays as
     * it is.
     */
    public void showPosterHideControls() {
        if (o == 0
                || o == 1) {
            setAllControlsVisibility(INVISIBLE, VISIBLE);
        }
    }

    public void hideAllControls() {
        if (o == 0
                || o == 1) {
            int visibility = INVISIBLE;
            setAllControlsVisibility(visibility, visibility);
        }
    }

    public void showAllControls() {
        if (o == 0
                || o == 1) {
            setAllControlsVisibility(VISIBLE, VISIBLE);
        }

    }

    public void showControlsHidePoster() {
        if (o == 0
                || o == 1) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void showAllControlsPlaying() {
        if (o == 0
                || o == 1) {
            setAllControlsVisibility(VISIBLE, VISIBLE);
        }
    }

    public void hideAllControlsPlaying() {
        if (o == 0
                || o == 1) {
            int visibility = INVISIBLE;
            setAllControlsVisibility(visibility, visibility);
        }
    }

    public void showControlsHidePosterPlaying() {
        if (o == 0
                || o == 1) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void hideAllControlsPaused() {
        if (o == 0
                || o == 1) {
            int visibility = INVISIBLE;
            setAllControlsVisibility(visibility, visibility);
        }
    }

    public void showControlsHidePosterPaused() {
        if (o == 0
                || o == 1) {
            setAllControlsVisibility(VISIBLE, INVISIBLE);
        }
    }

    public void showPosterHideControlsPaused() {
        if (o == 0
                || o == 1) {
            setAllControlsVisibility(INVISIBLE, VISIBLE);
        }
    }


    @Override
    @RequiresApi(api = 21)
    public void p(Context context) {
        super.p(context);
        View container = findViewById(R.id.container);
        // posterImage is assigned only here, so setAllControlsVisibility depends on p(Context)
        // having run first.
        posterImage = findViewById(R.id.poster);
        // 角を丸める
        container.setOutlineProvider(
                new RoundOutlineProvider(DensityUtils.dpToPx(context, 12)));
    }

    public void handlePosterClick() {
        // If p is null, p.b is empty or p.d() is null, only the no_url toast is shown.
        if (p == null || p.b.isEmpty()
                || p.d() == null) {
            ToastUtils.showToast(d0, getResources().getString(R.string.no_url));
            return;
        }
        // Any n other than 0 or 7 makes the poster click do nothing.
        if (n == 0) {
            N();
        }
        else if (n == 7) {
            toggleControlsByState();
        }
    }

    public void toggleControlsByState() {
        if (n == 1) {
            showPosterHideControlsPaused();
        } else if (n == 5) {
            // For n 5 and 6 the tap toggles: if G is visible, everything is hidden; otherwise
            // controls are shown and the poster is hidden.
            if (G.getVisibility() == VISIBLE) {
                hideAllControlsPaused();
            } else {
                showControlsHidePosterPaused();
            }
        } else if (n == 6) {
            if (G.getVisibility() == VISIBLE) {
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
            LogUtils.e(e0 + "...");
        }
    }

    /**
     * topCon applies to y_2, and mPoster applies to the poster image.
     */
    public void setAllControlsVisibility(int topCon, int mPoster) {
        y_2.setVisibility(topCon);
        posterImage.setVisibility(mPoster);
    }

}
