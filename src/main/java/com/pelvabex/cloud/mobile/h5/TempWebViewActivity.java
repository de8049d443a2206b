/*
 * Hosts a WebViewFragment of type TYPE_TEMP under an optional title bar filled from intent extras.
 * initView reads "visiblePageTitle" and "pageTitle" and pushes the back button below the
 * transparent status bar when the title group is shown. It then adds the fragment to
 * R.id.container. Back presses close the activity only once the fragment reports it is at its root
 * page. onDestroy calls the shared WebViewPool's releaseWebView for TYPE_TEMP.
 */
package com.pelvabex.cloud.mobile.h5;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;

import app.web.WebViewPool;
import app.ui.ScreenUtils;
import app.ui.ActivityNavigator;
import app.ui.util.StatusBarUtils;

/**
 * 详情 view
 */
public class TempWebViewActivity extends BaseActivity {

    public WebViewFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_details;
    }

    @Override
    public boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        StatusBarUtils.setTransparent(this);
        fragment = new WebViewFragment(EWebViewType.TYPE_TEMP);

        final Group pageTitleGroup = findViewById(R.id.pageTitleGroup);
        final Object visiblePageTitle = ActivityNavigator.getExtraObject(this, "visiblePageTitle");
        // The extra is used as a View visibility constant. Anything that is not an Integer leaves
        // the layout's own visibility.
        if (visiblePageTitle instanceof Integer) {
            pageTitleGroup.setVisibility((Integer) visiblePageTitle);
        }
        TextView pageTitle = findViewById(R.id.page_title);
        final Object pageTitleObj = ActivityNavigator.getExtraObject(this, "pageTitle");
        if (pageTitleObj instanceof String) {
            pageTitle.setText((String) pageTitleObj);
        }
        final View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TempWebViewActivity.this.onBackPressed();
            }
        });


        // The status bar is transparent, so the back button gets a top margin equal to its height.
        // That margin is skipped when the title group is GONE.
        if (pageTitleGroup.getVisibility() != View.GONE) {
            final ConstraintLayout container = findViewById(R.id.detailsRootContainer);
            final ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(container);
            constraintSet.setMargin(R.id.back, ConstraintSet.TOP, ScreenUtils.getStatusBarHeight(this));
            constraintSet.applyTo(container);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // When the fragment is not at its root, the press is swallowed here and the activity stays
        // open. The on-screen back button goes through the same rule.
        if (fragment == null || fragment.isAtRootPage()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewPool.getInstance().releaseWebView(EWebViewType.TYPE_TEMP);
    }
}
