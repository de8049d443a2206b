/*
 * Drives the publish editor under Robolectric against the test server, which setUp starts and logs
 * a user into and tearDown stops. Helpers build the editor's input as a JSON media list or a draft
 * string, open the activity and wait for its adapters, and lay out RecyclerViews so rows can be
 * clicked. Other helpers catch the activities the screen starts. Publishing tests then open the
 * main screen and read its recommend feed to find the post, and fetch uploaded files back from the
 * server to compare bytes. Each test acts in the user's order, because every assertion depends on
 * the state the clicks before it left.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvabex.cloud.mobile.ImagePhotoActivity;
import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;
import com.pelvabex.cloud.mobile.entity.TemplateContentItem;
import com.pelvabex.cloud.mobile.h5.TempWebViewActivity;
import com.pelvabex.cloud.mobile.publish.media.PublishMediaActivity;
import com.pelvabex.cloud.mobile.publish.search.PublishSearchActivity;
import com.pelvabex.cloud.mobile.square.fragment.RecommendFragment;
import com.pelvabex.cloud.mobile.square.fragment.SquareFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.publish.link.LinkSearchIntents;
import app.publish.media.LinkSpan;
import app.ui.ClickFilter;
import app.ui.DraftStore;
import app.web.WebUrls;
import stubserver.MockBackend;

/** Jobs J1-J9 of the publish editor, through the screen, with the replacement server behind it. */
@RunWith(RobolectricTestRunner.class)
public class PublishEditActivityTest {
    /**
     * Taken in setUp; files, drafts and the started-activity checks all go through this context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestEnv.startServer();
        TestEnv.login("13800000001");
        TestEnv.grantPermissions();
    }

    @After
    public void tearDown() {
        TestEnv.stopServer();
        // Removing the draft after every test keeps one test's saved draft out of the next test's
        // DraftStore reads.
        new DraftStore(app).remove(DraftStore.KEY_DRAFT);
    }

    /** A small picture of our own, written as PNG; returns its path. */
    private String png(String name, int color) throws Exception {
        File f = new File(app.getFilesDir(), name);
        // 40 by 30 pixels: the picture publish test expects exactly these sizes in the uploaded
        // URL as width=40&height=30.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** One media item as the picker hands it over (type 1 picture, 2 video). */
    private static String media(String path, int type) {
        // path and thumbPath name the same file, and fileSize is read from disk, so a path with no
        // file yields 0.
        return "{\"mediaType\":" + type + ",\"path\":\"" + path + "\",\"thumbPath\":\"" + path + "\",\"fileSize\":"
                + new File(path).length() + "}";
    }

    private PublishEditActivity open(Intent intent) throws Exception {
        // setup() runs create, start and resume; both adapters are assigned later, so every test
        // waits for them before touching the lists.
        PublishEditActivity a = Robolectric.buildActivity(PublishEditActivity.class, intent).setup().get();
        TestEnv.waitUntil(() -> a.mediaAdapter != null && a.templateLinkAdapter != null);
        return a;
    }

    private Intent withMedia(String... items) {
        // With no items the extra is "[]", which opens an editor with an empty media list.
        return new Intent(app, PublishEditActivity.class).putExtra("mediaList", "[" + String.join(",", items) + "]");
    }

    private static EditText field(PublishEditActivity a, int i) {
        // Each template field is an EditText inside a row; row 1 of the default template is the
        // body the tests type into and insert topics into.
        return row(a.templateContentRecyclerView, i).findViewById(R.id.item_content_edit);
    }

    /** The recommend feed of the main screen's Square tab, once it shows this post (each card comes after its picture). */
    private List<RecommendContentItem> feed(String text) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The Square tab keeps its child fragments in a list, and the recommend feed sits at index
        // 1.
        RecommendFragment r = (RecommendFragment) ((SquareFragment) main.get().fragments.get(R.id.nav_square)).fragments.get(1);
        // The post reaches the server asynchronously, so this polls until a card's content equals
        // the posted text.
        TestEnv.waitUntil(() -> r.adapter != null && r.adapter.getData().stream().anyMatch(c -> text.equals(c.getContent())));
        // The list is copied before the activity is torn down, so the returned cards do not depend
        // on a destroyed adapter.
        List<RecommendContentItem> shown = new ArrayList<>(r.adapter.getData());
        main.pause().stop().destroy();
        return shown;
    }

