/*
 * Reads the screen size and the status-bar height, in pixels, from the context's resources.
 */
package app.ui;

import android.content.Context;

/**
 * 屏幕尺寸与状态栏高度(px)
 */
public class ScreenUtils {

    /**
     * 取系统 status_bar_height 资源，没有时返回 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getScreenWidth(Context context) {
        // The width follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
