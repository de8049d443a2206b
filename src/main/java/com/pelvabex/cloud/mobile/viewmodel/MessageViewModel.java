/*
 * Keeps the message screen's top navigation list and connects the IM client for the logged-in
 * user. Each login-user callback runs refresh, which loads the navigation list and, if IM is
 * disconnected, asks for person info tagged "loginIM". When that load finishes, onPersonInfoLoaded
 * picks up the tag and requests a token with the user's nickname and avatar, and a successful
 * token response connects IM. The person info must therefore arrive before the token request,
 * because the request and the connect call both use its nickname and avatar.
 */
package com.pelvabex.cloud.mobile.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.pelvabex.cloud.mobile.base.BaseViewModel;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.MessageTopNavi;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.entity.RongToken;
import com.pelvabex.cloud.mobile.util.LogUtils;

import app.user.UserSession;
import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.im.ImManager;

import java.util.ArrayList;

public class MessageViewModel extends BaseViewModel {
    public MutableLiveData<ArrayList<MessageTopNavi>> topNavis;

    public MessageViewModel() {
        super(true);
        topNavis = new MutableLiveData<>();
    }

    @Override
    public void onLoginUser(LoginUser loginUser) {
        // refresh does nothing while logged out, so for a logged-out user only the disconnect
        // below takes effect.
        refresh();
        if (!UserSession.getInstance().isLoggedIn()) {
            // 未登录时断开IM
            ImManager.disconnect();
        }
    }

    @Override
    public void onPersonInfo(PersonInfo personInfo) {
        // A null profile is ignored, so IM keeps whatever name and avatar it already had.
        if (personInfo != null) {
            // 刷新IM用户信息
            ImManager.refreshUserInfo(personInfo.getUserId(),
                    personInfo.getNickname(), personInfo.getAvatarUrl());
        }
    }

    @Override
    public void onPersonInfoLoaded(String loadTag, PersonInfo personInfo) {
        // The super call keeps BaseViewModel's handling for every tag. Only loads tagged
        // "loginIM", which loginImIfReady issues, go on to fetch a token.
        super.onPersonInfoLoaded(loadTag, personInfo);
        if (personInfo != null && TextUtils.equals("loginIM", loadTag)) {
            // 获取IM的token并登录
            fetchRongToken(personInfo.getNickname(), personInfo.getAvatarUrl());
        }
    }

    public final void loadTopNavis() {
        if (UserSession.getInstance().isLoggedIn()) {
            // A failure is ignored, so topNavis keeps its previous value until the next successful
            // call.
            RequestManager.getInstance().getMessageTopNavi(new ResultCallback<ArrayList<MessageTopNavi>>() {
                @Override
                public void onSuccess(ArrayList<MessageTopNavi> navis) {
                    // 只在获取到顶导数据时才更新的值
                    if (navis.size() > 0) {
                        // An empty response does not clear the list that observers already show.
                        topNavis.setValue(navis);
                    }
                }

                @Override
                public void onFailure(Failure failure) {
                }
            });
        }
    }

    public MutableLiveData<ArrayList<MessageTopNavi>> getTopNavis() {
        return topNavis;
    }

    public void refresh() {
        // Both steps are skipped while logged out. The IM login and the navigation request run
        // independently of each other.
        if (UserSession.getInstance().isLoggedIn()) {
            loginImIfReady();
            loadTopNavis();
        }
    }
    /**
     * Nothing happens while IM is connected, so repeated refreshes do not start a second login
     * chain.
     */
    public final void loginImIfReady() {
        if (UserSession.getInstance().isLoggedIn()) {
            // 已登录的情况下才登录IM
            if (ImManager.isDisconnected()) {
                // IM未连接，先去获取用户信息
                loadPersonInfo("loginIM");
            }
        }
    }

    /**
     * The nickname and avatar are sent with the token request and then passed unchanged to
     * connect. A failed request leaves IM disconnected until a later refresh retries.
     */
    public final void fetchRongToken(String nickname, String avatorUrl) {
        RequestManager.getInstance().getRongToken(
                nickname,
                avatorUrl,
                new ResultCallback<RongToken>() {
                    @Override
                    public void onSuccess(RongToken rongToken) {
                        // 获取到token就登录
                        LogUtils.i("loginIM : " + rongToken);
                        ImManager.connect(rongToken.token, nickname, avatorUrl);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                    }
                }
        );
    }

}
