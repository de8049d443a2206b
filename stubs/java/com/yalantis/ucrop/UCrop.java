// Stand-in for uCrop (the fork with uCropPadding): builds the crop request and reads its output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    public static final String EXTRA_PADDING = "com.yalantis.ucrop.Padding";
    public static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";

    private final Intent cropIntent = new Intent();
    private final Bundle cropOptions = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptions.putParcelable(EXTRA_INPUT_URI, source);
        cropOptions.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptions.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The fork's padding (px) around the crop frame on screen; it does not change the output. */
    public UCrop uCropPadding(int padding) {
        cropOptions.putInt(EXTRA_PADDING, padding);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptions.putAll(options.optionBundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        cropIntent.setClass(activity, UCropActivity.class);
        cropIntent.putExtras(cropOptions);
        activity.startActivityForResult(cropIntent, requestCode);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        final Bundle optionBundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        /** No controls are drawn by this stand-in, so hiding them changes nothing. */
        public void setHideBottomControls(boolean hide) {
        }

        /** No grid is drawn by this stand-in. */
        public void setCropGridStrokeWidth(int width) {
        }
    }
}
