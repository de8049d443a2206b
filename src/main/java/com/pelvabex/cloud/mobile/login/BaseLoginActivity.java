/*
 * Drives the phone-number login screen. initView wires up the agreement checkbox, the clickable
 * agreement text and the get-code button. initExtra creates the LoginViewModel and observes its
 * user and failure streams. Pressing get-code needs the agreement ticked and an 11-character
 * number; the number is stored in phoneNumber and a slide captcha is shown inside
 * picVerifyContainer, and a passed captcha opens the verify-code screen with that number. A
 * successful login reaches navigateAfterLogin through the overridable shouldNavigateOnLogin hook,
 * and failures are toasted unless shouldShowFailure vetoes them. The captcha web view is created
 * lazily, reused across shows, and destroyed on error or in onDestroy.
 */
package com.pelvabex.cloud.mobile.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.viewmodel.LoginViewModel;

import app.ui.ActivityNavigator;
import app.ui.outline.RoundOutlineProvider;
import app.web.WebUrls;

public abstract class BaseLoginActivity extends BaseActivity implements View.OnClickListener {
    public LoginViewModel viewModel;
    public SmCaptchaWebView captchaWebView;
    public EditText phoneEdit;
    /**
     * Set from the edit text only after validation in onClick, and read later by the captcha
     * success callback to start the verify-code screen.
     */
    public String phoneNumber;
    public FrameLayout picVerifyContainer;
    /**
     * Its selected state doubles as the agreement flag; onClick toggles the state and the image
     * together.
     */
    public ImageView agreeCheckBox;

