/*
 * Shows the splash screen and then opens the main screen. If privacy has been accepted, a 3-second
 * countdown calls startMainActivity; otherwise PolicyFragment is shown in policyLayout.
 * startMainActivity takes a push payload from the intent's data URI or its "JMessageExtra" extra
 * and passes it to MainActivity as "data". It also reports the opened notification and finishes
 * the splash. onDestroy cancels the countdown so a splash left early never opens the main screen.
 */
package com.pelvabex.cloud.mobile;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import cn.jpush.android.api.JPushInterface;

import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.login.PolicyFragment;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.im.SdkInitializer;
import app.user.UserSession;

import io.rong.common.CountDownTimer;

import org.json.JSONObject;

//启动页面，闪屏
public class SplashActivity extends BaseActivity {

    // The countdown to the main screen; cancelled when the splash is destroyed, e.g. left with back.
    public CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.white;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        // Without accepted privacy no countdown is started here; the policy fragment is shown
        // instead.
        if (SdkInitializer.isPrivacyAccepted(this)) {
            startCountdown();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.policyLayout, new PolicyFragment()).commit();
        }
        LogUtils.i("isLogin  " + UserSession.getInstance().isLoggedIn());
    }

    /**
     * Missing keys give "" and 0 through optString and optInt; text that is not JSON makes the
     * constructor throw, and that is only logged.
     */
    public final void reportNotificationOpened(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String msgId = json.optString("msg_id");
            byte romType = (byte) json.optInt("rom_type");
            JPushInterface.reportNotificationOpened(this, msgId, romType);
        } catch (Exception e) {
            LogUtils.e("parse notification error");
        }
    }

    public final void startCountdown() {
        // Runs 3000 ms in total with ticks every 1000 ms, which are ignored; only onFinish acts.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                startMainActivity();
            }
        };
        countDownTimer.start();

    }

    public final void startMainActivity() {
        String data = null;
        // The data URI takes precedence; the "JMessageExtra" extra is read only when there is no
        // URI text.
        if (null != getIntent().getData()) {
            data = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(data) && null != getIntent().getExtras()) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }
        Intent intent = new Intent(this, MainActivity.class);
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", data);
            reportNotificationOpened(data);
        }
        startActivity(intent);
        // Finishing removes the splash, so back from the main screen does not return here.
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending onFinish from starting the main screen after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
