/*
 * Reuses the whole phone, agreement and captcha flow of BaseLoginActivity and supplies only its
 * own bind-phone layout.
 */
package com.pelvabex.cloud.mobile.login;

import android.view.View;

import com.pelvabex.cloud.mobile.R;

public class BindPhoneActivity extends BaseLoginActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }
}