    private static View row(RecyclerView rv, int position) {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1080 by 4000 layout creates
        // holders for the rows that fit. Without it findViewHolderForAdapterPosition returns null
        // and the .itemView call throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent nextStarted(Class<?> type) throws Exception {
        // peek waits without consuming; getNextStartedActivity then removes the intent, so the
        // next call sees the following start.
        TestEnv.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within the given time; 0 runs only what is already posted,
        // such as UI updates after a click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void j1_restoresDraftMediaOrderTypeFieldsAndLinks() throws Exception {
        // Two colours, listed in the draft as p2 then p1, so the checks prove that the saved order
        // is kept.
        String p1 = png("a.png", 0xffff0000), p2 = png("b.png", 0xff00ff00);
        String draft = "{\"medias\":[" + media(p2, 1) + "," + media(p1, 1) + "],\"titleId\":" + R.string.publish_jiaoyi
                + ",\"templateContentItems\":[{\"title\":\"商品\",\"content\":{\"mValue\":\"旧相机\"}},{\"title\":\"价格\",\"content\":{\"mValue\":\"99\"}}],"
                + "\"templateLinkItems\":[{\"type\":1,\"titleId\":" + R.string.publish_address + ",\"endId\":" + R.mipmap.ic_closed
                + ",\"isPublish\":true,\"linkEntity\":{\"content\":\"外滩\",\"latitude\":31.2,\"longitude\":121.5}}]}";
        PublishEditActivity a = open(new Intent(app, PublishEditActivity.class).putExtra("intent_draft_box_content", draft));
        // Two restored pictures plus one trailing entry make 3.
        TestEnv.waitUntil(() -> a.mediaAdapter.getData().size() == 3);
        assertEquals(p2, a.mediaAdapter.getData().get(0).getPath());
        assertEquals(p1, a.mediaAdapter.getData().get(1).getPath());
        // The trailing entry has media type 4, the cell j5 taps to open the picker.
        assertEquals(4, a.mediaAdapter.getData().get(2).getMediaType());
        // The draft's titleId sets the template label, its templateContentItems fill fields 0 and
        // 1, and its link item comes back with its content.
        assertEquals(app.getString(R.string.publish_jiaoyi), a.editTemplateView.getText().toString());
        assertEquals("旧相机", field(a, 0).getText().toString());
        assertEquals("99", field(a, 1).getText().toString());
        assertEquals("外滩", a.templateLinkAdapter.getData().get(0).linkEntity.content);
    }

    /** Writes the body, publishes, and returns it as the feed shows it. */
    private RecommendContentItem publish(String text, String... items) throws Exception {
        PublishEditActivity a = open(withMedia(items));
        // The body text also serves as the key that finds the post in the feed afterwards.
        field(a, 1).setText(text);
        // the pictures' sizes, which their URLs carry, are read on another thread
        TestEnv.waitUntil(() -> a.publishEditViewModel.getMediaListLive().getValue().stream().allMatch(m -> m.getMediaType() != 1 || m.getHeight() > 0));
        a.findViewById(R.id.publish_btn).performClick();
        // The editor finishes itself once the publish succeeds, so finishing marks the upload and
        // post as done.
        TestEnv.waitUntil(a::isFinishing);
        return feed(text).stream().filter(c -> text.equals(c.getContent())).findFirst().get();
    }

    @Test
    public void j6_publishPicturesUploadsThemAndTheFeedListsThePost() throws Exception {
        String p1 = png("p1.png", 0xffff0000), p2 = png("p2.png", 0xff0000ff);
        List<String> pics = publish("今天去海边", media(p1, 1), media(p2, 1)).getPictureUrlList();
        assertEquals(2, pics.size());
        // The URL carries the 40 by 30 size that png() drew.
        assertTrue(pics.get(0), pics.get(0).contains("?width=40&height=30"));
        assertArrayEquals(Files.readAllBytes(new File(p1).toPath()), fetch(pics.get(0)));
        assertArrayEquals(Files.readAllBytes(new File(p2).toPath()), fetch(pics.get(1)));
        // A successful publish leaves the stored draft empty.
        assertEquals("", new DraftStore(app).getDraftContent());
    }

    @Test
    public void j6_publishVideoUploadsItWithTheFirstFrameAsCover() throws Exception {
        File v = new File(app.getFilesDir(), "clip.mp4");
        // The bytes need not form a real video: only the upload and the shape of the cover URL are
        // checked.
        Files.write(v.toPath(), "our own small video bytes".getBytes());
        String cover = publish("一段视频", media(v.getPath(), 2)).getPictureUrlList().get(0);
        // The cover is the video's own URL plus a frame query, so the part before '?' must serve
        // exactly the uploaded bytes.
        assertTrue(cover, cover.endsWith(".mp4?vframe/jpg/offset/0"));
        assertArrayEquals(Files.readAllBytes(v.toPath()), fetch(cover.substring(0, cover.indexOf('?'))));
    }

