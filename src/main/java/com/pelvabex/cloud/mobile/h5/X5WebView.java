/*
 * Wraps the SDK WebView with the same settings, logging and lifecycle tracking as H5WebView, and
 * adds a way to re-stamp page history with new tokens. updateTokens stores a refreshToken and an
 * Authorization value and sets tokenRefreshPending. It then collects the history, newest first,
 * into pendingUrls with both query parameters replaced, and clears the native history. While that
 * flag is set, back presses pop pendingUrls and load the next URL instead of calling goBack, and
 * reloadPendingUrl reloads the head. currentUrl marks where collection and ordinary back
 * navigation stop. releaseWebView destroys the view, while resetAndPause blanks and pauses it
 * without destroying it.
 */
package com.pelvabex.cloud.mobile.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.pelvabex.cloud.mobile.util.LogUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Deque;
import java.util.LinkedList;

public class X5WebView extends com.tencent.smtt.sdk.WebView {
    /**
     * Set to the encoded URL by loadEncodedUrl. collectHistoryUrls rewrites it to the re-stamped
     * form when it reaches that entry.
     */
    public String currentUrl;
    /**
     * Once a link whose URL already appears in history is loaded, this turns true. Every later
     * link override is then swallowed without loading until resetState clears it.
     */
    public boolean redirecting = false;

    public X5WebView(Context context) {
        super(context);
        initWebView();
    }

