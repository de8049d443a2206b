/*
 * ViewModel base that exposes the signed-in person's profile, failures and login user as LiveData.
 * fetchPersonInfo serves the profile cached in UserSession when it has a user id; otherwise it
 * requests the profile and caches the result. Both paths call onPersonInfoLoaded with the caller's
 * tag before publishing to personInfoLiveData. Instances built with needListener true receive
 * UserSession callbacks, and onCleared unregisters in every case.
 */
package com.pelvabex.cloud.mobile.base;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.callback.UserCallback;
import app.user.UserSession;

public abstract class BaseViewModel extends ViewModel implements UserCallback {
    public MutableLiveData<PersonInfo> personInfoLiveData = new MutableLiveData<>();
    /**
     * Created lazily by getFailureLiveData; reading the field directly may still give null.
     */
    public MutableLiveData<Failure> failureLiveData;
    public MutableLiveData<LoginUser> loginUserLiveData = new MutableLiveData<>();

    public BaseViewModel() {
        this(false);
    }

    /**
     * Registers only when needListener is true, while onCleared removes the listener regardless.
     */
    public BaseViewModel(boolean needListener) {
        if (needListener) {
            UserSession.getInstance().addListener(this);
        }
    }

    public MutableLiveData<Failure> getFailureLiveData() {
        if (failureLiveData == null) {
            failureLiveData = new MutableLiveData<>();
        }
        return failureLiveData;
    }

    public MutableLiveData<LoginUser> getLoginUserLiveData() {
        return loginUserLiveData;
    }

    @Override
    public void onLoginUser(LoginUser loginUser) {

    }

    @Override
    public void onPersonInfo(PersonInfo personInfo) {

    }

    /**
     * Receives the tag from loadPersonInfo, or the empty string from reloadPersonInfo, and runs
     * before the LiveData update.
     */
    public void onPersonInfoLoaded(String loadTag, PersonInfo personInfo) {

    }

    public void loadPersonInfo(String loadTag) {
        fetchPersonInfo(loadTag);
    }

    public void reloadPersonInfo() {
        // Takes the same cache-first path as loadPersonInfo, so a cached profile with a user id
        // means no request is made.
        fetchPersonInfo("");
    }

    public MutableLiveData<PersonInfo> getPersonInfoLiveData() {
        return personInfoLiveData;
    }

    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public void fetchPersonInfo(String loadTag) {
        PersonInfo personInfo = UserSession.getInstance().getPersonInfo();
        // A cached profile with an empty user id counts as missing and triggers a request.
        if (personInfo == null || TextUtils.isEmpty(personInfo.getUserId())) {
            RequestManager.getInstance().getPersonInfo(new ResultCallback<PersonInfo>() {
                @Override
                public void onSuccess(PersonInfo result) {
                    LogUtils.i("data = " + (result == null ? "personInfo == null" : result.toString()));
                    // The session gets the result before the hook and the observers run.
                    UserSession.getInstance().setPersonInfo(result);
                    onPersonInfoLoaded(loadTag, result);
                    personInfoLiveData.setValue(result);
                }

                @Override
                public void onFailure(Failure failure) {
                    LogUtils.i("failure = " + failure.errMsg);

                    // On failure, onPersonInfoLoaded is not called, and observers get null, the
                    // same value a successful null result would give.
                    personInfoLiveData.setValue(null);
                }
            });
        } else {
            onPersonInfoLoaded(loadTag, personInfo);
            personInfoLiveData.setValue(personInfo);
        }
    }

    public void refreshCachedPersonInfo(String loadTag) {
        // Runs only for a logged-in session and updates the cache without calling the hook or
        // touching LiveData; loadTag is not used, and failures are ignored.
        if (UserSession.getInstance().isLoggedIn()) {
            RequestManager.getInstance().getPersonInfo(new ResultCallback<PersonInfo>() {
                @Override
                public void onSuccess(PersonInfo result) {
                    UserSession.getInstance().setPersonInfo(result);
                }

                @Override
                public void onFailure(Failure failure) {
                    // 不处理
                }
            });
        }
    }

    @Override
    public void onCleared() {
        // Removal runs even for instances that never registered.
        UserSession.getInstance().removeListener(this);
        super.onCleared();
    }
}