    @Test
    public void j6_publishVideoWithACoverAlreadyOnTheServer() throws Exception {
        File v = new File(app.getFilesDir(), "clip.mp4");
        Files.write(v.toPath(), "our own small video bytes".getBytes());
        // putFile places a picture on the server first and returns its URL.
        String cover = MockBackend.putFile("cover.png", Files.readAllBytes(new File(png("cover.png", 0xff00ff00)).toPath()));
        // Splices a videoCoverItem into the media JSON by replacing its closing brace. uploadQN
        // false with mQNUrl set marks the cover as already uploaded, and the post must use that
        // URL as its first picture.
        String video = media(v.getPath(), 2).replace("}", ",\"videoCoverItem\":{\"uploadQN\":false,\"mQNUrl\":\"" + cover + "\"}}");
        assertEquals(cover, publish("视频带封面", video).getPictureUrlList().get(0));
    }

    /** Picks the template type in this row of the type popup. */
    private static void template(PublishEditActivity a, int position) {
        // Clicking the template label opens the type popup, whose rows are the template types.
        a.findViewById(R.id.edit_template).performClick();
        assertTrue(a.templatePopup.isShowing());
        RecyclerView types = a.templatePopup.getContentView().findViewById(R.id.popup_recyclerview);
        row(types, position).performClick();
        // The choice rebuilds the field list through posted work, which idle(0) runs before the
        // caller reads the rows.
        idle(0);
    }

    @Test
    public void j6_aSalaryThatIsNoNumberFailsThePublishInsteadOfDroppingTheDetails() throws Exception {
        PublishEditActivity a = open(withMedia(media(png("s.png", 0xffff0000), 1)));
        // Row 3 is the publish_zhaopin type, which has five fields (see j2).
        template(a, 3);
        // Values go in field order; the fourth is text where the salary goes.
        String[] rows = {"海边咖啡馆", "做咖啡", "一年经验", "面议", "13800000001"};
        for (int i = 0; i < rows.length; i++) field(a, i).setText(rows[i]);
        a.findViewById(R.id.publish_btn).performClick();
        TestEnv.waitUntil(() -> a.publishEditViewModel.getStateLiveData().getValue() != null);
        // A percent of -1 is the failed state; together with the next check it shows that the
        // screen stays open with the details kept.
        assertEquals(-1, a.publishEditViewModel.getStateLiveData().getValue().percent);
        assertTrue(!a.isFinishing());
    }

    @Test
    public void j2_templateTypeSwitchesFieldsThatBindBothWays() throws Exception {
        PublishEditActivity a = open(withMedia());
        template(a, 3);
        assertEquals(app.getString(R.string.publish_zhaopin), a.editTemplateView.getText().toString());
        // The chosen type gives five fields and turns off the third link slot through isPublish.
        assertEquals(5, a.templateContentAdapter.getItemCount());
        assertEquals(false, a.pubLinkItemViewModel.getLinkItems().getValue().get(2).isPublish);
        TemplateContentItem company = a.templateContentAdapter.items.get(0);
        // Typing writes through to the item's content, and setting the content updates the field
        // after the posted refresh runs.
        field(a, 0).setText("海边咖啡馆");
        assertEquals("海边咖啡馆", company.content.get());
        company.content.set("山里书店");
        idle(0);
        assertEquals("山里书店", field(a, 0).getText().toString());
    }

    @Test
    public void j3_hashAndAtOpenTheirPickersAndThePickIsInsertedAsASpan() throws Exception {
        PublishEditActivity a = open(withMedia());
        EditText body = field(a, 1);
        // The cursor is put at 3 before "#" is inserted there, as typing would; the "#" starts the
        // topic search page.
        body.getText().append("去海边");
        body.setSelection(3);
        body.getText().insert(3, "#");
        Intent topicSearch = nextStarted(PublishSearchActivity.class);
        assertEquals(R.string.edit_topic, topicSearch.getIntExtra("search_title", 0));
        // sendTopicSearch delivers a pick as the search page would, and the title id tells a topic
        // from a user.
        LinkSearchIntents.sendTopicSearch(app, R.string.edit_topic, "{\"id\":\"t9\",\"title\":\"旅行\"}");
        idle(0);
        // The row's user button starts the same search page with edit_hotuser as its title.
        row(a.templateContentRecyclerView, 1).findViewById(R.id.edit_user).performClick();
        assertEquals(R.string.edit_hotuser, nextStarted(PublishSearchActivity.class).getIntExtra("search_title", 0));
        LinkSearchIntents.sendTopicSearch(app, R.string.edit_hotuser, "{\"userId\":\"u7\",\"nickName\":\"阿杰\"}");
        idle(0);
        // Each pick goes in at the cursor: the topic after the typed text, the user after the
        // topic.
        assertEquals("去海边#旅行@阿杰", body.getText().toString());
        LinkSpan[] spans = body.getText().getSpans(0, body.length(), LinkSpan.class);
        // Each pick is one LinkSpan, so two picks give two spans.
        assertEquals(2, spans.length);
    }

