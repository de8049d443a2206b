/*
 * Launches WeChat mini programs through the WeChat OpenSDK and passes what a mini program returns
 * on to the app's H5 page. The string overload parses the environment sent by H5, and the int
 * overload builds and sends the request. handleMiniProgramMsg rebroadcasts the returned message
 * inside this package, and a receiver registered with buildPayFilter turns that broadcast's extras
 * into JSON through buildPayResultJson.
 */
package app.mini;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelvabex.cloud.mobile.util.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信小程序：本应用小程序的原始 id，拉起小程序(盲盒、支付、瑞幸咖啡)，
 * 以及从小程序返回时的消息(支付结果)经广播 "com.pelvabex.cloud.pay" 交给 H5 页面
 */
public class AppInfo {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String MINI_APP_ID = "YOUR_MINI_APP_ID";
    public static final String LUCKIN_MINI_APP_ID = "YOUR_LUCKIN_MINI_APP_ID";
    public static final String ACTION_PAY = "com.pelvabex.cloud.pay";

    public static String getMiniAppId() {
        return MINI_APP_ID;
    }

    /**
     * env：0 正式版，1 开发版，2 体验版
     */
    public static void launchMiniProgram(Context context, String miniAppId, String path, int env) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniAppId;
        req.path = path;
        req.miniprogramType = env;
        // sendReq only reports whether the request was handed to WeChat, not whether the mini
        // program opened, and the result is only logged.
        boolean sent = api.sendReq(req);
        LogUtils.i("launchMiniProgram " + miniAppId + " " + path + " sent : " + sent);
    }

    /**
     * H5 传来的 programType 是字符串，非数字时按正式版
     */
    public static void launchMiniProgram(Context context, String originId, String fullPath, String programType) {
        int env = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        try {
            // For example, "2" selects the trial build, while "abc" or null throws here and leaves
            // the release default.
            env = Integer.parseInt(programType);
        } catch (NumberFormatException e) {
            LogUtils.e("programType : " + programType);
        }
        launchMiniProgram(context, originId, fullPath, env);
    }

    public static void openLuckinCoffee(Context context) {
        launchMiniProgram(context, LUCKIN_MINI_APP_ID, "pages/index/index", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE);
    }

    /**
     * 小程序返回的 extMsg 原样放在 "data" 里广播给打开着的 H5 页面
     */
    public static void handleMiniProgramMsg(Activity activity, String extMsg) {
        Intent intent = new Intent(ACTION_PAY);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("data", extMsg);
        activity.sendBroadcast(intent);
    }

    public static IntentFilter buildPayFilter() {
        return new IntentFilter(ACTION_PAY);
    }

    /**
     * {"adility":"callPayAbility","content":extMsg}；extMsg 是 json 对象时按对象放入
     */
    public static String buildPayResultJson(Bundle bundle) throws JSONException {
        String data = bundle.getString("data", "");
        JSONObject json = new JSONObject();
        json.put("adility", "callPayAbility");
        // A message starting with { must be valid JSON, or the JSONException reaches the caller.
        // For example, success stays a string, while {"code":0} becomes a nested object.
        json.put("content", data.startsWith("{") ? new JSONObject(data) : data);
        return json.toString();
    }
}
