// Stand-in for U-Verify's UMTokenResultListener: token results as JSON text (see UMTokenRet).
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
