/*
 * Runs the phone verification-code screen: on start it requests a code for the phone number passed
 * in and starts a 60-second countdown that keeps the resend button disabled until it ends. The
 * typed code lives in one EditText. Its watcher copies each character into six separate boxes,
 * moves a cursor view, and submits the code once its length equals the configured code length.
 * Submitting either binds the phone to a WeChat account or logs in, and it disables input behind a
 * loading view until the base class reports a failure or a login result. The countdown timer is
 * cancelled when the activity is destroyed.
 */
package com.pelvabex.cloud.mobile.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;

import app.ui.outline.RoundOutlineProvider;

import io.rong.common.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class VerifyCodeActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * X position of the cursor view after layout; computeCursorX measures every cursor move from
     * it.
     */
    public float cursorX;
    public EditText codeEditText;
    public List<EditText> codeInputs;
    public int codeLength;
    /**
     * Holds at most one running timer; it is null when no countdown is active.
     */
    public CountDownTimer countDownTimer;
    public TextView resetCodeView;
    public View cursorView;
    public TextView loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verify_code;
    }

    @Override
    public void initData() {
        // Uses resetCodeView, so initView must already have run. The button starts disabled, and
        // the countdown started by the request enables it again when it finishes.
        setResetButtonState(false);
        requestVerifyCode();
    }

    @SuppressLint("StringFormatMatches")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        codeInputs = findCodeInputs();
        // A single outline provider with the dimen_5 radius is shared by all six code boxes.
        RoundOutlineProvider outlineProvider = new RoundOutlineProvider(getResources().getDimensionPixelOffset(R.dimen.dimen_5));
        for (EditText codeInput : codeInputs) {
            codeInput.setOutlineProvider(outlineProvider);
        }
        loadingView = findViewById(R.id.logining);

        codeEditText = findViewById(R.id.et_verify_code);
        codeEditText.addTextChangedListener(codeWatcher);

        // submitCode sends a code only when its length matches this value exactly.
        codeLength = getResources().getInteger(R.integer.verify_code_length);

        TextView sendPhoneNumber = findViewById(R.id.sendPhoneNumber);
        sendPhoneNumber.setText(String.format(getString(R.string.send_hint, maskPhoneNumber(getPhoneNumberExtra()))));

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);

        cursorView = findViewById(R.id.cursor);
        // Posting the read delays it until the view has been laid out, so getX gives its laid-out
        // position.
        cursorView.post(new Runnable() {
            @Override
            public void run() {
                cursorX = cursorView.getX();
            }
        });
        resetCodeView = findViewById(R.id.reset_code);
        resetCodeView.setOutlineProvider(new RoundOutlineProvider());
        resetCodeView.setOnClickListener(this);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.reset_code) {
            // If the base class's dispatchEvent returns true, the click counts as handled and no
            // new code is requested.
            if (dispatchEvent(R.id.reset_code)) {
                return;
            }
            setResetButtonState(false);
            requestVerifyCode();
        }
    }

    /**
     * 获取验证码
     */
    public final void requestVerifyCode() {
        String phone = getPhoneNumberExtra();
        viewModel.sendVerifyCode(phone);
        // The countdown starts as soon as the request is issued and does not wait for its result.
        startCountDown();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer write to the views of a destroyed activity.
        cancelCountDown();
    }

    public final void cancelCountDown() {
        // Does nothing when no timer is running. Clearing the field afterwards means a later call
        // skips the timer it already cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    public boolean shouldShowFailure(Failure failure) {
        // setInputEnabled(true) re-enables input and hides the loading view. clearCode then empties
        // the entry so the whole code is typed again.
        setInputEnabled(true);
        clearCode();
        return super.shouldShowFailure(failure);
    }

    @Override
    public boolean shouldNavigateOnLogin(LoginUser loginUser) {
        // Input is enabled again but the typed code is kept; the base class decides whether to
        // navigate.
        setInputEnabled(true);
        return super.shouldNavigateOnLogin(loginUser);
    }

    public final void submitCode(String code) {
        // Shorter or longer text is ignored. For example, if codeLength were 6, only the sixth
        // character typed would send the request.
        if (code.length() == codeLength) {
            // setInputEnabled(false) disables input and shows the loading view, blocking a second
            // submit while the request is pending.
            setInputEnabled(false);
            String phone = getPhoneNumberExtra();
            // The login call also receives the masked form of the number.
            if (isBindPhone()) {
                viewModel.bindWechatTelephone(phone, code);
            } else {
                viewModel.loginWithPhone(phone, maskPhoneNumber(phone), code);
            }
        }
    }


    public TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = s.toString();

            // The cursor is hidden once the code is full. Submitting comes last so the boxes
            // already show the full code when input is disabled.
            updateCursor(computeCursorX(code.length()), code.length() == codeLength);
            showCodeDigits(code);
            submitCode(code);
        }
    };

    public final float computeCursorX(int length) {
        // The cursor moves one dimen_50 step per typed character. With cursorX 100 and a 150 px
        // step, two characters put it at 100 + 2 × 150 = 400.
        return cursorX + length * getResources().getDimensionPixelOffset(R.dimen.dimen_50);
    }

    public final void setInputEnabled(boolean enable) {
        codeEditText.setEnabled(enable);
        // The loading view and the resend view are always shown one at a time, never both.
        if (enable) {
            loadingView.setVisibility(View.GONE);
            resetCodeView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            resetCodeView.setVisibility(View.GONE);
        }
    }

    public final void clearCode() {
        // Emptying the field fires codeWatcher, which moves the cursor back to the start and
        // clears the boxes. The length-0 text is not submitted unless codeLength is 0.
        codeEditText.setText("");
        for (int i = 0; i < codeInputs.size(); i++) {
            codeInputs.get(i).setText("");
        }

    }

    public final void setResetButtonState(boolean enable) {
        resetCodeView.setEnabled(enable);
        int paddingV = getResources().getDimensionPixelOffset(R.dimen.dimen_10);

        int paddingH = getResources().getDimensionPixelOffset(R.dimen.dimen_20);
        if (enable) {
            resetCodeView.setText(R.string.login_update_code);
            resetCodeView.setTextColor(Color.BLACK);
            resetCodeView.setTypeface(null, Typeface.BOLD);
            resetCodeView.setPadding(paddingH, paddingV, paddingH, paddingV);
            resetCodeView.setBackgroundColor(getResources().getColor(R.color.color_ffc303));
        } else {
            resetCodeView.setTextColor(getResources().getColor(R.color.cccccc));
            resetCodeView.setTypeface(null, Typeface.NORMAL);
            resetCodeView.setPadding(0, paddingV, paddingH, paddingV);
            resetCodeView.setBackgroundColor(Color.WHITE);
        }
    }

    public final void updateCursor(float x, boolean isFill) {
        cursorView.setX(x);
        if (isFill) {
            cursorView.setVisibility(View.GONE);
        } else {
            cursorView.setVisibility(View.VISIBLE);
        }

    }

    public final void showCodeDigits(String code) {
        int len = code.length();
        // Loops over the boxes, not the code. Characters beyond the last box are never shown, and
        // boxes past the code length are blanked, so deleting a character empties its box.
        for (int i = 0; i < codeInputs.size(); i++) {
            if (i < len) {
                codeInputs.get(i).setText(String.valueOf(code.charAt(i)));
            } else {
                codeInputs.get(i).setText("");
            }
        }
    }

    public final List<EditText> findCodeInputs() {
        // The order of the list sets which box shows which character: box i shows character i.
        List<EditText> list = new ArrayList<>();
        list.add(findViewById(R.id.one));
        list.add(findViewById(R.id.two));
        list.add(findViewById(R.id.three));
        list.add(findViewById(R.id.four));
        list.add(findViewById(R.id.five));
        list.add(findViewById(R.id.six));
        return list;
    }

    public final void startCountDown() {
        // Cancelling first keeps repeated resends from running two timers that both write to the
        // button.
        cancelCountDown();
        // Runs 60,000 ms in total and ticks every 1,000 ms. Integer division truncates the
        // display, so 59,400 ms remaining shows as 59.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onTick(long millisUntilFinished) {
                resetCodeView.setText(String.format(getString(R.string.login_wait_code, millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                setResetButtonState(true);
            }
        };
        countDownTimer.start();
    }
}
