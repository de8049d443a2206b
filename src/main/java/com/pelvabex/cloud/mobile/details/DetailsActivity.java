/*
 * Hosts a common-type WebViewFragment in R.id.detailsRootContainer under a transparent status bar.
 * Back presses reach the default handling only when there is no fragment or the fragment reports
 * it is at its root page; otherwise the activity does nothing with them.
 */
package com.pelvabex.cloud.mobile.details;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.h5.EWebViewType;
import com.pelvabex.cloud.mobile.h5.WebViewFragment;

import app.ui.WindowStyle;

public class DetailsActivity extends BaseActivity {

    public WebViewFragment webViewFragment;

    @Override
    public void initView() {
        WindowStyle.apply(this);
        webViewFragment = new WebViewFragment(EWebViewType.TYPE_COMMON);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detailsRootContainer, webViewFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (webViewFragment == null || webViewFragment.isAtRootPage()) {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_details;
    }

    @Override
    public boolean isTransparentStatusBar() {
        return true;
    }
}
