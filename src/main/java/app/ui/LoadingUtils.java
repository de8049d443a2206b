/*
 * Shows one non-cancelable progress dialog at a time from a static field. Each show first
 * dismisses the previous dialog, and hide clears the field whether or not the dismiss succeeds.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载框：再次显示前先关掉上一个，hide 关闭当前的
 */
public class LoadingUtils {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        showMessage(context, null);
    }

    public static void showLoading(Context context, int messageRes) {
        // A null context skips getString and still reaches showMessage, which then only hides the
        // old dialog.
        showMessage(context, context == null ? null : context.getString(messageRes));
    }

    private static void showMessage(Context context, String message) {
        hide();
        // 页面已关闭时不再弹出
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hide() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所属页面已销毁
                }
            }
            // The field is cleared even after a failed dismiss, so the destroyed page is not held.
            dialog = null;
        }
    }
}
