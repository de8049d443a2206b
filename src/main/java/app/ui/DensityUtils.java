/*
 * Converts between dp and px using the display density, adding 0.5 before truncating so the result
 * rounds; 0.5 dp at density 3 gives 2 px.
 */
package app.ui;

import android.content.Context;

/**
 * dp 与 px 换算，四舍五入到整数像素
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
