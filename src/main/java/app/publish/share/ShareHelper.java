/*
 * Builds the broadcast filters, intents and JSON payloads passed between the native publish screen
 * and its web page. The clip-image and reload intents go only to the app's own package, with the
 * payload under data. The intents carry no category, and an intent with no categories passes any
 * filter's category test, so the common category in the filters does not block them. Both JSON
 * builders wrap an image taken from a path and turned into a base64 data URI by BitmapUtils, under
 * the key adility with the value callObtainMediaAbility.
 */
package app.publish.share;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import app.ui.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享粘贴板等各种处理
 *
 */
public class ShareHelper {

    /**
     * 构建h5中上传图片加工的广播接收器意图
     */
    public static IntentFilter buildClipImageFilter() {
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.publish.clipImage");
        receiverFilter.addCategory("common");
        return receiverFilter;
    }

    /**
     * 构建重新刷新发布H5的广播接收器
     */
    public static IntentFilter buildReloadH5Filter() {
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.publish.receiver.reloadh5");
        receiverFilter.addCategory("common");
        return receiverFilter;
    }

    public static String buildImageListJson(String path) throws JSONException {
        // An empty or null data URI makes the method return an empty string, not JSON.
        String base64 = BitmapUtils.toBase64DataUri(path);
        if (TextUtils.isEmpty(base64)) {
            return "";
        }
        JSONObject json = new JSONObject();
        json.put("adility", "callObtainMediaAbility");
        // content对象
        JSONObject contentObj = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(base64);
        contentObj.put("imageList", array);

        json.put("content", contentObj);
        return json.toString();
    }

    /**
     * 构建h5的图片数据
     */
    public static String buildObtainMediaJson(Bundle bundle) throws JSONException {
        // A null bundle gives the empty object {}. A failed image conversion still gives JSON; if
        // BitmapUtils returns null, JSONObject.put leaves baseString out.
        if (bundle == null) {
            return "{}";
        }
        String imgPath = bundle.getString("data");
        JSONObject json = new JSONObject();
        json.put("adility", "callObtainMediaAbility");
        // content对象
        JSONObject contentObj = new JSONObject();
        contentObj.put("baseString", BitmapUtils.toBase64DataUri(imgPath));

        json.put("content", contentObj);
        return json.toString();
    }

    public static void sendClipImageBroadcast(Context context, String clipImageType, String data) {
        Intent intent = new Intent();
        intent.setAction("com.publish.clipImage");
        intent.setPackage(context.getPackageName());
        intent.putExtra("clipImageType", clipImageType);
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    public static void sendReloadH5Broadcast(Context context, String type) {
        // A null context is ignored here, but sendClipImageBroadcast has no such check.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.publish.receiver.reloadh5");
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", type);
        context.sendBroadcast(intent);
    }
}
