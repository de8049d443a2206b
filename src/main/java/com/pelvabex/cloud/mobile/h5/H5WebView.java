/*
 * Wraps the platform WebView with fixed settings and logging callbacks, tracks a coarse lifecycle
 * state, and lets the back key walk the page history. The constructor calls initWebView. That
 * installs a WebViewClient that loads every link inside this same view and a WebChromeClient that
 * only logs. goBackIfPossible compares the current history entry with currentUrl, a public field
 * the owner sets, so currentUrl marks the page where back navigation stops. onPause and onResume
 * switch JavaScript off and on as they update lifeState.
 */
package com.pelvabex.cloud.mobile.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.pelvabex.cloud.mobile.util.LogUtils;

public class H5WebView extends WebView {
    /**
     * Set by onResume, onPause and destroy. X5WebView reuses this enum, so both view types report
     * the same three states.
     */
    public enum LifeState {
        RESUME,
        PAUSE,
        DESTROY
    }

    public H5WebView(Context context) {
        super(context);
        initWebView();
    }

    /**
     * Returns true only when it actually stepped back. Example: with history A then B and
     * currentUrl set to A, on B it goes back to A and returns true. On A the equality test returns
     * false, so the caller handles the press.
     */
    public boolean goBackIfPossible() {
        // The current item is read from a snapshot of the list and may be null when the history is
        // empty.
        final WebBackForwardList backForwardlist = copyBackForwardList();
        WebHistoryItem item = backForwardlist.getCurrentItem();
        String originalUrl = item != null ? item.getOriginalUrl() : null;

        LogUtils.i("goBacks originalUrl : " + originalUrl+" mUrl : " + currentUrl);
        if (canGoBack() && !originalUrl.equals(currentUrl)) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public final void initWebView() {
        // Consuming every long click by returning true stops the view's default long-press
        // handling from running.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);//水平不显示小方块
        setVerticalScrollBarEnabled(false); //垂直不显示小方块

        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport plus overview mode lays pages out by their viewport meta tag and zooms
        // out to fit the screen width, while zoom is turned off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (error != null) {
                    LogUtils.e("error code : " + error.getErrorCode() + " msg : " + error.getDescription());
                }
            }

            // Loading the URL here and returning true keeps every link inside this view. There is
            // one overload per callback signature, the String form and the WebResourceRequest
            // form, with the same behaviour.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            // Cancelling aborts the load on any certificate error instead of proceeding. Only the
            // failing URL is logged.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.e("error code : " + error.getUrl());
                handler.cancel();
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                LogUtils.i("request url: " + request.getUrl().toString());

                return super.shouldInterceptRequest(view, request);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.i("lineNumber : " + consoleMessage.lineNumber() + " sourceId : " + consoleMessage.sourceId() + " msg : " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.i("url: " + view.getUrl() + "  progress : " + newProgress);
            }
        });
    }

    public LifeState getLifeState() {
        return lifeState;
    }

    /**
     * Null until the first onResume, onPause or destroy call.
     */
    public LifeState lifeState;

    @Override
    public void onPause() {
        super.onPause();
        this.lifeState = LifeState.PAUSE;
        // Scripts are disabled while paused and re-enabled in onResume, so the page's JavaScript
        // stops running while the view is paused.
        getSettings().setJavaScriptEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        this.lifeState = LifeState.RESUME;
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void destroy() {
        super.destroy();
        this.lifeState = LifeState.DESTROY;
    }

    /**
     * Never assigned in this class. The owner sets it to the page where back navigation should
     * stop.
     */
    public String currentUrl;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键退回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed only when a step back happened. Returning false leaves the
            // press to the host.
            return goBackIfPossible();
        }
        return super.onKeyDown(keyCode, event);
    }
}
