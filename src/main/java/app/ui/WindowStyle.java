/*
 * Sets two window options on the given activity; call it on each activity that shows the H5 detail
 * page.
 */
package app.ui;

import android.app.Activity;
import android.view.WindowManager;

/**
 * H5 详情页的窗口样式：开启硬件加速(X5 播放视频需要)，软键盘弹出时页面随之缩小，输入框不被遮住
 */
public class WindowStyle {

    public static void apply(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
