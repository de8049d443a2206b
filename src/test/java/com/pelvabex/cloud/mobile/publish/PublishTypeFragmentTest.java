/*
 * Tests the publish chooser that the Publish tab of MainActivity opens for a logged-in user.
 * choose opens the chooser, taps one option and requires the chooser to be hidden afterwards. The
 * camera option first offers a saved draft in a ConfirmDialog: sure opens the editor with the
 * draft and cancel opens the camera, and both clear the draft. With no draft the camera opens at
 * once. The link option sends pasted text through PasteLinkDialog, which waits for the server
 * until the editor opens or a failed view shows. shown picks the latest dialog of a given kind.
 */
package com.pelvabex.cloud.mobile.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.publish.edit.PublishEditActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.ui.ClickFilter;
import app.ui.ConfirmDialog;
import app.ui.DraftStore;
import app.ui.PasteLinkDialog;
import stubserver.MockBackend;

/** The publish chooser (jobs F1-F3), opened from the Publish tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishTypeFragmentTest {
    private Application app;
    private MainActivity main;
    /**
     * Set only by slowVideoUrl and stopped in tearDown when a test created it.
     */
    private HttpServer slowSite;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestEnv.startServer();
        TestEnv.login("13800000001");
        TestEnv.grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        if (slowSite != null) slowSite.stop(0);
        TestEnv.stopServer();
    }

    private void tap(int id) throws InterruptedException {
        Thread.sleep(ClickFilter.INTERVAL); // the page's click filter swallows a second tap on one view
        main.findViewById(id).performClick();
        // Lets the click's effects run before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the chooser and taps one of its views. */
    private void choose(int id) throws InterruptedException {
        tap(R.id.nav_publish);
        // The camera option is visible only while the chooser is open, which proves the tab tap
        // opened it.
        assertTrue(main.findViewById(R.id.cameraImg).isShown());
        tap(id);
        assertFalse(main.findViewById(R.id.cameraImg).isShown());
    }

    /** The last shown dialog of a kind (the square tab may show its banner dialog meanwhile). */
    private static Dialog shown(Class<? extends Dialog> kind) {
        // Walks every dialog shown so far and keeps the last one of the given kind, or returns
        // null if there is none.
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (kind.isInstance(dialog)) last = dialog;
        return last;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shootOffersTheSavedDraftFirst() throws Exception {
        DraftStore store = new DraftStore(app);
        // The draft is JSON with a title string resource id and an empty medias list, saved before
        // the chooser opens.
        String draft = "{\"titleId\":" + R.string.publish_dongtai + ",\"medias\":[]}";
        store.save(draft);
        choose(R.id.cameraImg);
        TestEnv.waitUntil(() -> shown(ConfirmDialog.class) != null); // the permission check answers later
        // Taking the offer passes the stored draft string unchanged to PublishEditActivity and
        // empties the store.
        shown(ConfirmDialog.class).findViewById(R.id.sure).performClick();
        Intent edit = nextStarted();
        assertEquals(PublishEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(draft, edit.getStringExtra("intent_draft_box_content"));
        assertEquals("", store.getDraftContent());

        // The draft is saved again, because taking the offer above removed it.
        store.save(draft);
        choose(R.id.cameraImg);
        TestEnv.waitUntil(() -> shown(ConfirmDialog.class).isShowing());
        Dialog offer = shown(ConfirmDialog.class);
        // Declining closes the dialog, opens the camera and still empties the draft.
        offer.findViewById(R.id.cancel).performClick();
        assertFalse(offer.isShowing());
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", store.getDraftContent());

        // no draft: the camera opens at once
        choose(R.id.cameraImg);
        TestEnv.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent camera = nextStarted();
        // No new ConfirmDialog was shown: the latest one is still the declined offer.
        assertEquals(offer, shown(ConfirmDialog.class));
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // the shot opens the editor with it, over the main screen
        System.setProperty("stub.camera.file", CameraActivityTest.picture("shot.png").getAbsolutePath());
        // The property only needs to be set while setup runs, because that is when CameraActivity
        // captures the file; it is cleared right after.
        Activity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        System.clearProperty("stub.camera.file");
        shadowOf(Looper.getMainLooper()).idle();
        // The camera's result is handed to the main screen, which must open the editor with the
        // camera's data string as mediaList and stay open itself.
        shadowOf(main).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        Intent editor = nextStarted();
        assertEquals(PublishEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(shadowOf(shot).getResultIntent().getStringExtra("data"), editor.getStringExtra("mediaList"));
        assertFalse(main.isFinishing());
    }

    /** An MP4 (file type box and a movie header of 5 s) a web page serves after 1.5 s. */
    private String slowVideoUrl() throws Exception {
        // The buffer is 64 bytes, and everything after the header and the two fields stays zero.
        byte[] mp4 = new byte[64];
        byte[] head = {0, 0, 0, 8, 'f', 't', 'y', 'p', 0, 0, 0, 40, 'm', 'v', 'h', 'd'};
        System.arraycopy(head, 0, mp4, 0, head.length);
        mp4[30] = 0x03; mp4[31] = (byte) 0xe8; // timescale 1000
        mp4[34] = 0x13; mp4[35] = (byte) 0x88; // duration 5000
        // Binding to the loopback address with port 0 lets the system pick a free port, which is
        // read back from getAddress.
        slowSite = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slowSite.createContext("/", exchange -> {
            try {
                // The delay keeps the request in flight, so the analysing view can be checked
                // right after confirming.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            // The length is sent exactly, so the body is exactly the 64 bytes.
            exchange.sendResponseHeaders(200, mp4.length);
            exchange.getResponseBody().write(mp4);
            exchange.close();
        });
        slowSite.start();
        // The context is registered at "/", so the /v/1.mp4 path is served as well.
        return "http://127.0.0.1:" + slowSite.getAddress().getPort() + "/v/1.mp4";
    }

    /**
     * Opens the link option, types the text and confirms; the dialog is returned so its views can
     * be checked.
     */
    private Dialog pasteLink(String text) throws InterruptedException {
        choose(R.id.imgLink);
        Dialog dialog = shown(PasteLinkDialog.class);
        ((EditText) dialog.findViewById(R.id.link_content)).setText(text);
        dialog.findViewById(R.id.confirmPaste).performClick();
        return dialog;
    }

    @Test
    public void pastedLinkIsPolledUntilTheDraftOpensInTheEditor() throws Exception {
        Dialog dialog = pasteLink("周末去海边 #旅行 " + slowVideoUrl());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linkAnalysising).getVisibility());
        TestEnv.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent edit = nextStarted();
        assertEquals(PublishEditActivity.class.getName(), edit.getComponent().getClassName());
        String draft = edit.getStringExtra("intent_draft_box_content");
        // The draft points into /files/third/, so the video was fetched locally. The duration of
        // 5000 at a timescale of 1000 gives 5 s, shown as "00:05". The hashtag from the pasted
        // text is kept.
        assertTrue(draft, draft.contains("/files/third/") && draft.contains("\"formatDuration\":\"00:05\"")
                && draft.contains("#旅行"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pollEndStates() throws Exception {
        // empty input: a hint, the dialog stays for the link
        Dialog dialog = pasteLink("");
        // With empty input the input container stays visible and the dialog remains open.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.container).getVisibility());
        // a page with no video: the server's process ends with status 2
        String page = MockBackend.putFile("page.html", "<html>nothing here</html>".getBytes(StandardCharsets.UTF_8));
        ((EditText) dialog.findViewById(R.id.link_content)).setText("看看 " + page);
        dialog.findViewById(R.id.confirmPaste).performClick();
        View failed = dialog.findViewById(R.id.linkAnalysisFailedContainer);
        TestEnv.waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        // The failed view's button closes the dialog.
        dialog.findViewById(R.id.btnKnow).performClick();
        assertFalse(dialog.isShowing());
        // text with no link: the request itself fails, the same failed state
        Dialog second = pasteLink("没有链接的文字");
        TestEnv.waitUntil(() -> second.findViewById(R.id.linkAnalysisFailedContainer).getVisibility() == View.VISIBLE);
        // Neither failure started any activity.
        assertNull(nextStarted());
    }

    @Test
    public void closeHidesTheChooser() throws Exception {
        // Closing hides the chooser without starting anything or showing either dialog.
        choose(R.id.imgClose);
        assertNull(nextStarted());
        assertNull(shown(ConfirmDialog.class));
        assertNull(shown(PasteLinkDialog.class));
    }
}
