/*
 * Crops an image with uCrop and broadcasts the cropped file's path. The source is the path in the
 * "img_path" extra, or a new camera photo when that extra is empty. Control runs from initView to
 * openCamera (request 110), back through onActivityResult to startCrop (request 120), and again to
 * onActivityResult. There the uCrop output becomes a file path, which is sent through ShareHelper
 * with the "img_category" extra. The "imageType" extra picks the crop shape, and any other result,
 * cancelled step or exception just finishes the activity.
 */
package com.pelvabex.cloud.mobile.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseActivity;
import com.pelvabex.cloud.mobile.util.LogUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import app.publish.share.ShareHelper;
import app.ui.BitmapUtils;
import app.ui.DensityUtils;
import app.ui.ActivityNavigator;

import java.io.File;

public class ClipImageActivity extends BaseActivity implements UCropFragmentCallback {

    /**
     * Set by openCamera and read when the camera returns under request 110 to start the crop.
     */
    public Uri cameraImageUri;
    public String cameraImagePath;
    /**
     * Must be non-null before startCrop compares it; initView sets it, at worst to an empty
     * string.
     */
    public String imageType; // 头像或背景

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    public void initView() {

        imageType = getImageType();
        String imagePath = getImagePath();

        if(TextUtils.isEmpty(imagePath))
        {
            openCamera();
        } else {
            Uri sourceUri =  Uri.fromFile(new File(imagePath));
            startCrop(sourceUri);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.i("onActivityResult" + data);

        try {
            // 110 is the camera request from openCamera, 120 the crop request from startCrop.
            if (resultCode == RESULT_OK && requestCode == 110)
            {
               startCrop(cameraImageUri);
            }
            else if(resultCode == RESULT_OK && requestCode == 120)
            {

                LogUtils.i("data = " + data);
                // Reads the crop destination URI from the result intent; the broadcast carries the
                // resolved file path, not the URI.
                Uri bitmapUri = UCrop.getOutput(data);
                String realFilePath = BitmapUtils.getPathFromUri(this, bitmapUri);

                ShareHelper.sendClipImageBroadcast(this, ActivityNavigator.getStringExtraOrEmpty(this, "img_category"), realFilePath);
                LogUtils.i("realFilePath = " + realFilePath);
                finish();
            }
            else {
                // A cancelled or unknown result closes the screen without sending anything.
                finish();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtils.i("exception " + e.getMessage());
            finish();
        }
    }


    public final UCrop applyCropOptions(@NonNull UCrop uCrop) {

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);

        // Hides uCrop's bottom control bar and draws the crop grid with zero stroke width.
        options.setHideBottomControls(true);
        options.setCropGridStrokeWidth(0);

        return uCrop.withOptions(options);
    }

    public final String getImageType()
    {
        String type = "";
        Object objectType = ActivityNavigator.getExtraObject(this, "imageType");
        if (objectType instanceof String) {
            type = (String) objectType;
        }
        return type;
    }

    public final String getImagePath()
    {
        String imagePath = "";
        Object object = ActivityNavigator.getExtraObject(this, "img_path");
        if (object instanceof String) {
            imagePath = (String) object;
        }
        return imagePath;
    }

    public final void startCrop(Uri sourceUri)
    {
        // A fixed file name in the cache dir, so each crop overwrites the previous output.
        String destinationFileName = "SampleCropImage" + ".png";

        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(),destinationFileName)));

        int uCropPadding = 0;
        // Avatar gives a square crop with 16dp padding, background gives 17:10, and any other type
        // leaves uCrop's ratio unset.
        if(imageType.equals(getString(R.string.img_avatar)))
        {
            uCropPadding = DensityUtils.dpToPx(this, 16.0f);
            uCrop = uCrop.withAspectRatio(1, 1).uCropPadding(uCropPadding);
        }
        else if(imageType.equals(getString(R.string.img_background)))
        {
            uCrop = uCrop.withAspectRatio(17, 10);
        }

        uCrop = applyCropOptions(uCrop);
        uCrop.start(this, 120);
    }


     //打开相机
    public final void openCamera() {

        // Names the photo by the current time in milliseconds inside the app's external files dir,
        // e.g. <dir>/1234.png.
        String prefix = getExternalFilesDir(null).getAbsolutePath() + File.separator + System.currentTimeMillis();
        cameraImagePath = prefix + ".png";
        LogUtils.i("path = " + cameraImagePath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = getPackageName() + ".fileprovider";
            LogUtils.i("packages : " + authority);
            cameraImageUri = FileProvider.getUriForFile(this,authority,new File(cameraImagePath));
        } else {
            cameraImageUri = Uri.fromFile(new File(cameraImagePath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, 110);
    }

    /**
     * Left empty: the crop runs as a separate activity started with request 120, so its result
     * arrives in onActivityResult.
     */
    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {

    }

    @Override
    public void loadingProgress(boolean showLoader) {

    }
}
