// Stand-in for Umeng share's UMShareAPI: keeps the platform handlers (WeChat only).
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

public class UMShareAPI {
    private static UMShareAPI instance;
    private UMWXHandler wxHandler = new UMWXHandler();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public UMWXHandler getHandler(SHARE_MEDIA media) {
        return media == SHARE_MEDIA.WEIXIN ? wxHandler : null;
    }

    /** Shares finish without leaving the app here, so no activity result belongs to them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        wxHandler = new UMWXHandler();
    }
}
