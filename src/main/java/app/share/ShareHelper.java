/*
 * Shares mini-program cards through the Umeng ShareAction API. shareMiniProgram fills a UMMin and
 * may first download a thumbnail to the external cache. It then calls share, which opens the share
 * panel limited to the WEIXIN platform, with a ShareListener reporting the outcome as a toast.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvabex.cloud.mobile.util.LogUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import app.api.request.FileDownloader;
import app.callback.ClickCallback;
import app.callback.DownloadCallback;
import app.ui.BitmapUtils;

import java.io.File;

public class ShareHelper {
    /**
     * Single entry point for sharing; it only forwards to shareToWeixin.
     */
    public static void share(Activity activity, UMMin miniProgram) {
        shareToWeixin(activity, miniProgram);
    }

    /**
     * Passing the one platform to setDisplayList limits the panel to that single target, and
     * open() shows it.
     */
    public static void shareToWeixin(Activity activity, UMMin miniProgram) {
        ShareAction shareAction = new ShareAction(activity).withMedia(miniProgram);
        shareAction.
                setPlatform(SHARE_MEDIA.WEIXIN).
                setDisplayList(SHARE_MEDIA.WEIXIN).
                setCallback(new ShareListener(activity)).
                open();
    }

    /**
     * Builds a mini-program card and shares it only after the thumbnail download finishes. On
     * success or failure, callback runs first and then the share opens; with no thumbnail URL,
     * both happen at once and the card has no thumbnail.
     */
    public static void shareMiniProgram(Activity activity,
                                        String title,
                                        String desc,
                                        String path,
                                        String userName,
                                        String thumbUrl,
                                        String env,
                                        ClickCallback callback) {
        final UMMin miniProgram = new UMMin("https://miniprogram.example");
        miniProgram.setTitle(title);
        miniProgram.setDescription(desc);
        miniProgram.setPath(path);
        miniProgram.setUserName(userName);
        // env "2" turns on preview mode through a static Config call; other env values leave that
        // setting unchanged.
        if ("2".equals(env)) {
            Config.setMiniPreView();
        }
        if (!TextUtils.isEmpty(thumbUrl)) {
            // Every share writes to the same share_tmp.jpg in the external cache, so a later
            // download overwrites the earlier file.
            final File file = new File(activity.getExternalCacheDir().getAbsolutePath() + File.separator + "share_tmp.jpg");
            FileDownloader.getInstance().download(thumbUrl, file, new DownloadCallback() {
                @Override
                public void onSuccess() {
                    // Decoding, the callback and opening the share panel are all moved onto the
                    // activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //以一半尺寸解码缩略图
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            if (bitmap != null) {
                                // The compressed copy goes into the card, and the decoded bitmap
                                // is recycled only after that copy exists. A file that cannot be
                                // decoded leaves the card without a thumbnail, but it is still
                                // shared.
                                miniProgram.setThumb(new UMImage(activity, BitmapUtils.compressBitmap(bitmap)));
                                bitmap.recycle();
                            }
                            if (callback != null) {
                                callback.onClick();
                            }
                            share(activity, miniProgram);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    LogUtils.e("bitmap == null");
                    if (callback != null) {
                        callback.onClick();
                    }
                    share(activity, miniProgram);
                }
            });
        } else {
            if (callback != null) {
                callback.onClick();
            }
            share(activity, miniProgram);
        }
    }
}
