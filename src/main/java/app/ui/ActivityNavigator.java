/*
 * Static helpers that each build an explicit Intent for one screen, fill it with string-keyed
 * extras and start it from the given Activity, Context or Fragment. The extra keys written here
 * must match the keys the target screens read. startLoginActivityWithComponent records the
 * caller's package and class name as "packages" and "classes". The bind-phone and verify-code
 * helpers copy those two extras from the current screen's intent through getStringExtraOrEmpty, so
 * the values are passed along from screen to screen. Some helpers finish the caller right after
 * starting, which removes it from the back stack. Others start for a result with fixed request
 * codes (100 for the camera, 33 for media picking), and the caller's onActivityResult must check
 * for those same codes.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelvabex.cloud.mobile.ImagePhotoActivity;
import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.base.BaseApplication;
import com.pelvabex.cloud.mobile.details.BannerDetailActivity;
import com.pelvabex.cloud.mobile.details.DetailsActivity;
import com.pelvabex.cloud.mobile.h5.TempWebViewActivity;
import com.pelvabex.cloud.mobile.login.BindPhoneActivity;
import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.login.VerifyCodeActivity;
import com.pelvabex.cloud.mobile.other.MapViewActivity;
import com.pelvabex.cloud.mobile.publish.CameraActivity;
import com.pelvabex.cloud.mobile.publish.ClipImageActivity;
import com.pelvabex.cloud.mobile.publish.edit.FullVideoPreviewActivity;
import com.pelvabex.cloud.mobile.publish.edit.PublishEditActivity;
import com.pelvabex.cloud.mobile.publish.media.PublishMediaActivity;
import com.pelvabex.cloud.mobile.publish.search.PublishSearchActivity;

public class ActivityNavigator {

    /**
     * Sends the phone number and forwards the caller's packages and classes extras, or "" when it
     * has none. bindPhone is true only when the caller is a BindPhoneActivity, so the flag records
     * which flow opened the verify screen.
     */
    public static void startVerifyCodeActivity(Activity activity, String phoneNum) {
        Intent intent = new Intent(activity, VerifyCodeActivity.class);
        intent.putExtra("phoneNumber", phoneNum);
        intent.putExtra("packages", getStringExtraOrEmpty(activity, "packages"));
        intent.putExtra("classes", getStringExtraOrEmpty(activity, "classes"));
        intent.putExtra("bindPhone", activity instanceof BindPhoneActivity);
        activity.startActivity(intent);
    }


    /**
     * Returns "" rather than null when the activity, its intent or the key is missing. Callers can
     * therefore put the result straight into a new intent. When the key is present, the value is
     * returned exactly as getStringExtra gives it.
     */
    public static String getStringExtraOrEmpty(Activity activity, String key) {
        String value = "";
        if (activity != null && activity.getIntent() != null && activity.getIntent().hasExtra(key)) {
            value = activity.getIntent().getStringExtra(key);
        }
        return value;
    }

    /**
     * Unlike getStringExtraOrEmpty, this does not check the activity for null. It returns the
     * extra untyped, of whatever type was stored, and the caller must cast it; the result is null
     * when the intent or the key is missing.
     */
    public static Object getExtraObject(Activity activity, String key) {
        Object value = null;
        if (activity.getIntent() != null && activity.getIntent().hasExtra(key)) {
            value = activity.getIntent().getExtras().get(key);
        }
        return value;
    }

    /**
     * Accepts any Context. When the context is the application object, there is no activity task
     * to join, and Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from there.
     */
    public static void startBannerDetailActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, BannerDetailActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("webview_title", title);
        if (context instanceof BaseApplication) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Forwards the packages and classes extras, then finishes the caller so that pressing back on
     * the bind-phone screen does not return to it.
     */
    public static void startBindPhoneActivity(Activity activity) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("packages", getStringExtraOrEmpty(activity, "packages"));
        intent.putExtra("classes", getStringExtraOrEmpty(activity, "classes"));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the camera with request code 100, the code its results (101 to 105) answer.
     */
    public static void startCamera(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), 100);
    }

    /**
     * The caller finishes once the clip screen is started. The three strings are passed on exactly
     * as given, without any check.
     */
    public static void startClipImageActivity(Activity activity, String imgPath, String imageType, String imgCategory) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra("img_path", imgPath);
        intent.putExtra("img_category", imgCategory);
        intent.putExtra("imageType", imageType);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startDetailsActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra("webViewUrl", url);
        activity.startActivity(intent);
    }

    /**
     * Puts in the same extra as startDetailsActivity, but the caller chooses the request code, and
     * the result arrives in that caller's onActivityResult.
     */
    public static void startDetailsActivityForResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra("webViewUrl", url);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFullVideoPreviewActivity(Activity activity, String videoUrl) {
        Intent intent = new Intent(activity, FullVideoPreviewActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        activity.startActivity(intent);
    }

    public static void startImagePhotoActivity(Activity activity, String info) {
        Intent intent = new Intent(activity, ImagePhotoActivity.class);
        intent.putExtra("image_photo_info", info);
        activity.startActivity(intent);
    }

    public static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Stores the caller's own package and class name. These are the packages and classes values
     * that the bind-phone and verify-code helpers later read back and forward.
     */
    public static void startLoginActivityWithComponent(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("packages", activity.getComponentName().getPackageName());
        intent.putExtra("classes", activity.getComponentName().getClassName());
        activity.startActivity(intent);
    }

    /**
     * The index travels as an int extra. The caller is finished, so it is not left under the
     * MainActivity it started.
     */
    public static void startMainActivity(Activity activity, int fragmentIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("fragmentIndex", fragmentIndex);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Latitude and longitude are passed as String extras exactly as given; nothing here parses or
     * checks them.
     */
    public static void startMapViewActivity(Activity activity, String title, String subTitle, String latitude,
                                            String longitude) {
        Intent intent = new Intent(activity, MapViewActivity.class);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_sub_title", subTitle);
        intent.putExtra("intent_latitude", latitude);
        intent.putExtra("intent_longitude", longitude);
        activity.startActivity(intent);
    }

    public static void startPublishEditActivity(Activity activity, String content) {
        Intent intent = new Intent(activity, PublishEditActivity.class);
        intent.putExtra("intent_draft_box_content", content);
        activity.startActivity(intent);
    }

    /**
     * When asResult is true, the intent is handed back as the result with code 33 and nothing new is
     * started. Otherwise PublishEditActivity is started. The caller finishes in both cases.
     */
    public static void startPublishEditActivityOrReturn(Activity activity, String mediaList, boolean asResult) {
        Intent intent = new Intent(activity, PublishEditActivity.class);
        intent.putExtra("mediaList", mediaList);
        if (asResult) {
            // 33 is the same number that startPublishMediaForResult and
            // startPublishMediaFromFragment use as their request code.
            activity.setResult(33, intent);
        } else {
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public static void startPublishEditFromOrder(Activity activity, String fromOrder) {
        Intent intent = new Intent(activity, PublishEditActivity.class);
        intent.putExtra("fromOrder", fromOrder);
        activity.startActivity(intent);
    }

    /**
     * Goes through startPublishMediaWithType to startPublishMediaWithImageType, so this call ends
     * with mediaType 0, max 9 and imageType "".
     */
    public static void startPublishMediaActivity(Activity activity) {
        startPublishMediaWithType(activity, 0, 9);
    }

    public static void startPublishMediaWithType(Activity activity, int mediaType, int max) {
        startPublishMediaWithImageType(activity, mediaType, "", max);
    }

    public static void startPublishMediaWithImageType(Activity activity, int mediaType, String imageType, int max) {
        Intent intent = new Intent(activity, PublishMediaActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("imageType", imageType);
        activity.startActivity(intent);
    }

    public static void startPublishMediaForResult(Activity activity, int mediaType, int max) {
        // Starts for a result with request code 33. Unlike the non-result variants, no imageType
        // extra is added.
        startPublishMediaForResultWithCode(activity, mediaType, max, 33);
    }

    public static void startPublishMediaForResultWithCode(Activity activity, int mediaType, int max, int requestCode) {
        Intent intent = new Intent(activity, PublishMediaActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("mediaType", mediaType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Calling startActivityForResult on the Fragment delivers the result to the fragment's own
     * onActivityResult, again with request code 33. The fragment must be attached, because its
     * activity is used as the intent's context.
     */
    public static void startPublishMediaFromFragment(Fragment fragment, int mediaType, int max) {
        Intent intent = new Intent(fragment.getActivity(), PublishMediaActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("mediaType", mediaType);
        fragment.startActivityForResult(intent, 33);
    }

    public static void startPublishSearchActivity(Activity activity, int searchId) {
        Intent intent = new Intent(activity, PublishSearchActivity.class);
        // The int is stored under the key "search_title".
        intent.putExtra("search_title", searchId);
        activity.startActivity(intent);
    }

    public static void startTempWebViewActivity(Activity fromActivity, String url) {
        Intent intent = new Intent(fromActivity, TempWebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        fromActivity.startActivity(intent);
    }

    public static void startTempWebViewWithTitleVisibility(Activity fromActivity, String url, int titleVisibility) {
        Intent intent = new Intent(fromActivity, TempWebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        // Same URL extra as startTempWebViewActivity, plus an int under "visiblePageTitle".
        intent.putExtra("visiblePageTitle", titleVisibility);
        fromActivity.startActivity(intent);
    }

    /**
     * Same URL extra as startTempWebViewActivity, plus the page title as a String under
     * "pageTitle".
     */
    public static void startTempWebViewWithTitle(Activity fromActivity, String url, String pageTitle) {
        Intent intent = new Intent(fromActivity, TempWebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("pageTitle", pageTitle);
        fromActivity.startActivity(intent);
    }

}