    /** The rule: topics and mentions are spans; the post sends them as ids and as link ops, and backspace takes a whole one. */
    @Test
    public void mentionSpansBecomeIdsAndOpsAndDeleteWhole() throws Exception {
        PublishEditActivity a = open(withMedia());
        EditText body = field(a, 1);
        body.getText().append("看");
        body.setSelection(1);
        // insertMention is called directly, without the search page, at the cursor set on the line
        // above.
        a.templateContentAdapter.insertMention(R.string.edit_topic, "{\"id\":\"t1\",\"title\":\"美食\"}");
        a.templateContentAdapter.insertMention(R.string.edit_hotuser, "{\"userId\":\"u2\",\"nickName\":\"小林\"}");
        body.getText().append("好吃");
        PublishEntity e = a.templateContentViewModel.fillEntity(new PublishEntity());
        assertEquals("看#美食@小林好吃", e.content);
        // Ids are joined with commas, one list for topics and one for people.
        assertArrayEquals(new String[]{"t1"}, e.subjectIdList.split(","));
        assertArrayEquals(new String[]{"u2"}, e.atPersonList.split(","));
        // Plain runs become ops without attributes, and each span becomes an op with link true.
        assertEquals("{\"ops\":[{\"insert\":\"看\"},{\"attributes\":{\"link\":true},\"insert\":\"#美食\"},"
                + "{\"attributes\":{\"link\":true},\"insert\":\"@小林\"},{\"insert\":\"好吃\"}]}", e.contentHtml);
        // Index 7 falls right after "@小林", which spans indices 4 to 6 of "看#美食@小林好吃". A single
        // delete there removes all three characters.
        body.setSelection(7);
        body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("看#美食好吃", body.getText().toString());
    }

    @Test
    public void j4_linkSlotOpensItsPickerTakesThePickAndClears() throws Exception {
        PublishEditActivity a = open(withMedia());
        // Row 0 of the common list is the address slot; clicking it opens the search page titled
        // publish_address.
        row(a.templateCommonRecyclerView, 0).performClick();
        idle(0);
        assertEquals(R.string.publish_address, nextStarted(PublishSearchActivity.class).getIntExtra("search_title", 0));
        // The pick carries a name and coordinates; the row shows the name once the view model
        // posts it.
        LinkSearchIntents.sendLinkSearch(app, R.string.publish_address, "{\"content\":\"外滩\",\"latitude\":31.24,\"longitude\":121.49}");
        TestEnv.waitUntil(() -> "外滩".equals(((TextView) row(a.templateCommonRecyclerView, 0).findViewById(R.id.item_content)).getText().toString()));
        // fillPublishEntity copies the pick into publishLocation, latitude and the other location
        // fields.
        PublishEntity e = a.pubLinkItemViewModel.fillPublishEntity(new PublishEntity());
        assertEquals("外滩", e.publishLocation);
        assertEquals(31.24, e.latitude, 0);
        // The end icon clears the slot, and the row's text goes back to empty.
        row(a.templateCommonRecyclerView, 0).findViewById(R.id.item_end_icon).performClick();
        TestEnv.waitUntil(() -> "".equals(((TextView) row(a.templateCommonRecyclerView, 0).findViewById(R.id.item_content)).getText().toString()));
    }

