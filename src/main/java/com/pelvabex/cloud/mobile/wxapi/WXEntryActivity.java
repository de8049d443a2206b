/*
 * Receives WeChat's callbacks for login, sharing and mini-program launches and finishes itself
 * once each one is handled. When the incoming intent carries a non-empty auth state extra, it
 * builds its own IWXAPI and handles the intent directly. Otherwise it fetches and initialises the
 * UMeng WeChat handler and lets that handler's API parse the intent. Either way the SDK calls back
 * onReq or onResp here, and onResp dispatches by response type. onStop clears the handler, so
 * later callbacks depend on onNewIntent fetching it again.
 */
package com.pelvabex.cloud.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;
import com.umeng.socialize.utils.SLog;

import app.mini.AppInfo;
import app.ui.ToastUtils;

/**
 * 处理微信登陆授权、分享和小程序的回调
 * 每次回调处理完后都会finish掉activity
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

    /**
     * 微信的api
     */
    public IWXAPI wxApi;

    /**
     * 微信第三方登陆的handler
     */
    public UMWXHandler wxHandler = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        /**
         * getStringExtra("_wxapi_sendauth_resp_state") 这个方法中的参数是
         *      sendReq中的参数 req.state 具体参见 WXLoginFragment 的 sendWxLogin() 方法
         */
        if (!TextUtils.isEmpty(intent.getStringExtra("_wxapi_sendauth_resp_state")))
        {
            // The API created here stays in wxApi, which onNewIntent uses for later auth intents.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
            try
            {
                wxApi.handleIntent(intent, this);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            wxHandler = (UMWXHandler) UMShareAPI.get(this.getApplicationContext()).getHandler(SHARE_MEDIA.WEIXIN);
            SLog.I("WXCallbackActivity mWxHandler：" + wxHandler);

            // Initialised with the WeChat platform config ahead of handleWxIntent, which uses this
            // handler's API.
            wxHandler.onCreate(this.getApplicationContext(),
                    PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));

            handleWxIntent(getIntent());
        }
    }

    public void handleWxIntent(Intent intent)
    {
        if (wxHandler != null)
        {
            // The handler's API parses the intent and calls back this activity's onReq or onResp,
            // since this activity is passed as the event handler.
            wxHandler.getWXApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // one that started the activity.
        setIntent(intent);

        if (!TextUtils.isEmpty(intent.getStringExtra("_wxapi_sendauth_resp_state")))
        {
            wxApi.handleIntent(intent, this);
        }
        else
        {
            // Fetched again here because onStop may have cleared it.
            wxHandler = (UMWXHandler) UMShareAPI.get(this.getApplicationContext()).getHandler(SHARE_MEDIA.WEIXIN);
            wxHandler.onCreate(this.getApplicationContext(),
                    PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
            handleWxIntent(intent);
        }
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        LogUtils.i("baseReq : " + baseReq);
        // Without a handler the request is only logged and the activity stays open.
        if (wxHandler != null)
        {
            wxHandler.getWXEventHandler().onReq(baseReq);
            finish();
        }
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        /**
         * 授权返回
         * parse auth code
         */
        // A share's answer goes to the share handler below also when it failed or was cancelled,
        // so the share listener hears of it.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK && baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
        {
            // Failed or cancelled auth and mini-program answers end here: WeChat's error text is
            // shown when present, and nothing is passed on.
            if (!TextUtils.isEmpty(baseResp.errStr))
            {
                ToastUtils.show(this, baseResp.errStr);
            }
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
        {
            // Only successful auth answers reach this branch, since failures were handled above.
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            LogUtils.i("auth code : " + resp.code);
            // 把微信的auth code传回登陆界面，再继续完成登陆
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("wxAuthCode", resp.code);
            startActivity(intent);
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM)
        {
            // 小程序返回
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            // extMsg is the text the mini program sent back; AppInfo decides what to do with it.
            AppInfo.handleMiniProgramMsg(this, resp.extMsg);
        }
        else
        {
            if (wxHandler != null)
            {
                try
                {
                    // Shares and all other types go to the UMeng event handler; an exception from
                    // it is logged so that finish still runs.
                    wxHandler.getWXEventHandler().onResp(baseResp);
                }
                catch (Exception ex)
                {
                    SLog.error(ex);
                }
            }
        }
        // Every response finishes the activity, whichever branch ran.
        finish();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // After this, onReq and the forwarding branch of onResp do nothing until onNewIntent
        // fetches the handler again.
        wxHandler = null;
    }
}
