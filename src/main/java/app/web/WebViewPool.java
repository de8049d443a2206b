/*
 * Keeps one reusable X5WebView per EWebViewType in an EnumMap. getWebView returns the cached view:
 * it builds a new one when none is cached or the cached one was destroyed, and resumes it when it
 * is paused. releaseWebView removes the entry before destroying the view, so the next getWebView
 * for that type creates a fresh one.
 */
package app.web;

import android.app.Application;

import com.pelvabex.cloud.mobile.h5.EWebViewType;
import com.pelvabex.cloud.mobile.h5.H5WebView;
import com.pelvabex.cloud.mobile.h5.X5WebView;

import java.util.EnumMap;
import java.util.Map;

/**
 * 每种 EWebViewType 复用一个 X5WebView：页面关闭时 WebView 只是暂停(resetAndPause)，
 * 再次取用时恢复；release 时才真正销毁
 */
public class WebViewPool {
    private static final WebViewPool INSTANCE = new WebViewPool();

    public final Map<EWebViewType, X5WebView> webViews = new EnumMap<>(EWebViewType.class);

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    public X5WebView getWebView(Application application, EWebViewType type) {
        X5WebView webView = webViews.get(type);
        if (webView == null || webView.isDestroyed()) {
            webView = new X5WebView(application);
            webViews.put(type, webView);
        } else if (webView.getLifeState() == H5WebView.LifeState.PAUSE) {
            webView.onResume();
        }
        // Views in any other life state come back without a lifecycle call.
        return webView;
    }

    /**
     * "我的"页面用的 WebView
     */
    public X5WebView getMineWebView(Application application) {
        return getWebView(application, EWebViewType.TYPE_MINE);
    }

    public void releaseWebView(EWebViewType type) {
        X5WebView webView = webViews.remove(type);
        if (webView != null && !webView.isDestroyed()) {
            webView.releaseWebView();
        }
    }

    public void releaseAll() {
        for (EWebViewType type : EWebViewType.values()) {
            releaseWebView(type);
        }
    }
}
