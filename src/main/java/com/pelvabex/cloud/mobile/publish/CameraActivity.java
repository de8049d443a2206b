/*
 * Full-screen capture screen on JCameraView that returns one photo or video to its caller as a
 * JSON list of PicVideoItem under the extra "data". Capture callbacks go through small static
 * helpers into savePicture or saveVideo, which build the item and finish through returnResult. A
 * null bitmap, an empty video path or a camera error finishes with code 104 instead, and Back sets
 * 105. The code tells the caller what came back: 101 for a photo, 103 for a video under the shared
 * Camera folder, 102 for one in the app's own folder. getSaveDirPath picks and caches that folder
 * and also fills appName, which saveVideo reads.
 */
package com.pelvabex.cloud.mobile.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.camera.library.JCameraView;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

import ext.camera.core.listener.OnCaptureListener;
import ext.camera.core.listener.OnErrorListener;
import ext.camera.core.listener.OnLeftClickListener;
import ext.camera.core.util.MediaFileUtils;
import app.publish.share.DurationFormat;
import app.ui.BitmapUtils;
import app.ui.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity {

    /**
     * Assigned in initView; the pause, resume and destroy overrides forward to it.
     */
    public JCameraView cameraView;
    /**
     * Cached by getSaveDirPath; saveVideo checks whether it ends with cameraDirName to pick the
     * result code and dirName.
     */
    public String savePath;
    public final String cameraDirName = "Camera";
    public String appName;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initView() {

        cameraView = findViewById(R.id.jcameraview);

        cameraView.setFeatures(259);
        cameraView.setMediaQuality(1600000);
        // This call also fixes savePath and appName before any capture callback can run, so
        // saveVideo finds both set.
        cameraView.setSaveVideoPath(getSaveDirPath());
        cameraView.setLeftClickListener(new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });

        cameraView.setErrorLisenter(new OnErrorListener() {
            @Override
            public void onError() {
                // A camera error is reported back the same way as a cancelled capture.
                cancelFromCallback(CameraActivity.this);
            }


            @Override
            public void onPermissionError() {

            }
        });


        cameraView.setJCameraLisenter(new OnCaptureListener() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {

                // A null bitmap counts as a failed shot and finishes with the cancel code instead
                // of saving.
                if (bitmap == null) {
                    cancelFromCallback(CameraActivity.this);
                } else {
                    handlePicture(CameraActivity.this, bitmap);
                }

            }

            @Override
            public void onVideoRecorded(String videoPath, long duration, Bitmap picture) {
                LogUtils.i("  video url = " + videoPath + " duration : " + duration);
                // An empty path means nothing was recorded, so the caller gets the cancel code
                // rather than an item.
                if (TextUtils.isEmpty(videoPath)) {
                    cancelFromCallback(CameraActivity.this);
                } else {
                    handleVideo(CameraActivity.this, videoPath, duration, picture);
                }

            }
        });

    }


    public static void cancelFromCallback(CameraActivity activity) {
        activity.finishWithCancelResult();
    }

    public static void handlePicture(CameraActivity activity, Bitmap bitmap) {
        activity.savePicture(bitmap);
    }

    public static void handleVideo(CameraActivity activity, String path, long duration, Bitmap bitmap) {
        activity.saveVideo(path, duration, bitmap);
    }

    // 拍摄出错时返回空结果
    public final void finishWithCancelResult() {
        // Code 104 with an intent that carries no "data" extra, so the caller receives no item.
        setResult(104, new Intent());
        finish();
    }

    /**
     * Saves the bitmap through MediaFileUtils, resolves the returned URI string to a file path,
     * and uses that path for both the image and its thumbnail. The bitmap is recycled right after
     * saving, so nothing may touch it afterwards.
     */
    public final void savePicture(Bitmap bitmap) {

        String savedUri = MediaFileUtils.saveBitmap(CameraActivity.this, bitmap);
        String picPath = BitmapUtils.getPathFromUri(this, Uri.parse(savedUri));
        bitmap.recycle();

        LogUtils.i("picture path = " + picPath);


        PicVideoItem item = new PicVideoItem();
        item.setMediaType(1);
        item.setPath(picPath);
        item.setThumbPath(picPath);
        item.setSysMedia(false);

        //返回
        returnResult(101, item);
    }

    public final void saveVideo(String videoPath, long duration, Bitmap thumb) {

        // Starts from the shared-folder case: code 103, directory name Camera, and the media
        // scanner is told about the file so the gallery lists it. A path such as .../DCIM/Camera
        // keeps these values; any other ending means the app-folder fallback, giving 102 and
        // appName.
        int resultCode = 103;
        String dirName = cameraDirName;

        if(!savePath.endsWith(cameraDirName))
        {
            resultCode = 102;
            dirName = appName;
        } else {
            //通知系统刷新相册
            MediaScanner mediaScanner = new MediaScanner(getApplicationContext());
            mediaScanner.scanFile(videoPath, "video/mp4");
        }

        // The thumbnail goes to the same directory as the video; the thumb bitmap is recycled once
        // it is saved.
        String thumbPath = MediaFileUtils.saveThumbnail(getSaveDirPath(), thumb);
        thumb.recycle();

        PicVideoItem item = new PicVideoItem();
        item.setMediaType(2);
        item.setFormatDuration(DurationFormat.formatDuration(duration));
        item.setDuration(duration);
        item.setThumbPath(thumbPath);
        item.setPath(videoPath);
        item.setSysMedia(false);
        // Integer division gives whole seconds, e.g. 5500 ms becomes 5.
        item.setAddDate(System.currentTimeMillis() / 1000);
        item.setDirName(dirName);

        returnResult(resultCode, item);
    }



    //返回
    public final void returnResult(int resultCode, PicVideoItem item) {

        // Wraps the single item in a list so the caller always parses a JSON array, then finishes
        // with the given code.
        List<PicVideoItem> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent();
        String itemsJson = new Gson().toJson(items);
        intent.putExtra("data", itemsJson);
        setResult(resultCode, intent);
        finish();
    }



    @Override
    public void onBackPressed() {
        // Sets 105 before the default handling closes the activity.
        setResult(105);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From KitKat, immersive sticky mode hides both the status and navigation bars, and a
        // swipe shows them only briefly. Older versions hide just the status bar. Runs on every
        // start, so the flags are set again each time the screen returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * Returns the cached path when one is set. Otherwise it tries DCIM/Camera on external storage,
     * and if that folder is missing and can't be created, it uses a folder named after the app
     * inside the app's external DCIM files dir.
     */
    public final String getSaveDirPath()
    {
        if(!TextUtils.isEmpty(savePath))
        {
            return savePath;
        }

        // Set only here, on the first call before savePath is cached; saveVideo uses it as the
        // directory name in the fallback case.
        appName = getString(R.string.app_name);
        File dirFile = new File(Environment.getExternalStorageDirectory(), String.format("DCIM/%s", cameraDirName));
        // An existing folder is used as is; mkdirs is tried only when the folder is missing.
        if(!dirFile.exists() && !dirFile.mkdirs())
        {
            LogUtils.e("Failed to create file dir path--->DCIM/Camera");
            //应用的私有路径
            dirFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM),appName);
            if(!dirFile.exists())
            {
                dirFile.mkdirs();
            }
        }
        savePath = dirFile.getAbsolutePath();

        return savePath;
    }

}
