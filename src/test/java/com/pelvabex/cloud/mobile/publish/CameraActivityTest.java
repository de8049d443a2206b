/*
 * Checks CameraActivity's three outcomes: a photo gives result 101 with mediaType 1, a video gives
 * result 103 with mediaType 2 and a thumbnail, and a missing file gives result 104 with no data.
 * capture points the stub.camera.file property at a file, builds the activity, idles, requires it
 * to have finished and returns its shadow. item then parses the "data" extra as a JSON array of
 * PicVideoItem and requires exactly one entry.
 */
package com.pelvabex.cloud.mobile.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.publish.entity.PicVideoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** H1: CameraActivity captures what the camera stand-in (stub.camera.file) hands it and returns it as the picker reads it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @After
    public void tearDown() {
        // The property is cleared after every test so that a path set here cannot leak into
        // another test.
        System.clearProperty("stub.camera.file");
    }

    /**
     * Writes a 40x30 PNG into the files directory; ClipImageActivityTest and
     * PublishTypeFragmentTest reuse it, and the 30x30 avatar crop there follows from its height of
     * 30.
     */
    static File picture(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ShadowActivity capture(File file) {
        System.setProperty("stub.camera.file", file.getAbsolutePath());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Lets the capture's posted work run, so the activity has set its result and finished
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        return shadowOf(camera);
    }

    private static PicVideoItem item(ShadowActivity camera) {
        PicVideoItem[] items = new Gson().fromJson(camera.getResultIntent().getStringExtra("data"), PicVideoItem[].class);
        assertEquals(1, items.length);
        return items[0];
    }

    @Test
    public void capturesAPhotoOrAVideoAndReturnsIt() throws Exception {
        ShadowActivity photo = capture(picture("shot.png"));
        assertEquals(101, photo.getResultCode());
        PicVideoItem picture = item(photo);
        assertEquals(1, picture.getMediaType());
        // For a photo only a non-empty file at the returned path is required, not the source path.
        assertTrue(new File(picture.getPath()).length() > 0);

        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // A small file with an .mp4 name is written as the video to capture.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        ShadowActivity video = capture(clip);
        // the public DCIM/Camera folder can be made here: result 103
        assertEquals(103, video.getResultCode());
        PicVideoItem recorded = item(video);
        assertEquals(2, recorded.getMediaType());
        // The video's path is returned unchanged, unlike the photo's.
        assertEquals(clip.getAbsolutePath(), recorded.getPath());
        assertEquals("Camera", recorded.getDirName());
        assertTrue(new File(recorded.getThumbPath()).isFile());

        // nothing to capture: the camera reports an error, result 104 without data
        ShadowActivity failed = capture(new File("/nonexistent.png"));
        // The missing file makes the capture fail: the result code is 104 and the intent has no
        // data extra.
        assertEquals(104, failed.getResultCode());
        assertNull(failed.getResultIntent().getStringExtra("data"));
    }
}
