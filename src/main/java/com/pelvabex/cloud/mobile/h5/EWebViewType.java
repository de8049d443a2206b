package com.pelvabex.cloud.mobile.h5;

/**
 * TYPE_TEMP 存储的是 TempWebViewActivity 页面使用的 WebView。
 */
public enum EWebViewType {
    TYPE_COMMON,
    TYPE_MINE, // 我的 WebView
    /**
     * TempWebViewActivity releases this type from WebViewPool in onDestroy.
     */
    TYPE_TEMP, // 详情页 WebView
    TYPE_ADVERTISE
}
