/*
 * Shows short or long toasts and skips a null context.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具，context 为空(页面已销毁)时不弹出
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding a reference to the calling
        // activity.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
