/*
 * Uses JZMediaSystem unchanged, only passing the player through to its constructor.
 */
package app.ui.video;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * JZVideo 的播放内核(setUp 的第 4 个参数)，.mp4 以外的地址用它，基于系统 MediaPlayer
 */
public class StandardVideoPlayer extends JZMediaSystem {

    public StandardVideoPlayer(Jzvd jzvd) {
        super(jzvd);
    }
}
