// Stand-in for Qiniu's ResponseInfo: the HTTP status of one upload and its error text.
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && (error == null || error.isEmpty());
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error='" + error + "'}";
    }
}
