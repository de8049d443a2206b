/*
 * Drives ClipImageActivity to the point where it sends its cropped file to the page. Given an
 * image path, it asks for a crop with request 120. Given an empty path, it first asks the system
 * camera with request 110 to write to cameraImagePath, and then crops that photo. crop runs
 * UCropActivity from the intent that was asked for and hands its OK result back. broadcast takes
 * the last com.publish.clipImage broadcast, whose clipImageType comes from img_category and whose
 * data is the cropped file's path. The imageType sets the shape: square for an avatar, 17:10 for a
 * background.
 */
package com.pelvabex.cloud.mobile.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelvabex.cloud.mobile.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** I1: crop a picture (or take one first) and hand it to the page by the com.publish.clipImage broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ClipImageActivityTest {

    /** Runs the crop the activity asked for (request 120) and hands its result back. */
    private static void crop(ClipImageActivity clip) {
        // Reads the one crop request the activity made and requires request code 120.
        ShadowActivity.IntentForResult asked = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(120, asked.requestCode);
        // Only create is run, and UCropActivity must already have set RESULT_OK by then.
        ActivityController<UCropActivity> crop = Robolectric.buildActivity(UCropActivity.class, asked.intent).create();
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        shadowOf(clip).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(crop.get()).getResultIntent());
        // Lets the result handling send its broadcast and finish the activity before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent broadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The recorded broadcasts pile up, so only the last one is taken as the crop's answer.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.publish.clipImage", last.getAction());
        return last;
    }

    @Test
    public void cropsAPictureAndHandsItToThePage() throws Exception {
        // The 40x30 picture from CameraActivityTest is used as the source.
        File picture = CameraActivityTest.picture("avatar.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class)
                .putExtra("img_path", picture.getAbsolutePath())
                .putExtra("imageType", RuntimeEnvironment.getApplication().getString(R.string.img_avatar))
                .putExtra("img_category", "mine");
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
        crop(clip);
        assertTrue(clip.isFinishing());
        Intent sent = broadcast();
        assertEquals("mine", sent.getStringExtra("clipImageType"));
        Bitmap cropped = BitmapFactory.decodeFile(sent.getStringExtra("data"));
        // A square crop of a 40x30 source is limited by its height, giving 30x30.
        assertEquals(30, cropped.getWidth()); // an avatar is square
        assertEquals(30, cropped.getHeight());
    }

    @Test
    public void takesAPictureFirstWhenNoneIsGiven() throws Exception {
        // An empty img_path makes the activity ask for a photo before cropping.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class)
                .putExtra("img_path", "")
                .putExtra("imageType", RuntimeEnvironment.getApplication().getString(R.string.img_background))
                .putExtra("img_category", "details");
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(110, camera.requestCode);
        // the system camera writes its photo where it was asked to
        try (FileOutputStream out = new FileOutputStream(clip.cameraImagePath)) {
            Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty: the activity reads the photo from cameraImagePath, not from
        // the intent.
        shadowOf(clip).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop(clip);
        Intent sent = broadcast();
        assertEquals("details", sent.getStringExtra("clipImageType"));
        Bitmap cropped = BitmapFactory.decodeFile(sent.getStringExtra("data"));
        // A 17:10 crop of a 170x170 source keeps the width of 170, and the height becomes
        // 170*10/17 = 100.
        assertEquals(170, cropped.getWidth()); // a background is 17:10
        assertEquals(100, cropped.getHeight());
    }
}
