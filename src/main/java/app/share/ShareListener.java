/*
 * Reports the outcome of a Umeng share as a toast: result, error (with the throwable's message)
 * and cancel each show a short text, while onStart does nothing.
 */
package app.share;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.ui.ToastUtils;

import java.lang.ref.WeakReference;

public class ShareListener implements UMShareListener {

    /**
     * A weak reference, so the listener does not keep the activity alive; get() can return null
     * once the activity is collected.
     */
    public WeakReference<Activity> activityRef;

    public ShareListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        ToastUtils.show(activityRef.get(), "成功了");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils.show(activityRef.get(), "失败" + throwable.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.show(activityRef.get(), "取消了");
    }
}
