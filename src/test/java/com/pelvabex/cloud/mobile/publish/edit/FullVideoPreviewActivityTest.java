/*
 * Builds PublishEditActivity with one video item, taps its thumbnail and expects
 * FullVideoPreviewActivity to start. The preview's player must be Jzvd.CURRENT_JZVD, in the
 * preparing state, with the file's path as its source. Back must finish the screen, and
 * CURRENT_JZVD must be null once the lifecycle reaches destroy. The server and a login are set up
 * for each test.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import cn.jzvd.Jzvd;

/** Issue 9, R3: the editor's video opens full screen and plays; back closes it and the player is released. */
@RunWith(RobolectricTestRunner.class)
public class FullVideoPreviewActivityTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.login("13800000001");
    }

    @After
    public void tearDown() {
        TestEnv.stopServer();
    }

    @Test
    public void r3_theEditorsVideoPlaysFullScreenUntilBack() throws Exception {
        File v = new File(RuntimeEnvironment.getApplication().getFilesDir(), "preview.mp4");
        // The file holds a short text; only the preparing state and the source path are checked,
        // so its content does not matter to the assertions.
        Files.write(v.toPath(), "our own small video bytes".getBytes());
        // The media entry has mediaType 2, uses the same file as both path and thumbPath, and
        // gives its real length as fileSize.
        String media = "{\"mediaType\":2,\"path\":\"" + v.getPath() + "\",\"thumbPath\":\"" + v.getPath() + "\",\"fileSize\":" + v.length() + "}";
        PublishEditActivity editor = Robolectric.buildActivity(PublishEditActivity.class,
                new Intent().putExtra("mediaList", "[" + media + "]")).setup().get();
        // The adapter and the first view holder appear later, so the test waits for both before
        // tapping.
        TestEnv.waitUntil(() -> editor.mediaAdapter != null && editor.editRecyclerView.findViewHolderForAdapterPosition(0) != null);
        editor.editRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullVideoPreviewActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FullVideoPreviewActivity> preview = Robolectric.buildActivity(FullVideoPreviewActivity.class, next).setup();
        FullVideoPreviewActivity a = preview.get();
        assertSame(a.videoPlayer, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PREPARING, a.videoPlayer.state);
        // The data source's current URL must be the plain file path that was put in the media
        // entry.
        assertEquals(v.getPath(), a.videoPlayer.jzDataSource.getCurrentUrl().toString());
        a.findViewById(R.id.backImg).performClick();
        assertTrue(a.isFinishing());
        // Finishing alone is checked before release; the player's release is asserted only after
        // the lifecycle has run through destroy.
        preview.pause().stop().destroy();
        assertNull(Jzvd.CURRENT_JZVD);
    }
}
