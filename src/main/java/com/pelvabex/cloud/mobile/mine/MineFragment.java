/*
 * Hosts the personal-center web page in a web view taken from WebViewPool and carries out the
 * native actions that the page asks for. The broadcast receivers never act directly: they post to
 * messageHandler, where Bundle messages (what 101 for a reload, 100 for a picked image) and
 * ContentEntity requests named by adility are sent on to the action methods. Several actions
 * answer the page by running a window-level JavaScript function through loadUrlDirect. initView
 * registers the receivers and attaches the web view, initData binds the activity-scoped
 * MainViewModel for login, QR-code and failure updates, and onDestroy unregisters the receivers,
 * drains the handler and detaches and pauses the web view.
 */
package com.pelvabex.cloud.mobile.mine;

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

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseFragment;
import com.pelvabex.cloud.mobile.entity.ContentEntity;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.LoginUser;
import com.pelvabex.cloud.mobile.entity.QrCodeParseInfo;
import com.pelvabex.cloud.mobile.h5.JSCallNativeMethodHelper;
import com.pelvabex.cloud.mobile.h5.WebViewFragment;
import com.pelvabex.cloud.mobile.h5.X5WebView;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import app.im.PermissionHelper;
import app.permission.ActionCallback;
import app.publish.share.ShareHelper;
import app.ui.ActivityNavigator;
import app.ui.BitmapUtils;
import app.ui.DensityUtils;
import app.ui.ScreenUtils;
import app.user.UserSession;
import app.web.WebUrls;
import app.web.WebViewPool;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    public JSCallNativeMethodHelper jsHelper;
    public X5WebView webView;
    public ViewGroup rootContainer;
    public MainViewModel mainViewModel;
    /**
     * Turns a reload broadcast into message 101 carrying the intent extras, so the reload itself
     * runs in handleMessage rather than here.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null
                    && TextUtils.equals("com.publish.receiver.reloadh5", intent.getAction())) {
                Message message = Message.obtain();
                message.what = 101;
                message.obj = intent.getExtras();
                messageHandler.sendMessage(message);
            }
        }
    };
    /**
     * Only image results whose clipImageType is "mine" are forwarded, as message 100, so picks
     * that belong to other screens are ignored here.
     */
    public BroadcastReceiver clipImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null
                    && TextUtils.equals("com.publish.clipImage", intent.getAction())) {
                String clipImageType = intent.getStringExtra("clipImageType");
                if (TextUtils.equals("mine", clipImageType)) {
                    Message message = Message.obtain();
                    message.what = 100;
                    message.obj = intent.getExtras();
                    messageHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Single dispatch point for broadcasts and requests from the page. The default constructor
     * binds it to the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof Bundle) {
                Bundle bundle = (Bundle) msg.obj;
                try {
                    if (msg.what == 101) {
                        String data = bundle.getString("data", "");
                        // Only a reload aimed at "PersonalCenter" reloads the home page and
                        // refreshes the cached person info; reloads for other pages are ignored
                        // here.
                        if (TextUtils.equals("PersonalCenter", data)) {
                            if (webView != null) {
                                webView.loadEncodedUrl(WebUrls.mineHomeUrl());
                            }
                            if (mainViewModel != null) {
                                mainViewModel.refreshCachedPersonInfo("");
                            }
                        }
                    } else if (msg.what == 100) {
                        // Hands the picked media, built as JSON from the bundle, to the page's
                        // getImageFromClient; if building that JSON throws, the exception is
                        // caught below and nothing is sent.
                        String javascript = String.format("javascript:window.getImageFromClient(%s)", ShareHelper.buildObtainMediaJson(bundle));
                        LogUtils.i("javascript = " + javascript);
                        if (webView != null) {
                            webView.loadUrlDirect(javascript);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.obj instanceof ContentEntity) {
                ContentEntity entity = (ContentEntity) msg.obj;
                // An empty ability name has no handler, so the message is dropped.
                if (TextUtils.isEmpty(entity.adility)) {
                    return;
                }
                switch (entity.adility) {
                    case "callPushLoginPageAbility":
                        pushLoginPage();
                        break;
                    case "callOpenTelephoneAbility":
                        dialPhone(entity);
                        break;
                    case "callLocalizeImagesAbility":
                        saveImage(entity);
                        break;
                    case "callObtainMediaAbility":
                        clipImage(entity);
                        break;
                    case "callJumpBackAbility":
                        refreshWebView();
                        break;
                    case "callUpdateStorageAbility":
                        updateAccessToken(entity);
                        break;
                    case "callScanQRCodeAbility":
                        startScan();
                        break;
                    case "callPushJSPageAbility":
                        // If the activity handles event -1009, nothing else happens; otherwise the
                        // content URL is opened in a details screen.
                        if (dispatchEventToActivity(-1009)) {
                            return;
                        } else {
                            ActivityNavigator.startDetailsActivity(getActivity(), WebUrls.contentUrl(entity));
                        }
                        break;
                    case "callJumpMapViewAbility":
                        openMap(entity);
                        break;
                    case "callNativeRefreshPageAbility":
                        // Sends a reload broadcast for entity.page through ShareHelper instead of
                        // reloading this web view directly.
                        ShareHelper.sendReloadH5Broadcast(getContext(), entity.page);
                        break;
                    case "callShowOuterPageView":
                        openJsPage(entity);
                        break;
                    case "callLeftDrawerViewAbility":
                        openLeftDrawer();
                        break;
                    case "callTabarHiddenAbility":
                        setTabBarVisible(entity);
                        break;
                    case "callStatusBarHeightAbility":
                        sendStatusBarHeight();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * 地图功能
     *
     * @param entity
     */
    public final void openMap(final ContentEntity entity) {
        // The map screen opens only from the permission callback, using the permission set that
        // getLocationPermissions picks for the running SDK.
        PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> strings) {
                ActivityNavigator.startMapViewActivity(getActivity(), entity.title, entity.subtitle, entity.latitude, entity.longitude);
            }
        }, getLocationPermissions());

    }

    public final void openLeftDrawer() {
        ((MainActivity) getActivity()).openDrawer();
    }

    /**
     * saveImage 本地化图片资源
     */
    public final void saveImage(final ContentEntity contentEntity) {
        PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
            @Override
            public void onAction(List<String> strings) {
                // Saves the base64 string through BitmapUtils, then reports the result to the
                // page's saveImageCallback: code "200" on success or "0" on failure, with an empty
                // msg.
                boolean saveResult = BitmapUtils.saveBase64Image(getActivity(), contentEntity.imageString);
                // 将图片保存结果回传给h5的saveImageCallback方法
                try {
                    JSONObject json = new JSONObject();
                    json.put("code", saveResult ? "200" : "0");
                    json.put("msg", "");
                    String javascript = String.format("javascript:window.saveImageCallback(%s)", json.toString());
                    LogUtils.i("javascript = " + javascript);
                    if (webView != null) {
                        webView.loadUrlDirect(javascript);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);
    }

    /**
     * pushLoginPage 登录方法
     */
    public final void pushLoginPage() {
        // When the activity does not handle -1003, the stored person info is reset before login
        // opens. This happens only while the activity is still alive, so a finishing activity
        // never starts a new screen.
        if (dispatchEventToActivity(-1003)) {
            return;
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                UserSession.getInstance().resetPersonInfo();
                ActivityNavigator.startLoginActivityWithComponent(getActivity());
            }
        }
    }

    /**
     * clipImage 裁切图片
     *
     * @param entity contentEntity
     */
    public final void clipImage(final ContentEntity entity) {
        if (dispatchEventToActivity(-1007)) {
            return;
        } else {
            PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
                @Override
                public void onAction(List<String> strings) {
                    // With clip "1" the media picker opens with image type 5, the requested type
                    // and the maximum count. With clip "0" the picker starts from this fragment
                    // with mode 1, so its result comes back to onActivityResult. Any other clip
                    // value does nothing.
                    if (TextUtils.equals("1", entity.clip)) {
                        ActivityNavigator.startPublishMediaWithImageType(getActivity(), 5, entity.type, entity.getMaxNum());
                    } else if (TextUtils.equals("0", entity.clip)) {
                        ActivityNavigator.startPublishMediaFromFragment(MineFragment.this, 1, entity.getMaxNum());
                    }
                }
            }, PermissionHelper.CAMERA_STORAGE_PERMISSIONS);

        }
    }

    /**
     * dialPhone 拨打电话
     *
     * @param entity contentEntity
     */
    public final void dialPhone(ContentEntity entity) {
        if (dispatchEventToActivity(-1013)) {
            return;
        } else {
            // An empty number shows a toast instead of an empty dial screen; ACTION_DIAL only
            // fills in the dialer and does not place the call.
            if (TextUtils.isEmpty(entity.telephone)) {
                showLongToast(getString(R.string.input_ok_number));
            } else {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entity.telephone));
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialIntent);
            }
        }
    }

    /**
     * startScan 开始扫描
     */
    public final void startScan() {
        if (dispatchEventToActivity(-1011)) {
            return;
        } else {
            PermissionHelper.requestPermissions(getActivity(), new ActionCallback<List<String>>() {
                @Override
                public void onAction(List<String> strings) {
                    // Request code 10 is matched in onActivityResult, which passes the scanner's
                    // result strings to the view model.
                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class),
                            10);
                }
            }, PermissionHelper.CAMERA_PERMISSIONS);
        }
    }

    /**
     * 打开outerPage内嵌的js页面
     *
     * @param entity
     */
    public final void openJsPage(ContentEntity entity) {
        ActivityNavigator.startTempWebViewWithTitle(getActivity(), entity.path, entity.title);
    }

    // 返回状态栏高度
    public final void sendStatusBarHeight() {
        // The height is converted from pixels to dp and sent to the page's getStatusBarHeight as
        // {"height": value}.
        int height = ScreenUtils.getStatusBarHeight(getContext());
        try {
            JSONObject json = new JSONObject();
            json.put("height", DensityUtils.pxToDp(getActivity(), height));
            String javascript = String.format("javascript:window.getStatusBarHeight(%s)", json.toString());
            LogUtils.i("javascript = " + javascript);
            if (webView != null) {
                webView.loadUrlDirect(javascript);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setTabBarVisible(ContentEntity contentEntity) {
        // Only the string "1" shows the tab bar; any other value, including null, hides it.
        boolean visible = "1".equals(contentEntity.isShow);
        ((MainActivity) getActivity()).setNavVisible(visible);
    }

    public final void updateAccessToken(ContentEntity entity) {
        // Writes the value supplied by the page into the session's login user as its access token,
        // then stores that user back in the session.
        LoginUser loginUser = UserSession.getInstance().getLoginUser();
        loginUser.accessToken = entity.value;
        UserSession.getInstance().setLoginUser(loginUser);
    }

    public final String[] getLocationPermissions() {
        // Android Q (API 29) and newer get LOCATION_PERMISSIONS; older versions get
        // COARSE_LOCATION_PERMISSIONS.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return PermissionHelper.LOCATION_PERMISSIONS;
        }else{
            return PermissionHelper.COARSE_LOCATION_PERMISSIONS;
        }
    }

    public final void refreshWebView(){
        if (webView != null) {
            webView.reloadPendingUrl();
        }
    }

    @Override
    public void initView(View view) {
        if (getActivity() != null) {
            // The receivers are registered on the activity, so onDestroy has to unregister them
            // from the activity as well; onResume registers clipImageReceiver again.
            getActivity().registerReceiver(reloadReceiver, ShareHelper.buildReloadH5Filter());
            getActivity().registerReceiver(clipImageReceiver, ShareHelper.buildClipImageFilter());
        }
        // The helper is given messageHandler and is exposed to page scripts under the name
        // "android".
        jsHelper = new JSCallNativeMethodHelper(messageHandler);
        // The web view comes from WebViewPool and may still be attached to an earlier container,
        // so it is detached from any parent before being added here; a view that already has a
        // parent cannot be added to another.
        webView = WebViewPool.getInstance().getMineWebView(getActivity().getApplication());
        webView.addJavascriptInterface(jsHelper, "android");
        rootContainer = view.findViewById(R.id.detailsRootContainer);
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        rootContainer.removeView(webView);
        rootContainer.addView(webView);
        webView.loadEncodedUrl(WebUrls.mineHomeUrl());
    }

    @Override
    public void initData() {
        super.initData();
        if (mainViewModel == null && getActivity() != null) {
            mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
            // Every change of login user reloads the home page, so the page reflects the new
            // session.
            mainViewModel.getLoginUserLiveData().observe(this, new Observer<LoginUser>() {
                @Override
                public void onChanged(LoginUser loginUser) {
                    if (webView != null) {
                        webView.loadEncodedUrl(WebUrls.mineHomeUrl());
                    }
                }
            });
            mainViewModel.qrCodeResult.observe(this, new Observer<QrCodeParseInfo>() {
                @Override
                public void onChanged(QrCodeParseInfo qrCodeParseInfo) {
                    LogUtils.i("qrCodeParseInfo = " + qrCodeParseInfo.toString());
                    // Only type 1 results are acted on. qrId "2" together with modId "1" shows a
                    // scan-failed toast, and any other pair opens miniRedirectUrl in a details
                    // screen; other types are ignored.
                    if (qrCodeParseInfo.type == 1) {
                        Map<String, String> dataMap = qrCodeParseInfo.dataMap;
                        String modId = dataMap.get("modId");
                        String qrId = dataMap.get("qrId");
                        if ("2".equals(qrId) && "1".equals(modId)) {
                            showLongToast("扫码失败");
                        } else {
                            ActivityNavigator.startDetailsActivity(getActivity(), WebUrls.customUrl(qrCodeParseInfo.miniRedirectUrl));
                        }
                    }
                }
            });
            mainViewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
                @Override
                public void onChanged(Failure failure) {
                    showLongToast(failure.errMsg);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 10 is handled on RESULT_OK; the picked-image branch instead checks for
        // request code 33 and result code 33.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 处理扫描结果
                case 10:
                    if (intent != null) {
                        String resultStr = intent.getStringExtra("result_string");
                        String resultQrCodeUrl = intent.getStringExtra("result_qrCodeUrl");
                        mainViewModel.parseQrCode(resultStr, resultQrCodeUrl);
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 33 && resultCode == 33 && intent != null) {
            // Pictures picked without a crop (callObtainMediaAbility, clip "0")
            WebViewFragment.sendPickedImages(this, webView, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(reloadReceiver);
            getActivity().unregisterReceiver(clipImageReceiver);
        }
        // Pending messages are dropped before the web view is released, so no queued broadcast or
        // page request reaches it after the field is nulled.
        messageHandler.removeCallbacksAndMessages(null);
        jsHelper.destroy();
        rootContainer.removeView(webView);
        // The web view is reset and paused rather than destroyed, and the field is cleared so that
        // the handler paths that check webView skip it.
        webView.resetAndPause();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered since initView: registered once more, it would get each answer once more.
        getActivity().unregisterReceiver(clipImageReceiver);
        getActivity().registerReceiver(clipImageReceiver, ShareHelper.buildClipImageFilter());
    }
}
