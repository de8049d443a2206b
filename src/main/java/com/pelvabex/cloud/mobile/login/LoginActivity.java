/*
 * Adds carrier one-tap authentication on top of the phone-number login. initView hides login_root,
 * starts the UMVerify auth page and embeds the WeChat login fragment. A token from the auth page
 * goes to loginWithUmQuick, while switching login methods reveals login_root instead.
 * authCancelled and the visibility of login_root together decide whether onResume finishes the
 * activity, and showing login_root always clears the flag. A WeChat code arrives as the wxAuthCode
 * extra in onNewIntent, and shouldNavigateOnLogin either closes the auth page or sends unbound
 * WeChat users to phone binding.
 */
package com.pelvabex.cloud.mobile.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.wxapi.WXLoginFragment;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthUIConfig;

import app.ui.ActivityNavigator;
import app.web.WebUrls;

public class LoginActivity extends BaseLoginActivity {

    public LoginActivity() {
        fragmentTag = "WXLoginFragment";
    }

    public UMVerifyHelper verifyHelper;
    /**
     * Set when the token result code is 600001; cleared by setLoginRootVisibility(VISIBLE) and by
     * quitAuthPage.
     */
    public boolean authCancelled;
    public View loginRootView;
    public final String fragmentTag;

    /**
     * Called from onResume; it finishes only while the flag is set and login_root is still hidden.
     */
    public final void finishIfCancelled() {
        if (authCancelled && loginRootView != null
                && loginRootView.getVisibility() == View.GONE) {
            finish();
        }
    }

    public final void setLoginRootVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            authCancelled = false;
        }
        loginRootView.setVisibility(visibility);
    }

    /**
     * replace with a fixed tag keeps a single WXLoginFragment in the login_weixin container even
     * if this is called again.
     */
    public final void addWeixinFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_weixin, new WXLoginFragment(), fragmentTag)
                .commit();
    }

    /**
     * 处理 token 结果
     */
    public final void handleTokenResult(String result) {
        // Only codes 600000, 600001 and 600002 have an effect; any other code is ignored.
        UMTokenRet tokenRet = UMTokenRet.fromJson(result);
        if (TextUtils.equals("600000", tokenRet.getCode())) {//获取token成功
            // The login result comes back through the user LiveData observer that initExtra
            // registers.
            viewModel.loginWithUmQuick(tokenRet.getToken());
        } else if (TextUtils.equals("600001", tokenRet.getCode())) {
            authCancelled = true;
        } else if (TextUtils.equals("600002", tokenRet.getCode())) {//切换登录方式
            setLoginRootVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final UMAuthUIConfig buildAuthUiConfig() {
        // The privacy links use the same agreement and policy URLs that openAgreement opens in the
        // base class.
        return new UMAuthUIConfig.Builder()
                .setNavReturnImgDrawable(getResources().getDrawable(R.mipmap.ic_back))
                .setNavColor(Color.TRANSPARENT)
                .setLogoHidden(false)
                .setLogoHeight(120)
                .setLogoWidth(120)
                .setLogoImgDrawable(getResources().getDrawable(R.mipmap.auth_logo))

                //slogan 隐藏
                .setSloganHidden(true)

                //登录按钮
                .setLogBtnText(getString(R.string.quick_login))
                .setLogBtnTextColor(Color.BLACK)
                .setLogBtnHeight(48)
                .setLogBtnTextSize(16)
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setLogBtnBackgroundDrawable(getResources().getDrawable(R.mipmap.auth_btn_logo))

                .setSwitchAccTextColor(getResources().getColor(R.color.color_999999))

                //隐私页面
                .setAppPrivacyOne(getString(R.string.login_agree_user), WebUrls.userAgreementUrl())
                .setAppPrivacyTwo(getString(R.string.login_agree_policy), WebUrls.privacyPolicyUrl())
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyColor(getResources().getColor(R.color.color_999999),
                        getResources().getColor(R.color.color_111111))
                .create();
    }

    public void hideAuthLoading() {
        // 调用此方法，隐藏loading
        if (verifyHelper != null) {
            verifyHelper.hideLoginLoading();
        }
    }

    public void quitAuthPage() {
        // Clears authCancelled before closing the auth page so that a later onResume does not
        // finish the activity.
        authCancelled = false;
        if (verifyHelper != null) {
            verifyHelper.quitLoginPage();
        }
    }

    public void startAuthVerify() {
        UMTokenResultListener listener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtils.i("UMTokenResultListener success");
                handleTokenResult(s);
            }

            @Override
            public void onTokenFailed(String s) {
                LogUtils.e("UMTokenResultListener Failed : " + s);
                UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                hideAuthLoading();

                // While not cancelled, any failure just falls back to the normal login view.
                // Toasts appear only after a cancel, and never for codes 700000 or 700001.
                if (!authCancelled) {
                    setLoginRootVisibility(View.VISIBLE);
                    return;
                }
                if (!TextUtils.equals("700001", tokenRet.getCode())
                        && !TextUtils.equals("700000", tokenRet.getCode())) {
                    showLongToast(tokenRet.getMsg());
                }
            }
        };

        // The token listener is supplied here, before getLoginToken, so its callbacks reach
        // handleTokenResult.
        verifyHelper = UMVerifyHelper.getInstance(getApplicationContext(), listener);
        verifyHelper.setAuthSDKInfo("YOUR_UMVERIFY_AUTH_SDK_INFO");
        //检查运营商网络环境
        verifyHelper.checkEnvAvailable(2);
        verifyHelper.setAuthUIConfig(buildAuthUiConfig());

        //获取token
        verifyHelper.getLoginToken(this, 5000);

        verifyHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                // 700000 closes the auth page and navigates straight away without a login call,
                // and 700001 reveals the normal login view.
                if (TextUtils.equals("700000", code)) {
                    hideAuthLoading();
                    quitAuthPage();
                    navigateAfterLogin();
                } else if (TextUtils.equals("700001", code)) {
                    setLoginRootVisibility(View.VISIBLE);
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        // Runs first so the base views and the captcha container exist before the auth flow
        // starts.
        super.initView();
        loginRootView = findViewById(R.id.login_root);
        // Hidden until the auth page reports a switch or a failure, so one-tap login is tried
        // first.
        setLoginRootVisibility(View.GONE);

        startAuthVerify();
        //一键登录login_root 插入微信登录
        addWeixinFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the auth page and detaches both listeners so SDK callbacks no longer reach this
        // destroyed activity.
        if (verifyHelper != null) {
            hideAuthLoading();
            quitAuthPage();
            verifyHelper.setUIClickListener(null);
            verifyHelper.setAuthListener(null);
            verifyHelper = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets getIntentExtraString, and through it navigateAfterLogin, read
        // the new extras.
        setIntent(intent);
        if (intent != null && intent.hasExtra("wxAuthCode")) {
            String authCode = intent.getStringExtra("wxAuthCode");
            // The result arrives through the same user observer, and shouldNavigateOnLogin then
            // decides the route.
            viewModel.loginWithWechatCode(authCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        finishIfCancelled();
    }

    @Override
    public boolean shouldNavigateOnLogin(LoginUser user) {
        // UM_QUICK_FAST closes the auth page and still navigates. WECHAT navigates only when the
        // user already has a bound phone; otherwise it opens the bind-phone screen and returns
        // false. Any other type navigates.
        switch (user.loginType) {
            case UM_QUICK_FAST:
                hideAuthLoading();
                quitAuthPage();
                break;
            case WECHAT:
                if (user.bindTelephone) {
                    break;
                }
                ActivityNavigator.startBindPhoneActivity(this);
                return false;
        }
        return true;
    }
}
