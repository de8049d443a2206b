/*
 * Logs a user in through one of three server calls and posts the returned LoginUser to
 * userLiveData, with each failure going to the failure LiveData from BaseViewModel. Every success
 * tags the user's loginType and stores the user in UserSession before observers run, except a
 * WeChat account without a bound phone. That user is held in the static currentUser until
 * sendVerifyCode and bindWechatTelephone bind a phone to it.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;

import app.api.request.ResultCallback;
import app.api.request.RequestManager;
import app.user.UserSession;

public class LoginViewModel extends BaseViewModel {

    public MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    private MutableLiveData<LoginUser> userLiveData = new MutableLiveData<>();

    public MutableLiveData<LoginUser> getUserLiveData() {
        return userLiveData;
    }


    public void loginWithUmQuick(String token) {
        RequestManager.getInstance().loginWithUmengOneClick(token, new ResultCallback<LoginUser>() {
            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }

            @Override
            public void onSuccess(LoginUser result) {
                // loginType is set before the session stores the user, so the stored user carries
                // it.
                result.loginType= LoginUser.LoginType.UM_QUICK_FAST;
                UserSession.getInstance().setLoginUser(result);
                getUserLiveData().setValue(result);
            }
        });
    }


    /**
     * Same flow as the one-click login, with PHONE_NUMBER as the login type.
     */
    public void loginWithPhone(String mobile, String userName, String verificationCode) {
        RequestManager.getInstance().loginWithVerificationCode(mobile, userName, verificationCode, new ResultCallback<LoginUser>() {
            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }

            @Override
            public void onSuccess(LoginUser result) {
                result.loginType= LoginUser.LoginType.PHONE_NUMBER;
                UserSession.getInstance().setLoginUser(result);
                getUserLiveData().setValue(result);
            }
        });
    }

    public void loginWithWechatCode(String code) {
        RequestManager.getInstance().loginWithWechatCode(code, new ResultCallback<LoginUser>() {
            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }

            @Override
            public void onSuccess(LoginUser result) {
                result.loginType= LoginUser.LoginType.WECHAT;

                // A WeChat account without a bound phone is not put in the session. It is kept in
                // currentUser so bindWechatTelephone can register it with a phone. Observers still
                // receive it and must check bindTelephone.
                if (result.bindTelephone) {
                    UserSession.getInstance().setLoginUser(result);
                } else {
                    currentUser = result;
                }
                getUserLiveData().setValue(result);
            }
        });
    }

    public void sendVerifyCode(String mobile) {
        RequestManager.getInstance().getVerificationCode(mobile, new ResultCallback<Integer>() {
            // Success needs no action here; only a failure is reported.
            @Override
            public void onSuccess(Integer result) {
            }

            @Override
            public void onFailure(Failure failure) {
                getFailureLiveData().setValue(failure);
            }
        });
    }


    public void bindWechatTelephone(String mobile, String code) {
        // Without a pending WeChat user from loginWithWechatCode or setCurrentUser, the call does
        // nothing and reports no failure.
        LoginUser user = currentUser;
        if (user == null) {
            return;
        }
        // The pending user's WeChat ids, reqId, name and avatar are sent along with the phone and
        // code.
        RequestManager.getInstance().bindTelephone(mobile, code, user.wechatUnionId, user.wechatOpenId,
                user.reqId, user.userName, user.avatarUrl, 2, new ResultCallback<LoginUser>() {
                    @Override
                    public void onFailure(Failure failure) {
                        getFailureLiveData().setValue(failure);
                    }

                    @Override
                    public void onSuccess(LoginUser result) {
                        result.loginType= LoginUser.LoginType.WECHAT;

                        // A result that still lacks a bound phone is only posted, not stored.
                        // currentUser is kept either way.
                        if (result.bindTelephone) {
                            UserSession.getInstance().setLoginUser(result);
                        }
                        getUserLiveData().setValue(result);
                    }
                });
    }

    /**
     * Static, so the pending WeChat user is shared by every LoginViewModel instance and outlives
     * each of them.
     */
    private static LoginUser currentUser;

    /**
     * Returns its argument; passing null clears the pending user.
     */
    public static LoginUser setCurrentUser(LoginUser currentUser) {
        LoginViewModel.currentUser = currentUser;
        return currentUser;
    }
}
