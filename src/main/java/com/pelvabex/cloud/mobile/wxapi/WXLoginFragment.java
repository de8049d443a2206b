/*
 * Starts WeChat login from a button. initListeners creates the IWXAPI and registers a receiver
 * that registers the app with WeChat again when WeChat broadcasts its refresh action; onDestroy
 * unregisters it. A click that the host activity does not take checks the login screen's agreement
 * box, then sends an auth request whose answer arrives in WXEntryActivity.
 */
package com.pelvabex.cloud.mobile.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登陆的fragment
 */
public class WXLoginFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * 微信的api
     */
    public IWXAPI wxApi;

    /**
     * Uses wxApi, which initListeners creates just before registering this receiver.
     */
    public BroadcastReceiver appReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            /**
             * 将该app注册到微信
             */
            LogUtils.i("registerAppReceiver");
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
    };

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_wxlogin;
    }

    @Override
    public void initView(View view)
    {
        view.findViewById(R.id.login_weixin).setOnClickListener(this);
    }

    @Override
    public void initListeners()
    {
        if (getContext() != null)
        {
            wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", false);
            // Registered only when a context exists; onDestroy unregisters under the same
            // condition.
            getContext().registerReceiver(appReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
    }

    /**
     * Needs initListeners to have run first, because wxApi is only created there.
     */
    public final void sendWxLogin()
    {
        // send oauth request
        if (wxApi.isWXAppInstalled())
        {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // WXEntryActivity takes its own auth branch when this state comes back non-empty in
            // the response intent.
            req.state = "wx_login_state";
            wxApi.sendReq(req);
        }
        else
        {
            showLongToast(getResources().getString(R.string.wx_uninstall));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 微信登陆
            case R.id.login_weixin:
                // A true result means the activity handled the click, so no login request is sent
                // from here.
                if (dispatchEventToActivity(R.id.login_weixin))
                {
                    break;
                }

                if (getActivity() instanceof LoginActivity)
                {
                    // On the login screen the request is sent only once the agreement box is
                    // checked; anywhere else it is sent directly.
                    if (((LoginActivity) getActivity()).isAgreeChecked())
                    {
                        sendWxLogin();
                    }
                    else
                    {
                        showLongToast("请阅读并同意《用户服务协议》《用户隐私政策》");
                    }
                }
                else
                {
                    sendWxLogin();
                }
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        if (getContext() != null)
            getContext().unregisterReceiver(appReceiver);
        super.onDestroy();
    }
}
