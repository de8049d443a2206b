/*
 * Shows an advertising web page inside a WebViewFragment, under a title bar whose back button
 * closes the screen. initView places the fragment in R.id.container and sets the title from the
 * "webview_title" extra when that text is non-empty. A back press closes the screen only once the
 * fragment reports it is at its root page. onDestroy returns the advertise-type WebView to the
 * shared pool.
 */
package com.pelvabex.cloud.mobile.details;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.h5.EWebViewType;
import com.pelvabex.cloud.mobile.h5.WebViewFragment;

import app.web.WebViewPool;
import app.ui.ActivityNavigator;
import app.ui.WindowStyle;

public class BannerDetailActivity extends BaseActivity {

    public WebViewFragment webViewFragment;

    @Override
    public void initView() {
        WindowStyle.apply(this);
        webViewFragment = new WebViewFragment(EWebViewType.TYPE_ADVERTISE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, webViewFragment)
                .commit();
        View backView = findViewById(R.id.back);
        String title = getWebViewTitle();
        TextView titleView = findViewById(R.id.page_title);
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
    }

    @Override
    public void onBackPressed() {
        // When the fragment is not at its root page, the activity ignores the press.
        if (webViewFragment == null || webViewFragment.isAtRootPage()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewPool.getInstance().releaseWebView(EWebViewType.TYPE_ADVERTISE);
    }

    public final String getWebViewTitle() {
        return ActivityNavigator.getStringExtraOrEmpty(this, "webview_title");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_banner_details;
    }
}