    /**
     * Returns an empty string instead of null when there is no intent or the extra is absent, so
     * callers can test the result with TextUtils.isEmpty.
     */
    public String getIntentExtraString(String name) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(name)) {
            return intent.getStringExtra(name);
        }
        return "";
    }

    public boolean isAgreeChecked() {
        return agreeCheckBox.isSelected();
    }

    public String getPhoneNumberExtra() {
        return ActivityNavigator.getStringExtraOrEmpty(this, "phoneNumber");
    }

    /**
     * False unless the launching intent carries a bindPhone boolean set to true.
     */
    public boolean isBindPhone() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("bindPhone")) {
            return intent.getBooleanExtra("bindPhone", false);
        }
        return false;
    }

    /**
     * Hook for subclasses; returning false suppresses the failure toast in the observer that
     * initExtra registers.
     */
    public boolean shouldShowFailure(Failure failure) {
        return true;
    }

    /**
     * Hook for subclasses; returning false stops the observer in initExtra from calling
     * navigateAfterLogin, which leaves the subclass to route the user itself.
     */
    public boolean shouldNavigateOnLogin(LoginUser user) {
        return true;
    }

    /**
     * Opens the component named by the packages and classes extras when both are non-empty, and
     * MainActivity otherwise. It then finishes this screen so that back does not return to login.
     */
    public void navigateAfterLogin() {
        Intent intent = new Intent();
        String packageName = getIntentExtraString("packages");
        String clsName = getIntentExtraString("classes");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(clsName)) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent = new Intent();
            intent.setClassName(packageName, clsName);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Keeps the first three characters and everything from index 7 onward, and stars indices 3 to
     * 6; for example, 12345678901 becomes 123****8901. Empty or null input is returned unchanged,
     * and input of three characters or fewer also comes back as it was.
     */
    public String maskPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); ++i) {
            if (i < 3 || i > 6) {
                result.append(phoneNumber.charAt(i));
            } else {
                result.append("*");
            }
        }
        return result.toString();
    }

    /**
     * 用户协议
     */
    public final SpannableString buildAgreementText() {
        String userAgreement = getString(R.string.login_agree_user).trim();
        String policyAgreement = getString(R.string.login_agree_policy).trim();
        // The user label fills the first placeholder of the tip format and the policy label fills
        // the second; both are then located again in the result to place the spans.
        String text = String.format(getString(R.string.login_agree_tip), userAgreement, policyAgreement);
        SpannableString spannable = new SpannableString(text);
        linkAgreementText(spannable, userAgreement);
        linkAgreementText(spannable, policyAgreement);
        return spannable;
    }

    public final void linkAgreementText(SpannableString string, String agreement) {
        // Only the first occurrence of the label in the text becomes a link.
        int start = string.toString().indexOf(agreement);
        int end = start + agreement.length();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The label text, not a URL, is passed on, and openAgreement maps it back to a
                // page.
                openAgreement(agreement);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in color_111111 with no underline, in place of the default link
                // styling.
                ds.setColor(getResources().getColor(R.color.color_111111));
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Text that matches neither label opens nothing.
     */
    public final void openAgreement(String text) {
        if (TextUtils.equals(getString(R.string.login_agree_user), text)) {
            ActivityNavigator.startTempWebViewActivity(this, WebUrls.userAgreementUrl());
        } else if (TextUtils.equals(getString(R.string.login_agree_policy), text)) {
            ActivityNavigator.startTempWebViewActivity(this, WebUrls.privacyPolicyUrl());
        }
    }

    public final void releaseCaptchaWebView() {
        if (captchaWebView != null) {
            // The view is detached from the container before destroy so the layout no longer holds
            // a destroyed view. Nulling the field makes the next initCaptchaWebView build a fresh
            // one.
            picVerifyContainer.removeView(captchaWebView);
            captchaWebView.clearAnimation();
            captchaWebView.clearCache(true);
            captchaWebView.destroy();
            captchaWebView = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void setPicVerifyVisibility(int visibility) {
        // Calls are ignored before initView assigns the container, or when the layout has no such
        // view.
        if (picVerifyContainer == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            // Options and listener are applied again on every show. If initialisation does not
            // report success, the container stays hidden and a system-error toast appears.
            if (initCaptchaWebView()) {
                // Removing the view first lets the reused web view be added again without it still
                // having a parent.
                picVerifyContainer.removeView(captchaWebView);
                picVerifyContainer.addView(captchaWebView);
                picVerifyContainer.setVisibility(visibility);
            } else {
                showLongToast(getString(R.string.sys_error));
            }
        } else {
            picVerifyContainer.setVisibility(visibility);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final boolean initCaptchaWebView() {
        // Created once with the application context and kept between shows until
        // releaseCaptchaWebView clears it.
        if (captchaWebView == null) {
            captchaWebView = new SmCaptchaWebView(getApplicationContext());
            int cornerRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_10);
            captchaWebView.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            int maxWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_320);
            // The height is two thirds of the width, with the integer division done first; a width
            // of 1000 px gives 1000 / 3 * 2 = 666 px.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, maxWidth / 3 * 2);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_200);
            captchaWebView.setLayoutParams(layoutParams);
        }
        SmCaptchaWebView.SmOption optionsUser = new SmCaptchaWebView.SmOption();
        optionsUser.setOrganization("YOUR_CAPTCHA_ORGANIZATION_ID");
        optionsUser.setAppId("default");
        optionsUser.setMode("slide");
        SmCaptchaWebView.ResultListener listener = new SmCaptchaWebView.ResultListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onSuccess(CharSequence rid, boolean pass) {
                //pass 本次验证是否通过
                LogUtils.i("rid : " + rid + " pass: " + pass);
                // Only a passed check hides the captcha and continues to the verify-code screen
                // with the number stored by onClick. A failed check leaves the captcha on screen
                // and shows a toast.
                if (pass) {
                    setPicVerifyVisibility(View.GONE);
                    ActivityNavigator.startVerifyCodeActivity(BaseLoginActivity.this, phoneNumber);
                } else {
                    showLongToast(getString(R.string.login_pic_verify_failed));
                }
            }

            @Override
            public void onError(int code) {
                //code 错误码
                LogUtils.e("code : " + code);
                // The container is hidden before release so it is not left visible and empty; the
                // next show builds a new web view.
                setPicVerifyVisibility(View.GONE);
                releaseCaptchaWebView();
                showLongToast(getString(R.string.login_pic_verify_failed));
            }
        };
        int code = captchaWebView.initWithOption(optionsUser, listener);
        LogUtils.i("init captchaWebView code " + code);
        // True only when the SDK reports SMCAPTCHA_SUCCESS; setPicVerifyVisibility uses this to
        // decide whether to show the container.
        return SmCaptchaWebView.SMCAPTCHA_SUCCESS == code;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        picVerifyContainer = findViewById(R.id.picVerifyCodeContainer);
        // The screen starts with the captcha hidden. GONE never calls initCaptchaWebView, so no
        // web view is created here.
        setPicVerifyVisibility(View.GONE);

        agreeCheckBox = findViewById(R.id.checkAgree);
        // Taps are taken by a separate hot-click view rather than the checkbox image itself, and
        // onClick toggles the image.
        findViewById(R.id.checkAgreeHotClick).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        phoneEdit = findViewById(R.id.phoneNumber);
        phoneEdit.setOutlineProvider(new RoundOutlineProvider());

        TextView codeView = findViewById(R.id.getCode);
        codeView.setOutlineProvider(new RoundOutlineProvider());
        codeView.setOnClickListener(this);

        TextView tipView = findViewById(R.id.tipText);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight hides the pressed background.
        tipView.setText(buildAgreementText());
        tipView.setHighlightColor(Color.TRANSPARENT);
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.getCode) {
            // If dispatchEvent reports the click as handled, none of the checks below run.
            if (dispatchEvent(R.id.getCode)) {
                return;
            }
            if (!isAgreeChecked()) {
                showLongToast("请阅读并同意《用户服务协议》《用户隐私政策》");
                return;
            }
            phoneNumber = phoneEdit.getText().toString();
            // Only the length is checked, so any 11-character input goes on to the captcha.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                showLongToast(getString(R.string.input_ok_number));
                return;
            }
            setPicVerifyVisibility(View.VISIBLE);
        } else if (resId == R.id.checkAgreeHotClick) {
            if (agreeCheckBox.isSelected()) {
                agreeCheckBox.setSelected(false);
                agreeCheckBox.setImageResource(R.mipmap.login_agree_uncheck);
            } else {
                agreeCheckBox.setSelected(true);
                agreeCheckBox.setImageResource(R.mipmap.login_agree_checked);
            }
        } else if (resId == R.id.back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the captcha web view after the base teardown so the view does not outlive the
        // screen.
        releaseCaptchaWebView();
    }

    @Override
    public void initExtra() {
        // The null check keeps the observers from being registered twice if initExtra runs again.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
            viewModel.getUserLiveData().observe(this, new Observer<LoginUser>() {
                @Override
                public void onChanged(LoginUser user) {
                    if (shouldNavigateOnLogin(user)) {
                        navigateAfterLogin();
                    }
                }
            });
            viewModel.getFailureLiveData().observe(BaseLoginActivity.this, new Observer<Failure>() {
                @Override
                public void onChanged(Failure failure) {
                    if (shouldShowFailure(failure)) {
                        // The toast shows failure.errMsg as it is.
                        showLongToast(failure.errMsg);
                    }
                }
            });
        }
    }
}
