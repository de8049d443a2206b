/*
 * Drives autoplay for Jzvd players inside a RecyclerView. playVisibleVideo is meant for when
 * scrolling stops and updateVisibleVideos for while it runs, and both measure visibility through
 * visibleRatio.
 */
package app.ui.video;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

/**
 * 列表里的视频自动播放：停止滑动时播放第一个完整可见的视频；滑动中当前播放的视频可见比例
 * 低于 ratio 时停止播放
 */
public class VideoAutoPlayHelper {

    /**
     * 在 firstVisible..lastVisible 的条目里找 playerViewId 的播放器，第一个完整可见的开始播放。
     * 它已在播放时不动。
     */
    public static void playVisibleVideo(RecyclerView recyclerView, @IdRes int playerViewId, int firstVisible, int lastVisible) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A negative first position, such as RecyclerView.NO_POSITION, means nothing is laid out.
        if (layoutManager == null || firstVisible < 0) {
            return;
        }
        for (int i = firstVisible; i <= lastVisible; i++) {
            View itemView = layoutManager.findViewByPosition(i);
            View view = itemView == null ? null : itemView.findViewById(playerViewId);
            if (!(view instanceof Jzvd) || visibleRatio(view) < 1f) {
                continue;
            }
            Jzvd player = (Jzvd) view;
            if (player.jzDataSource != null && player.state != Jzvd.STATE_PLAYING && player.state != Jzvd.STATE_PREPARING) {
                player.startVideo();
            }
            // The loop stops at the first fully visible player even when it is already playing, so
            // later videos are not started.
            return;
        }
    }

    /**
     * 滑动中：当前播放的(非全屏)视频可见比例低于 ratio 时释放所有播放器
     */
    public static void updateVisibleVideos(int firstVisible, int lastVisible, float ratio) {
        Jzvd current = Jzvd.CURRENT_JZVD;
        // A fullscreen player has left the list, so scrolling the list never stops it.
        if (current == null || current.screen == Jzvd.SCREEN_FULLSCREEN) {
            return;
        }
        if (visibleRatio(current) < ratio) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * view 在屏幕上露出的高度占自身高度的比例，0 到 1
     */
    public static float visibleRatio(View view) {
        Rect rect = new Rect();
        if (view.getHeight() == 0 || !view.getLocalVisibleRect(rect)) {
            return 0f;
        }
        // A 400 px view with 300 px showing gives 0.75.
        return rect.height() / (float) view.getHeight();
    }
}
