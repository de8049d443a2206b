// Stand-in for Umeng share's WeChat handler: holds the WeChat API (the served OpenSDK) for the platform's app id.
package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;

public class UMWXHandler {
    private IWXAPI wxApi;

    public void onCreate(Context context, PlatformConfig.Platform platform) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), platform.appId);
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    /** Share results are reported when the share opens (see ShareAction), so WeChat's answers need no more handling. */
    public IWXAPIEventHandler getWXEventHandler() {
        return new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
            }
        };
    }
}
