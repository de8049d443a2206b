/*
 * Base screen that styles the status bar, optionally goes full screen, locks portrait orientation,
 * inflates the subclass layout and then creates a PageHelper that lives until onDestroy.
 * Subclasses supply getLayoutId and initView and may override the other hooks. Events reach the
 * helper through dispatchEvent and dispatchCancelEvent, which report false whenever the helper is
 * absent.
 */
package com.pelvabex.cloud.mobile.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvabex.cloud.mobile.R;

import app.ui.PageHelper;
import app.ui.ToastUtils;
import app.ui.util.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity {
    public PageHelper pageHelper;

    /**
     * Returns false while there is no pageHelper, which is before onCreate and after onDestroy.
     */
    public boolean dispatchEvent(Integer event) {
        if (pageHelper == null) {
            return false;
        }
        return pageHelper.handleEvent(event);
    }

    /**
     * Same null guard as dispatchEvent, but it forwards to the helper's cancel handler.
     */
    public boolean dispatchCancelEvent(Integer event) {
        if (pageHelper == null) {
            return false;
        }
        return pageHelper.handleCancelEvent(event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTransparentStatusBar()) {
            StatusBarUtils.setTransparent(this);
        } else {
            StatusBarUtils.setColor(this, true, getStatusBarColor());
        }

        // The no-title feature has to be requested before setContentView, which is why this block
        // comes before the layout is set.
        if (isFullScreen()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(getLayoutId());
        // The helper is created after the layout is set but before the init hooks, so initView,
        // initExtra and initData can already dispatch events.
        pageHelper = new PageHelper();
        initView();
        initExtra();
        // The hooks always run in this order: initView, then initExtra, then initData.
        initData();
    }

    @Override
    public void onDestroy() {
        // The helper is released and nulled before the superclass teardown, so any later dispatch
        // call hits the null guard and returns false.
        if (null != pageHelper) {
            pageHelper.release();
            pageHelper = null;
        }
        super.onDestroy();
    }

    public void showToast(String text) {
        ToastUtils.show(this, text);
    }

    public void showLongToast(String text) {
        ToastUtils.showLong(this, text);
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isTransparentStatusBar() {
        return false;
    }

    @ColorRes
    public int getStatusBarColor() {
        // Default color resource, used only when isTransparentStatusBar returns false.
        return R.color.white;
    }

    public void initExtra() {

    }

    public abstract void initView();

    public void initData() {

    }

    @LayoutRes
    public abstract int getLayoutId();
}
