// Stand-in for Umeng's ShareAction: open() shares at once and reports onStart then onResult to the registered listener.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;

public class ShareAction {
    private UMMin media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMMin media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        final SHARE_MEDIA target = platform != null ? platform : displayList != null && displayList.length > 0 ? displayList[0] : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null || target == null) return;
            callback.onStart(target);
            if (media == null) {
                callback.onError(target, new IllegalStateException("nothing to share"));
            } else {
                callback.onResult(target);
            }
        });
    }
}