    /**
     * Replaces the value after the first "param=" up to the next "&", or appends "&param=value"
     * when absent. Example: "p?a=1&refreshToken=old&b=2" with "new" gives
     * "p?a=1&refreshToken=new&b=2". An empty url or value returns url unchanged.
     */
    public String replaceUrlParam(String url, String param, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return url;
        }
        int index = url.indexOf(param + "=");
        StringBuilder sb = new StringBuilder();
        if (index != -1) {
            sb.append(url.substring(0, index)); // 参数之前保留原来的值
            sb.append(param + "=").append(value); // 替换参数
            // e.g. "&uin=23423&"或"&a=b"
            int nextAmpersand = url.indexOf("&", index);
            if (nextAmpersand != -1) {
                sb.append(url.substring(nextAmpersand)); // 保留&以后的字符串.
            }
            url = sb.toString();
        } else {
            sb.append("&").append(param).append("=").append(value);
            url = url + sb.toString();
        }
        return url;
    }

    /**
     * Substituted into each collected URL under the refreshToken and Authorization query
     * parameters.
     */
    public String refreshToken;
    public String authorization;

    /**
     * Set only by updateTokens and cleared only by resetState. It gates loadPendingUrl and
     * switches handleBack to the queue.
     */
    public boolean tokenRefreshPending;
    /**
     * The head is the page now shown and later elements are older pages. It is a LinkedList so
     * collectHistoryUrls can insert by index.
     */
    public Deque<String> pendingUrls = new LinkedList<String>();

    /**
     * Called by releaseWebView and resetAndPause, so a reused or destroyed view starts with no
     * token mode, no queue and no navigation lock.
     */
    public final void resetState() {
        this.redirecting = false;
        this.tokenRefreshPending = false;
        this.pendingUrls.clear();
    }

    /**
     * The tokens are stored before collecting because collectHistoryUrls stamps them into every
     * URL it queues.
     */
    public void updateTokens(String refreshToken, String authorization) {
        this.tokenRefreshPending = true;
        this.refreshToken = refreshToken;
        this.authorization = authorization;
        collectHistoryUrls(true);
    }

    /**
     * Reloads the newest queued page with its new tokens. It does nothing while the queue is
     * empty.
     */
    public void reloadPendingUrl() {
        if (tokenRefreshPending && !pendingUrls.isEmpty()) {
            loadPendingUrl(pendingUrls.peek());
        }
    }

    /**
     * Walks back from the current entry. It stops at the entry equal to the head of pendingUrls,
     * which was already collected, or at currentUrl. appendToTail true appends each URL to the tail;
     * false puts them before the head, in history order, so the newest becomes the head.
     */
    public final void collectHistoryUrls(boolean appendToTail) {
        WebBackForwardList histories = copyBackForwardList();
        if (histories == null || histories.getSize() == 0) {
            return;
        }
        String latestPendingUrl = pendingUrls.peek();
        int collected = 0;
        for (int i = histories.getCurrentIndex(); i >= 0; i--) {
            WebHistoryItem item = histories.getItemAtIndex(i);
            if (item != null) {
                String originalUrl = item.getOriginalUrl();
                if (TextUtils.equals(latestPendingUrl, originalUrl)) {
                    break;
                }
                // An entry with no original URL is not queued. targetUrl then stays empty, so
                // currentUrl is not replaced by it.
                String targetUrl = "";
                if (!TextUtils.isEmpty(originalUrl)) {
                    targetUrl = replaceUrlParam(originalUrl, "refreshToken", refreshToken);
                    targetUrl = replaceUrlParam(targetUrl, "Authorization", authorization);
                    // Example: history A, B, C with C current and an empty queue. Appending gives
                    // [C, B, A]. Prepending with an old head X gives [C', B', X, ...] when B' and
                    // C' were loaded after X.
                    if (appendToTail) {
                        pendingUrls.offer(targetUrl);
                    } else {
                        ((LinkedList<String>) pendingUrls).add(collected++, targetUrl);
                    }
                }
                // Keeps currentUrl equal to the re-stamped URL, so later stop checks compare
                // against the form actually queued.
                if (currentUrl.equals(originalUrl)) {
                    if (!TextUtils.isEmpty(targetUrl)) {
                        currentUrl = targetUrl;
                    }
                    break;
                }
            }
        }
        // Clearing lets the next collection see only pages loaded after this point. Back
        // navigation in token mode then comes from pendingUrls rather than the native list.
        clearHistory();
    }

    /**
     * Final teardown: the view is detached from its parent, stopped, blanked, has its cache
     * cleared and is destroyed. lifeState becomes DESTROY.
     */
    public void releaseWebView() {
        final ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        resetState();
        removeAllViews();
        stopLoading();
        clearHistory();
        loadData("", "", "");
        clearCache(true);
        freeMemory();
        destroy();
    }

    /**
     * Detaches and blanks the view without destroying it. onPause also turns JavaScript off until
     * onResume.
     */
    public void resetAndPause() {
        final ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        resetState();
        stopLoading();
        loadData("", "", "");
        clearHistory();
        onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键退回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean handleBack() {
        final WebBackForwardList backForwardlist = copyBackForwardList();
        if (backForwardlist == null || backForwardlist.getSize() == 0) {
            return false;
        }
        if (tokenRefreshPending) {
            collectHistoryUrls(false);
            // Example: with the queue [C, B, A], C is polled, B is loaded and true is returned.
            // With [A] alone nothing changes and false lets the host close the page.
            boolean movesToPreviousPage = pendingUrls.size() != 1 && !pendingUrls.isEmpty();
            if (movesToPreviousPage) {
                pendingUrls.poll();
                if (!pendingUrls.isEmpty()) {
                    String targetUrl = pendingUrls.peek();
                    loadPendingUrl(targetUrl);
                }
            }
            return movesToPreviousPage;
        }

        String originalUrl = copyBackForwardList().getCurrentItem().getOriginalUrl();
        LogUtils.i("goBacks originalUrl : " + originalUrl);
        LogUtils.i("goBacks  mUrl : " + currentUrl);
        if (!originalUrl.equals(normalizeUrl(currentUrl))
                && !originalUrl.startsWith("data:text/html")
                && !originalUrl.startsWith("https://-1/")) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    public final String normalizeUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String query = uri.getQuery();
        LogUtils.i("url path : " + path + " query : " + query);
        if (TextUtils.isEmpty(path) && TextUtils.isEmpty(query) && !url.endsWith("/")) {
            return url + "/";
        }
        return url;
    }

    public final void initWebView() {
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);//水平不显示小方块
        setVerticalScrollBarEnabled(false); //垂直不显示小方块

        // The extension object can be null, so its scrollbars are hidden only when it exists.
        if (getX5WebViewExtension() != null) {
            getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
            getX5WebViewExtension().setVerticalScrollBarEnabled(false);
        }

        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        // Blocks HTTP subresources on HTTPS pages. The setting exists from API 21, hence the
        // version check.
        if (isLollipopOrLater()) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (error != null) {
                    LogUtils.e("error code : " + error.getErrorCode() + " msg : " + error.getDescription());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (redirecting) {
                    return true;
                }
                // Locks navigation when the requested URL is already in history.
                redirecting = checkHistoryForUrl(url);
                view.loadUrl(url);
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (redirecting) {
                    return true;
                }
                redirecting = checkHistoryForUrl(request.getUrl().toString());
                view.loadUrl(request.getUrl().toString());
                return true;
            }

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
                if (consoleMessage != null) {
                    LogUtils.i("lineNumber : " + consoleMessage.lineNumber() + " sourceId : " + consoleMessage.sourceId() + " msg : " + consoleMessage.message());
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.i("url: " + view.getUrl() + "  progress : " + newProgress);
            }
        });
    }

    public H5WebView.LifeState getLifeState() {
        return lifeState;
    }

    /**
     * Shares H5WebView.LifeState. isDestroyed reads it to report DESTROY.
     */
    public H5WebView.LifeState lifeState;

    @Override
    public void onPause() {
        super.onPause();
        this.lifeState = H5WebView.LifeState.PAUSE;
        // As in H5WebView, scripts stay off while paused and are re-enabled by onResume.
        getSettings().setJavaScriptEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        this.lifeState = H5WebView.LifeState.RESUME;
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void destroy() {
        super.destroy();
        this.lifeState = H5WebView.LifeState.DESTROY;
    }

    /**
     * Uri.encode escapes every character outside the allowed set. For example, a space becomes
     * %20, while '%' is kept, so escapes already present are not encoded twice. The encoded form
     * becomes currentUrl.
     */
    public void loadEncodedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentUrl = Uri.encode(url, ":/-![].,%?&=#");
        LogUtils.i("mUrl : " + currentUrl);
        loadUrl(currentUrl);
    }

    public boolean isDestroyed() {
        return lifeState == H5WebView.LifeState.DESTROY;
    }

    public final boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Uses the same encoding as loadEncodedUrl but leaves currentUrl unchanged. It is a no-op
     * unless a token refresh is pending or when the URL is empty.
     */
    public void loadPendingUrl(String url) {
        if (!tokenRefreshPending) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String encodedUrl = Uri.encode(url, ":/-![].,%?&=#");
        LogUtils.i("mUrl : " + encodedUrl);
        loadUrl(encodedUrl);
    }

    /**
     * Loads the URL as given, with no encoding and no change to currentUrl.
     */
    public void loadUrlDirect(String url) {
        super.loadUrl(url);
    }

    /**
     * Exact string match against each entry's original URL, from oldest to newest. An empty or
     * missing list gives false.
     */
    public final boolean checkHistoryForUrl(String url) {
        WebBackForwardList histories = copyBackForwardList();
        if (histories == null || histories.getSize() == 0) {
            return false;
        }
        for (int i = 0; i < histories.getSize(); i++) {
            WebHistoryItem item = histories.getItemAtIndex(i);
            if (TextUtils.equals(item.getOriginalUrl(), url)) {
                return true;
            }
        }
        return false;
    }
}
