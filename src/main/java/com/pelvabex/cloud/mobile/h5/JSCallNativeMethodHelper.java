/*
 * Bridges page JavaScript to native code. An instance is exposed to the page, scripts call
 * JsCallNativeMethod with a JSON string, and the parsed request is posted as a Message to a
 * Handler held through a weak reference. The constants name the abilities a page can ask for, and
 * the value sent under "adility" is copied into the entity for the Handler to match against them.
 * Methods marked @JavascriptInterface are called on a WebView background thread, so the Handler
 * moves the work to its Looper's thread. destroy clears the reference, after which calls from the
 * page are dropped.
 */
package com.pelvabex.cloud.mobile.h5;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.entity.ContentEntity;
import com.pelvabex.cloud.mobile.util.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class JSCallNativeMethodHelper {

    public static final String CALL_OBTAIN_MEDIA_ABILITY = "callObtainMediaAbility"; // 获取本地媒体文件

    public static final String CALL_OBTAIN_STORAGE_ABILITY = "callObtainStorageAbility"; // 获取缓存数据

    public static final String CALL_UPDATE_STORAGE_ABILITY = "callUpdateStorageAbility"; // 更新缓存数据

    public static final String CALL_OPEN_TELEPHONE_ABILITY = "callOpenTelephoneAbility"; // 拨打电话

    public static final String CALL_STATUS_BAR_HEIGHT_ABILITY = "callStatusBarHeightAbility"; // 获取状态高度

    public static final String CALL_LEFT_DRAWER_VIEW_ABILITY = "callLeftDrawerViewAbility"; // 展示左滑页

    public static final String CALL_PUBLISH_CONTENT_ABILITY = "callPublishContentAbility"; // 发布内容

    public static final String CALL_JUMP_BACK_ABILITY = "callJumpBackAbility"; // H5返回

    public static final String CALL_PUSH_JSPAGE_ABILITY = "callPushJSPageAbility"; // 进入JS页

    public static final String CALL_SHOW_OUTER_PAGE_VIEW = "callShowOuterPageView"; // 展示外部页面

    public static final String CALL_TAB_BAR_HIDDEN_ABILITY = "callTabarHiddenAbility"; // 隐藏tabBar

    public static final String CALL_JUMP_MAP_VIEW_ABILITY = "callJumpMapViewAbility"; // 跳转地图详情

    public static final String CALL_LOCALIZE_IMAGES_ABILITY = "callLocalizeImagesAbility"; // 获取本地媒体

    public static final String CALL_LOCATION_ABILITY = "callLocationAbility"; // 获取本地位置

    public static final String CALL_SCAN_QRCODE_ABILITY = "callScanQRCodeAbility"; // 扫描二维码

    public static final String CALL_NATIVE_REFRESHPAGE_ABILITY = "callNativeRefreshPageAbility"; // 刷新原生页面

    public static final String CALL_LOGIN_ABILITY = "callPushLoginPageAbility"; // 调登录页面

    public static final String CALL_JUMP_NATIVE_ABILITY = "callJumpNativeAbility"; // 跳转原生页面

    public static final String CALL_NATIVE_HOME_PAGE = "pagesSquareIndex"; // 调用原生首页

    public static final String CALL_NATIVE_PUBLISH_PAGE = "pagesPublishContent"; // 调用原生发布页

    public static final String CALL_NATIVE_PUBLISH_FROMORDER = "pagesPublishContentFromOrder"; // 调用原生订单发布页

    public static final String CALL_PAY_ABILITY = "callPayAbility"; // 调支付能力

    public static final String CALL_SHARE_ABILITY = "callShareAbility"; // 调起分享能力

    public static final String CALL_IM_ABILITY = "callIMAbility"; // 进聊天页面

    public static final String CALL_LOGIN_OUT_ABILITY = "callLoginOutAbility"; // 退出登录

    public static final String CALL_DELETE_ACCOUNT = "callDeleteAccount"; // 注销账号

    public static final String CALL_LUCKIN_COFFEE = "callJumpLuckinCoffee";

    /**
     * A weak reference, so the helper does not keep the Handler alive. It is null after destroy.
     */
    public WeakReference<Handler> mReference;

    public JSCallNativeMethodHelper(Handler handler){
        this.mReference = new WeakReference<>(handler);
    }

    /**
     * Expected input: {"adility":"callShareAbility","content":...}, where content holds a JSON
     * object, either inline or as a string. optString turns either form into text, and an optional
     * "query" inside content may also be a string of JSON.
     */
    @JavascriptInterface
    public void JsCallNativeMethod(String methodInfo){
        try {
            LogUtils.i("JsCallNativeMethod : "+methodInfo);
            // An empty payload, a destroyed helper or a collected Handler ends the call without a
            // message.
            if (TextUtils.isEmpty(methodInfo) || mReference == null || mReference.get() == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(methodInfo);
            String contentString = jsonObject.optString("content","");
            // A missing content gives the fallback text, which does not parse as JSON. The
            // exception lands in the catch, and nothing is sent.
            final JSONObject contentJson = new JSONObject(contentString);
            // Gson fills ContentEntity from content's fields first. The lines below then overwrite
            // adility, query and content with values taken from the raw JSON.
            ContentEntity resultEntity = new Gson().fromJson(contentString, ContentEntity.class);
            resultEntity.adility = jsonObject.optString("adility","");//获取Ability名称

            String queryString = contentJson.optString( "query", "" );
            if( !TextUtils.isEmpty( queryString ) ) {
                // query is parsed separately because it arrives as a JSON string. Invalid text
                // throws and drops the whole call.
                resultEntity.query = new JSONObject(queryString);//获取content中参数
            }

            resultEntity.content = contentJson;//获取整个content内容

            // Only obj is set on a pooled Message, so what stays 0. The Handler tells requests
            // apart by the entity's adility.
            Message message = Message.obtain();
            message.obj = resultEntity;
            mReference.get().sendMessage( message );

        }catch (Exception e){
            // Failures are only printed. The page receives no error reply.
            e.printStackTrace();
        }
    }

    /**
     * 页面销毁时置空 mReference，之后不再向 Handler 发送消息
     */
    public void destroy() {
        // After this, the null check in JsCallNativeMethod returns before any parsing.
        mReference = null;
    }
}