    @Test
    public void j5_addRemoveReorderAndPreviewMedia() throws Exception {
        String p1 = png("m1.png", 0xffff0000), p2 = png("m2.png", 0xff00ff00), p3 = png("m3.png", 0xff0000ff);
        PublishEditActivity a = open(withMedia(media(p1, 1)));
        // With one picture placed, row 1 is the add cell.
        row(a.editRecyclerView, 1).findViewById(R.id.item_img).performClick();
        Intent pick = nextStarted(PublishMediaActivity.class);
        // With one picture already in, the editor asks the picker for at most 8 more.
        assertEquals(8, pick.getIntExtra("max", 0));
        // 33 is the result code the picker itself sets (see mediaTypeRules).
        shadowOf(a).receiveResult(pick, 33, new Intent().putExtra("mediaList", "[" + media(p2, 1) + "," + media(p3, 1) + "]"));
        // Three pictures plus the add cell.
        assertEquals(4, a.mediaAdapter.getData().size());
        for (int i = 0; i < 3; i++) { // pictures fill their cells, also where the add slot was shown
            assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) row(a.editRecyclerView, i).findViewById(R.id.item_img)).getScaleType());
        }
        // Deleting row 1 removes p2, leaving p1, p3 and the add cell.
        row(a.editRecyclerView, 1).findViewById(R.id.item_delete_layout).performClick();
        assertEquals(3, a.mediaAdapter.getData().size());
        RecyclerView rv = a.editRecyclerView;
        // Lays the list out again so that holders exist for the move.
        row(rv, 0);
        // A drag from 0 to 1 swaps p1 and p3 in the view model's list, not only on screen.
        new MoveSwappedHelper(a).onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        assertEquals(p3, a.publishEditViewModel.getMediaListLive().getValue().get(0).getPath());
        Thread.sleep(ClickFilter.INTERVAL); // a second tap on a picture, not a double tap
        row(rv, 1).findViewById(R.id.item_img).performClick();
        String info = nextStarted(ImagePhotoActivity.class).getStringExtra("image_photo_info");
        // The preview receives the list in its new order, with p3 before p1.
        assertTrue(info, info.contains(p3) && info.indexOf(p3) < info.indexOf(p1));
    }

    @Test
    public void j7_cancelClosesTheProgressAndOpensTheMainScreen() throws Exception {
        String p1 = png("c1.png", 0xffff0000), p2 = png("c2.png", 0xff00ff00);
        PublishEditActivity a = open(withMedia(media(p1, 1), media(p2, 1)));
        field(a, 1).setText("取消上传");
        a.findViewById(R.id.publish_btn).performClick();
        // The upload dialog exists only once the upload has started.
        TestEnv.waitUntil(() -> a.uploadDialog != null);
        a.uploadDialog.findViewById(R.id.cancel).performClick();
        assertTrue(a.isFinishing());
        // Cancelling starts the main screen on its first tab.
        assertEquals(0, nextStarted(MainActivity.class).getIntExtra("fragmentIndex", -1));
        // the code does not stop the upload: the post is still created
        TestEnv.waitUntil(() -> a.publishEditViewModel.getStateLiveData().getValue().percent == 101);
    }

    @Test
    public void j8_backOffersToSaveTheDraftWhichReopensWithItsSpans() throws Exception {
        String p1 = png("d1.png", 0xffff0000);
        PublishEditActivity a = open(withMedia(media(p1, 1)));
        EditText body = field(a, 1);
        body.getText().append("周末");
        body.setSelection(2);
        // One topic span in the body, so the draft has a span to save.
        a.templateContentAdapter.insertMention(R.string.edit_topic, "{\"id\":\"t5\",\"title\":\"旅行\"}");
        a.findViewById(R.id.back).performClick();
        // Back opens a dialog, and its confirm button saves the draft before the editor closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(a.isFinishing());
        String draft = new DraftStore(app).getDraftContent();
        PublishEditActivity b = open(new Intent(app, PublishEditActivity.class).putExtra("intent_draft_box_content", draft));
        // Advances the main looper by 600 ms so delayed work posted while restoring runs before
        // the checks.
        idle(600);
        // One restored picture plus the add cell make 2.
        TestEnv.waitUntil(() -> b.mediaAdapter.getData().size() == 2);
        Editable restored = field(b, 1).getText();
        assertEquals("周末#旅行", restored.toString());
        LinkSpan span = restored.getSpans(0, restored.length(), LinkSpan.class)[0];
        // The span's text is the topic id, while the field shows the topic's title.
        assertEquals("t5", span.getText());
    }

    @Test
    public void j9_hintOpensThePublishingInfoPage() throws Exception {
        PublishEditActivity a = open(withMedia());
        a.findViewById(R.id.imgHint).performClick();
        // The hint opens the web page whose address WebUrls.publishInfoUrl() gives.
        assertEquals(WebUrls.publishInfoUrl(), nextStarted(TempWebViewActivity.class).getStringExtra("webViewUrl"));
    }
}
