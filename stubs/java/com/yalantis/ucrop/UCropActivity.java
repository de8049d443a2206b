// Stand-in for uCrop's UCropActivity: crops the centre of the input picture to the asked aspect ratio, writes it out, returns RESULT_OK.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * There is no screen to move or zoom the crop; a failure is logged and answered with
 * RESULT_CANCELED, whereas the library answers UCrop.RESULT_ERROR with the error attached.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        String format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
        try (InputStream in = "file".equals(input.getScheme()) ? new FileInputStream(input.getPath()) : getContentResolver().openInputStream(input)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) throw new IllegalArgumentException("not a picture: " + input);
            int width = source.getWidth(), height = source.getHeight();
            // No ratio asked keeps the picture's own ratio.
            if (ratioX > 0 && ratioY > 0) {
                if (width * ratioY > height * ratioX) {
                    width = Math.round(height * ratioX / ratioY);
                } else {
                    height = Math.round(width * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                    Math.max(width, 1), Math.max(height, 1));
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            Log.e("UCropActivity", "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
