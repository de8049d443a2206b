/*
 * Hosts one pooled web view page and carries out the native actions that page asks for, answering
 * it by loading javascript: URLs that call window functions such as getImageFromClient,
 * getPayResult, saveImageCallback and getQRDetailInfo. Every request reaches messageHandler on one
 * queue: ContentEntity messages are dispatched by their adility string, and Bundle messages from
 * the clip-image and pay broadcast receivers are told apart by what codes 100 and 101. The helper
 * exposed to the page as "android" is the one object here built on that handler. initView
 * registers the receivers and attaches the pooled view through setupWebView, and onDestroy undoes
 * both. A QR scan spans four steps: startQrScan sets qrScanPending and launches CaptureActivity
 * with request code 10, onActivityResult hands the text to mainViewModel.parseQrCode, and the
 * qrCodeResult observer in initData decides what to do with the parsed result.
 */
package com.pelvabex.cloud.mobile.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.ContentEntity;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LinkEntity;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.QrCodeParseInfo;
import com.pelvabex.cloud.mobile.entity.Topic;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;
import com.pelvabex.cloud.mobile.viewmodel.PubLinkItemViewModel;
import com.pelvabex.cloud.mobile.viewmodel.TemplateContentViewModel;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import app.user.UserSession;
import app.share.ShareHelper;
import app.ui.ActivityNavigator;
import app.ui.BitmapUtils;
import app.ui.DensityUtils;
import app.ui.LoadingUtils;
import app.ui.LocationManager;
import app.ui.ScreenUtils;
import app.web.WebUrls;
import app.web.WebViewPool;
import app.callback.ClickCallback;
import app.im.ImManager;
import app.im.PermissionHelper;
import app.permission.ActionCallback;
import app.mini.AppInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {
    /**
     * Passed to WebViewPool.getWebView in initView to pick the pooled view; the no-argument
     * constructor sets it to TYPE_COMMON.
     */
    public EWebViewType webViewType;
    /**
     * Written only in startQrScan's permission callback and read only by the qrCodeResult
     * observer; it keeps its value until the next scan overwrites it.
     */
    public boolean qrScanPending = false;
    /**
     * Built in setupWebView around messageHandler and destroyed in onDestroy.
     */
    public JSCallNativeMethodHelper jsHelper;
    /**
     * Looked up in initView before setupWebView runs, because setupWebView adds the web view into
     * it; onDestroy also removes the view from it.
     */
    public ViewGroup rootContainer;
    public MainViewModel mainViewModel;
    /**
     * Null until setupWebView runs and again after releaseWebView, which is why every reply to the
     * page checks it first.
     */
    public X5WebView webView;
    /**
     * Registered in initView and unregistered in onDestroy; it forwards only
     * "com.publish.clipImage" broadcasts whose clipImageType is "details", as handler message 100.
     */
    public BroadcastReceiver clipImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals("com.publish.clipImage", action)) {
                return;
            }
            if (!TextUtils.equals("details", intent.getStringExtra("clipImageType"))) {
                return;
            }
            Message message = Message.obtain();
            message.what = 100;
            // Intent.getExtras returns null when the intent has no extras; the handler only acts
            // on a Bundle obj, so such a broadcast is dropped without effect.
            message.obj = intent.getExtras();
            messageHandler.sendMessage(message);
        }
    };
    /**
     * Forwards only "com.pelvabex.cloud.pay" broadcasts, as handler message 101, so the pay result
     * reaches the page on the handler's thread.
     */
    public BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals("com.pelvabex.cloud.pay", action)) {
                return;
            }
            Message message = Message.obtain();
            message.what = 101;
            message.obj = intent.getExtras();
            messageHandler.sendMessage(message);
        }
    };
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Two kinds of payload arrive here: Bundles from the receivers, keyed by what, and
            // ContentEntity requests, keyed by adility; any other obj is ignored.
            if (msg.obj instanceof Bundle) {
                try {
                    int messageWhat = msg.what;
                    if (messageWhat == 100) {
                        Bundle mediaBundle = (Bundle) msg.obj;
                        String mediaListJson = app.publish.share.ShareHelper.buildObtainMediaJson(mediaBundle);
                        // The JSON is inserted raw with %s, so the builder must return a valid
                        // JavaScript literal; for example, a list of one image becomes
                        // javascript:window.getImageFromClient([...]).
                        String javascript = String.format("javascript:window.getImageFromClient(%s)", mediaListJson);
                        LogUtils.i("javascript = " + javascript);
                        if (webView != null) {
                            webView.loadUrlDirect(javascript);
                        }
                    } else if (messageWhat == 101) {
                        Bundle payResultBundle = (Bundle) msg.obj;
                        String payResultJson = AppInfo.buildPayResultJson(payResultBundle);
                        String javascript = String.format("javascript:window.getPayResult(%s)", payResultJson);
                        if (webView != null) {
                            webView.loadUrlDirect(javascript);
                        }
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } else if (msg.obj instanceof ContentEntity) {
                ContentEntity contentEntity = (ContentEntity) msg.obj;
                String adility = contentEntity.adility;
                // A null or empty adility is ignored, and a name that matches no case falls
                // through the switch with no effect.
                if (TextUtils.isEmpty(adility)) {
                    return;
                }
                switch (adility) {
                    case "callJumpNativeAbility":
                        // 跳转页面到新Activity
                        handlePageNavigation(contentEntity);
                        break;
                    case "callPayAbility":
                        payOrder(contentEntity);
                        break;
                    case "callObtainMediaAbility":
                        // 选择图片/视频
                        pickMedia(contentEntity);
                        break;
                    case "callJumpMapViewAbility":
                        // 跳转到 地图视图
                        openMap(contentEntity);
                        break;
                    case "callPublishContentAbility":
                    // Both names share one method, which reads adility again to choose between
                    // opening the publisher and opening a chat.
                    case "callIMAbility":
                        handleImOrPublish(contentEntity);
                        break;
                    case "callObtainStorageAbility":
                        // 请求用户Token
                        syncTokens(contentEntity);
                        break;
                    case "callUpdateStorageAbility":
                        // 更新用户Token
                        updateAccessToken(contentEntity);
                        break;
                    case "callJumpLuckinCoffee":
                        // 咖啡
                        if (getContext() != null) {
                            AppInfo.openLuckinCoffee(getContext());
                        }
                        break;
                    case "callOpenTelephoneAbility":
                        // 拨打电话
                        dialPhone(contentEntity);
                        break;
                    case "callLocationAbility":
                        // 定位能力暂不处理
                        doNothing(contentEntity);
                        break;
                    case "callLocalizeImagesAbility":
                        // 保存图片
                        saveImage(contentEntity);
                        break;
                    case "callScanQRCodeAbility":
                        // 扫码
                        startQrScan(contentEntity);
                        break;
                    case "callPushLoginPageAbility":
                        // 跳转登录页
                        pushLoginPage();
                        break;
                    case "callLoginOutAbility":
                        // 退出登录
                        logOut();
                        break;
                    case "callShareAbility":
                        // 分享
                        shareContentNative(contentEntity);
                        break;
                    case "callNativeRefreshPageAbility":
                        // 刷新
                        app.publish.share.ShareHelper.sendReloadH5Broadcast(getContext(), contentEntity.page);
                        break;
                    case "callJumpBackAbility":
                        // 返回
                        goBackNative();
                        break;
                    case "callDeleteAccount":
                        // 注销账号
                        deleteAccount();
                        break;
                    case "callShowOuterPageView":
                        // 打开外部页面http、https等。
                        openOuterPage(contentEntity);
                        break;
                    case "callStatusBarHeightAbility":
                        // Takes no request data; the height is measured on the device.
                        sendStatusBarHeight();
                        break;
                }
            }
        }
    };

    /**
     * The type chosen here decides which pooled view initView asks WebViewPool for.
     */
    public WebViewFragment(EWebViewType webViewType) {
        this.webViewType = webViewType;
    }

    /**
     * When Android recreates a fragment it uses the no-argument constructor, so a recreated
     * instance always gets TYPE_COMMON.
     */
    public WebViewFragment() {
        this(EWebViewType.TYPE_COMMON);
    }

    /**
     * Passes -1005 to dispatchEventToActivity; when that returns true nothing else runs. The
     * session is cleared before the main activity starts, so the new screen already sees a
     * logged-out user.
     */
    public final void deleteAccount() {
        boolean intercept = dispatchEventToActivity(-1005);
        if (intercept) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        UserSession.getInstance().setLoginUser(null);
        UserSession.getInstance().resetPersonInfo();
        ActivityNavigator.startMainActivity(getActivity(), 0);
        getActivity().finish();
    }

    /**
     * Delegates to the activity's back handling, so the page's back request behaves like the
     * system back key.
     */
    public final void goBackNative() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The permission set comes from getLocationPermissions, and the map opens inside onAction with
     * the title, subtitle, latitude and longitude from the request.
     */
    public final void openMap(ContentEntity content) {
        PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                ActivityNavigator.startMapViewActivity(getActivity(), content.title, content.subtitle,
                        content.latitude, content.longitude);
            }
        }, getLocationPermissions());
    }

    /**
     * Passes -2005 to dispatchEventToActivity first. Only three pageName values are handled:
     * pagesSquareIndex, pagesPublishContent and pagesPublishContentFromOrder; any other pageName
     * does nothing.
     */
    public final void handlePageNavigation(ContentEntity contentEntity) {
        boolean intercept = dispatchEventToActivity(-2005);
        if (intercept) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.equals("pagesSquareIndex", contentEntity.pageName)) {
            ActivityNavigator.startMainActivity(getActivity(), 0);
        } else if (TextUtils.equals("pagesPublishContent", contentEntity.pageName)) {
            // A logged-out user goes to login, and the publish flow stops before any pending
            // circle or topic is stored.
            if (!UserSession.getInstance().isLoggedIn()) {
                ActivityNavigator.startLoginActivityWithComponent(getActivity());
                return;
            }
            // 点击圈子发布
            if (TextUtils.equals("1", contentEntity.type)) {
                // Type "1" needs both circleId and circleName; if either is missing the error is
                // only logged, and the publisher still opens below, just without a preset link.
                if (TextUtils.isEmpty(contentEntity.circleId) || TextUtils.isEmpty(contentEntity.circleName)) {
                    LogUtils.e("circle info error circleId : " + contentEntity.circleId + " circleName : " + contentEntity.circleName);
                } else {
                    LinkEntity linkEntity = new LinkEntity();
                    linkEntity.bizId = contentEntity.circleId;
                    linkEntity.content = contentEntity.circleName;
                    // The pending link stays set until onResume of this fragment clears it.
                    PubLinkItemViewModel.setPendingLink(linkEntity);
                }
            } else if (TextUtils.equals("2", contentEntity.type)) {
                // 点击话题发布
                if (TextUtils.isEmpty(contentEntity.topicId) || TextUtils.isEmpty(contentEntity.topicName)) {
                    // Type "2" follows the same rule for topicId and topicName, storing a pending
                    // Topic that onResume later clears.
                    LogUtils.e("topicId : " + contentEntity.topicId + " topicName : " + contentEntity.topicName);
                } else {
                    Topic topic = new Topic();
                    topic.id = contentEntity.topicId;
                    topic.title = contentEntity.topicName;
                    TemplateContentViewModel.setPendingTopic(topic);
                }
            }
            // The publisher opens for every type, including types other than "1" and "2", once
            // onAction is called.
            PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    ActivityNavigator.startPublishMediaActivity(getActivity());
                }
            }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);
        } else if (TextUtils.equals("pagesPublishContentFromOrder", contentEntity.pageName)) {
            // The publisher receives the content's string form, or an empty string when content is
            // null or prints as empty; this branch does not check the login state.
            String content = "";
            if (contentEntity.content != null && !TextUtils.isEmpty(contentEntity.content.toString())) {
                content = contentEntity.content.toString();
            }
            ActivityNavigator.startPublishEditFromOrder(getActivity(), content);
        }
    }

    /**
     * Passes -2000 to dispatchEventToActivity first. Both abilities require a logged-in user; a
     * logged-out user is sent to login instead.
     */
    public final void handleImOrPublish(ContentEntity contentEntity) {
        boolean intercept = dispatchEventToActivity(-2000);
        if (intercept) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            ActivityNavigator.startLoginActivityWithComponent(getActivity());
            return;
        }
        String adility = contentEntity.adility;
        LogUtils.i("adility = " + adility);
        if (TextUtils.equals("callPublishContentAbility", adility)) {
            PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    ActivityNavigator.startPublishMediaActivity(getActivity());
                }
            }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);
        } else if (TextUtils.equals("callIMAbility", adility)) {
            // The user info for targetId is refreshed first, using the page's nickname and
            // portrait, and then the conversation is opened with the same id.
            ImManager.refreshUserInfo(contentEntity.targetId, contentEntity.nickname, contentEntity.portrait);
            ImManager.openConversation(getActivity(), contentEntity.targetId);
        }
    }

    /**
     * Runs inside onAction once storage permissions are handled. The code is "200" when
     * saveBase64Image returns true and "0" otherwise, and msg is always empty; a success therefore
     * calls window.saveImageCallback({"code":"200","msg":""}).
     */
    public final void saveImage(ContentEntity content) {
        PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                boolean status = BitmapUtils.saveBase64Image(getContext(), content.imageString);
                try {
                    JSONObject json = new JSONObject();
                    json.put("code", status ? "200" : "0");
                    json.put("msg", "");
                    String javascript = String.format("javascript:window.saveImageCallback(%s)", json.toString());
                    LogUtils.i("javascript = " + javascript);
                    if (webView != null) {
                        webView.loadUrlDirect(javascript);
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }, PermissionHelper.STORAGE_PERMISSIONS);
    }

    /**
     * Handles callLocationAbility; its body is empty, so that request gets no reply.
     */
    public final void doNothing(ContentEntity contentEntity) {
    }

    /**
     * Passes -1003 to dispatchEventToActivity first. Unlike logOut, it resets only the person
     * info, keeps the login user and leaves this activity open under the login screen.
     */
    public final void pushLoginPage() {
        boolean intercept = dispatchEventToActivity(-1003);
        if (intercept) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        UserSession.getInstance().resetPersonInfo();
        ActivityNavigator.startLoginActivityWithComponent(getActivity());
    }

    /**
     * Passes -1004 to dispatchEventToActivity first. It clears the login user and person info,
     * opens login through startLoginActivity rather than the WithComponent variant, and finishes
     * this activity.
     */
    public final void logOut() {
        boolean intercept = dispatchEventToActivity(-1004);
        if (intercept) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        UserSession.getInstance().setLoginUser(null);
        UserSession.getInstance().resetPersonInfo();
        ActivityNavigator.startLoginActivity(getActivity());
        getActivity().finish();
    }

    /**
     * Unlike the other handlers, the -3003 intercept check runs inside the permission callback,
     * after permissions are requested.
     */
    public final void pickMedia(ContentEntity content) {
        if (getActivity() == null) {
            return;
        }
        PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                boolean intercept = dispatchEventToActivity(-3003);
                if (intercept) {
                    return;
                }
                // clip "1" opens the image-type picker with mode 4, the request's type and
                // getMaxNum(); clip "0" opens the picker from this fragment with 1 and
                // getMaxNum(). Any other clip value opens nothing.
                if (TextUtils.equals("1", content.clip)) {
                    ActivityNavigator.startPublishMediaWithImageType(getActivity(), 4, content.type, content.getMaxNum());
                } else if (TextUtils.equals("0", content.clip)) {
                    ActivityNavigator.startPublishMediaFromFragment(WebViewFragment.this, 1, content.getMaxNum());
                }
            }
        }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);
    }

    /**
     * Answers only requests whose name is "accessToken" or "refreshToken", by loading the script
     * built by WebUrls.tokenInjectionScript into the page.
     */
    public final void syncTokens(ContentEntity contentEntity) {
        try {
            if (webView == null) {
                return;
            }
            if (TextUtils.equals("accessToken", contentEntity.name)
                    || TextUtils.equals("refreshToken", contentEntity.name)) {
                if (webView != null) {
                    webView.loadUrlDirect(WebUrls.tokenInjectionScript());
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing without a context.
     */
    public final void payOrder(ContentEntity contentEntity) {
        if (getContext() == null) {
            return;
        }
        String orderId = contentEntity.orderId;
        String originId = contentEntity.originalId;
        // Values are appended as they are, and a null field becomes the text null. For example,
        // path "pages/pay", orderId "A1" and orderAmount 9.9 start the URL as
        // "pages/pay?orderId=A1&orderAmount=9.9&OSType=APP&accessToken=...".
        String fullPath = contentEntity.path + "?orderId=" + orderId + "&orderAmount=" + contentEntity.orderAmount + "&OSType=APP" + "&accessToken=" + contentEntity.accessToken + "&fromPage=" + contentEntity.fromPage;
        AppInfo.launchMiniProgram(getContext(), originId, fullPath, contentEntity.programType);
    }


    /**
     * Passes -1013 to dispatchEventToActivity first. ACTION_DIAL only opens the dialer with the
     * number filled in; it does not place the call.
     */
    public final void dialPhone(ContentEntity contentEntity) {
        boolean intercept = dispatchEventToActivity(-1013);
        if (intercept) {
            return;
        }
        String telephone = contentEntity.telephone;
        if (TextUtils.isEmpty(telephone)) {
            showLongToast(getString(R.string.input_ok_number));
        } else {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialIntent);
        }
    }

    /**
     * Passes -2001 to dispatchEventToActivity first. Request code 10 is the one onActivityResult
     * matches to route the scan text to mainViewModel.parseQrCode.
     */
    public final void startQrScan(ContentEntity content) {
        boolean intercept = dispatchEventToActivity(-2001);
        if (intercept) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (content == null) {
            return;
        }
        PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // Only qrType "1" lets a matching code be returned to the page later; any other
                // value turns such a code into a failure toast.
                qrScanPending = TextUtils.equals(content.content.optString("qrType"), "1");
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 10);
            }
        }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);
    }

    /**
     * The loading indicator is shown before sharing and hidden only from the ClickCallback;
     * programType is passed in the version position.
     */
    public final void shareContentNative(ContentEntity contentEntity) {
        if (getActivity() == null) {
            return;
        }
        String title = contentEntity.title;
        String imageUrl = contentEntity.pictureUrl;
        String path = contentEntity.path;
        String version = contentEntity.programType;
        String desc = contentEntity.description;
        String userName = contentEntity.userName;
        LoadingUtils.showLoading(getContext(), R.string.loading);
        ShareHelper.shareMiniProgram(getActivity(), title, desc, path, userName, imageUrl, version, new ClickCallback() {
            @Override
            public void onClick() {
                LoadingUtils.hide();
            }
        });
    }

    /**
     * The path and title go straight to the temporary web view, without the scheme handling that
     * getWebUrl applies.
     */
    public final void openOuterPage(ContentEntity contentEntity) {
        ActivityNavigator.startTempWebViewWithTitle(getActivity(), contentEntity.path, contentEntity.title);
    }

    public final void sendStatusBarHeight() {
        if (getContext() == null) {
            return;
        }
        // The status bar height is measured in pixels and converted to dp for the page; if pxToDp
        // returns 24, the page gets window.getStatusBarHeight({"height":24}).
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        try {
            JSONObject json = new JSONObject();
            json.put("height", DensityUtils.pxToDp(getContext(), statusBarHeight));
            String javascript = String.format("javascript:window.getStatusBarHeight(%s)", json.toString());
            LogUtils.i("javascript = " + javascript);
            if (webView != null) {
                webView.loadUrlDirect(javascript);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only accessToken is replaced, with the request's value, and refreshToken is left as it was;
     * with no logged-in user the request is ignored.
     */
    public final void updateAccessToken(ContentEntity contentEntity) {
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        if (loginUser == null) {
            return;
        }
        loginUser.accessToken = contentEntity.value;
        // The changed user is written back through setLoginUser so the session holds the new
        // token.
        UserSession.getInstance().setLoginUser(loginUser);
    }

    public final String[] getLocationPermissions() {
        // On API 29 (Q) and above LOCATION_PERMISSIONS is requested; on older versions
        // COARSE_LOCATION_PERMISSIONS is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PermissionHelper.LOCATION_PERMISSIONS;
        } else {
            return PermissionHelper.COARSE_LOCATION_PERMISSIONS;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_details;
    }

    @Override
    public void initView(View rootView) {
        if (getActivity() == null) {
            return;
        }
        // Both receivers are registered on the activity; onDestroy unregisters them through
        // getContext().
        getActivity().registerReceiver(clipImageReceiver, app.publish.share.ShareHelper.buildClipImageFilter());
        getActivity().registerReceiver(payReceiver, AppInfo.buildPayFilter());
        // rootContainer must be found before setupWebView, which adds the view into it.
        rootContainer = rootView.findViewById(R.id.detailsRootContainer);
        // This local variable shadows the field; the field is set only inside setupWebView.
        X5WebView webView = WebViewPool.getInstance().getWebView(getActivity().getApplication(), webViewType);
        setupWebView(webView);
    }

    public final String getWebUrl() {
        String webUrl = ActivityNavigator.getStringExtraOrEmpty(getActivity(), "webViewUrl");
        if (!TextUtils.isEmpty(webUrl)) {
            if (!webUrl.startsWith("https") && !webUrl.startsWith("http")) {
                return "https://" + webUrl;
            } else {
                return webUrl;
            }
        } else {
            return "";
        }
    }

    /**
     * True when there is no web view or when handleBack() returns false; otherwise false.
     */
    public boolean isAtRootPage() {
        if (webView != null) {
            return !webView.handleBack();
        } else {
            return true;
        }
    }

    /**
     * The helper, bound to messageHandler, is exposed to page scripts under the name "android"
     * before the page loads, so it is ready when the page starts calling it.
     */
    public final void setupWebView(X5WebView webView) {
        jsHelper = new JSCallNativeMethodHelper(messageHandler);
        this.webView = webView;
        this.webView.addJavascriptInterface(jsHelper, "android");
        // A pooled view may still belong to another layout, and ViewGroup.addView throws if the
        // child already has a parent, so it is detached first.
        if (this.webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
        }
        rootContainer.removeView(this.webView);
        rootContainer.addView(this.webView);
        // The address from getWebUrl may be empty when the extra is missing.
        this.webView.loadEncodedUrl(getWebUrl());
        LogUtils.e("x5WebViewExtension = " + this.webView.getX5WebViewExtension());
    }

    /**
     * Only resets and pauses the view and drops this fragment's reference to it.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.resetAndPause();
            webView = null;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The guard keeps the observers from being added twice if initData runs again. The
        // ViewModel is scoped to the activity, so it is shared with anything else the activity
        // hosts.
        if (mainViewModel != null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        mainViewModel.getLoginUserLiveData().observe(this, new Observer<LoginUser>() {
            @Override
            public void onChanged(LoginUser loginUser) {
                // A null user is ignored. When a user is present, the new tokens are handed to the
                // page before reloadPendingUrl runs.
                if (webView != null && loginUser != null) {
                    webView.updateTokens(loginUser.refreshToken, loginUser.accessToken);
                    webView.reloadPendingUrl();
                }
            }
        });
        mainViewModel.qrCodeResult.observe(this, new Observer<QrCodeParseInfo>() {
            @Override
            public void onChanged(QrCodeParseInfo qrCodeParseInfo) {
                LogUtils.i("qrCodeParseInfo = " + qrCodeParseInfo.toString());
                // LocationManager is destroyed on every scan result, and only results of type 1
                // are handled.
                LocationManager.getInstance().destroy();
                int dataType = qrCodeParseInfo.type;
                if (dataType == 1) {
                    Map<String, String> dataMap = qrCodeParseInfo.dataMap;
                    String modId = dataMap.get("modId");
                    // Only qrId "2" with modId "1" is returned to this page, for example as
                    // window.getQRDetailInfo({"adility":"callScanQRCodeAbility","content":{...}});
                    // any other type-1 code opens miniRedirectUrl, wrapped by WebUrls.customUrl,
                    // with the title bar hidden.
                    if ("2".equals(dataMap.get("qrId")) && "1".equals(modId)) {
                        if (qrScanPending) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("adility", "callScanQRCodeAbility");
                                json.put("content", new JSONObject(dataMap));
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            String javascript = String.format("javascript:window.getQRDetailInfo(%s)", json.toString());
                            LogUtils.i("javascript = " + javascript);
                            if (webView != null) {
                                webView.loadUrlDirect(javascript);
                            }
                        } else {
                            showLongToast("扫码失败");
                        }
                    } else {
                        ActivityNavigator.startTempWebViewWithTitleVisibility(getActivity(), WebUrls.customUrl(qrCodeParseInfo.miniRedirectUrl), View.GONE);
                    }
                }
            }
        });

        mainViewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
            @Override
            public void onChanged(Failure failure) {
                // Every failure posted by the ViewModel is shown as a long toast of its errMsg.
                showLongToast(failure.errMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, whatever its codes.
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            // A successful scan passes both the decoded text and the code URL to parseQrCode; the
            // answer comes back through the qrCodeResult observer.
            String result = data.getStringExtra("result_string");
            String miniRedirectUrl = data.getStringExtra("result_qrCodeUrl");
            mainViewModel.parseQrCode(result, miniRedirectUrl);
        } else if (requestCode == 33 && resultCode == 33) {
            sendPickedImages(this, webView, data);
        }
    }

    /**
     * Hands each picture of the picker's answer (request and result 33, "mediaList") to the
     * page as window.getImageFromClient(...), off the main thread.
     */
    public static void sendPickedImages(BaseFragment fragment, X5WebView webView, Intent data) {
        // Each call starts a new cached thread pool, so the Gson parsing and JSON building run off
        // the main thread.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String mediaList = data.getStringExtra("mediaList");
                    if (!TextUtils.isEmpty(mediaList)) {
                        Gson gson = new Gson();
                        List<PicVideoItem> picVideoItemList = gson.fromJson(mediaList, new TypeToken<List<PicVideoItem>>() {
                        }.getType());
                        if (picVideoItemList == null) {
                            return;
                        }
                        // Each picture makes its own getImageFromClient call, so a list of three
                        // items makes three calls, in list order; an item whose JSON is empty is
                        // skipped.
                        for (PicVideoItem item : picVideoItemList) {
                            String json = app.publish.share.ShareHelper.buildImageListJson(item.getThumbPath());
                            if (!TextUtils.isEmpty(json)) {
                                if (webView != null) {
                                    String javascript = String.format("javascript:window.getImageFromClient(%s)", json);
                                    if (fragment.getActivity() != null) {
                                        // WebView calls must run on the UI thread, so each call is
                                        // posted there; if the fragment has no activity any more,
                                        // the call is dropped.
                                        fragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrlDirect(javascript);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException exception) {
                    // A JSONException ends the loop; pictures already posted to the page stay
                    // sent.
                    exception.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears all queued messages so no broadcast payload or page request is handled after
        // destruction.
        messageHandler.removeCallbacksAndMessages(null);
        if (getContext() != null) {
            getContext().unregisterReceiver(clipImageReceiver);
            getContext().unregisterReceiver(payReceiver);
        }
        if (jsHelper != null) {
            // The helper is destroyed before the view is detached from rootContainer and released.
            jsHelper.destroy();
        }
        rootContainer.removeView(webView);
        // The view is detached from this layout first, then reset and paused, and the field is
        // cleared.
        releaseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pending circle link and topic that handlePageNavigation set, so a later
        // publish does not pick up an old choice.
        PubLinkItemViewModel.clearPendingLink();
        TemplateContentViewModel.clearPendingTopic();
    }
}
