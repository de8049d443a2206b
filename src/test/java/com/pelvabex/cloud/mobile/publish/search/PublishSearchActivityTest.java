/*
 * Drives PublishSearchActivity under Robolectric against the stub backend, with one test per
 * picker page. Each test opens the activity with a title resource id as its "search_title" extra,
 * casts the fragment in search_fragment_container to the expected page, and waits for that page's
 * adapter to fill from the server. Rows are tapped through tap, which lays the list out and skips
 * header rows. answer then waits for the activity to finish and takes the last broadcast, checks
 * its action, category and titleId, and parses its JSON "data" extra. setUp starts the server and
 * logs in before every test, and tearDown stops it and clears the location properties that k1
 * sets.
 */
package com.pelvabex.cloud.mobile.publish.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.BusinessList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubserver.MockBackend;

/** Jobs K1-K6: each picker lists from its source, and a pick goes back to the editor as the app's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PublishSearchActivityTest {
    /**
     * The Robolectric application; its shadow records every broadcast sent, and answer reads the
     * last of them.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestEnv.startServer();
        TestEnv.login("13800000001"); // 小林, master of a circle
    }

    @After
    public void tearDown() {
        TestEnv.stopServer();
        // Clearing both properties keeps the fix set by k1 from leaking into later tests that run
        // in the same JVM.
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
    }

    private PublishSearchActivity open(int searchId) {
        // The extra is a string resource id naming the page; the same id is expected back as
        // titleId in the broadcast.
        return Robolectric.buildActivity(PublishSearchActivity.class,
                new Intent(app, PublishSearchActivity.class).putExtra("search_title", searchId)).setup().get();
    }

    private static BaseSearchFragment page(PublishSearchActivity a) {
        // Returns whatever page the activity placed in the container; the callers' casts throw
        // ClassCastException if the extra selected a different page.
        return (BaseSearchFragment) a.getSupportFragmentManager().findFragmentById(R.id.search_fragment_container);
    }

    /** Taps the row showing data item i (the search box is the list's header where the page has one). */
    private static void tap(RecyclerView rv, int i, int childId) {
        // A RecyclerView only creates view holders during layout, and nothing is drawn here, so a
        // measure and a tall 6000 px layout give every test row a holder; without it
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 6000);
        BaseAdapter<?> adapter = (BaseAdapter<?>) rv.getAdapter();
        // Header rows come first in adapter positions: with the search box as header, data item 0
        // is at position 1, and with no header it is at 0.
        View row = rv.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
    }

    /** The pick the editor receives: the last com.publish.search broadcast, as {category, titleId, data}. */
    private JsonObject answer(PublishSearchActivity a, String category, int titleId) throws Exception {
        // The tests expect a pick to finish the activity, so waiting for isFinishing first means
        // the broadcast list is read only after the pick has gone out.
        TestEnv.waitUntil(a::isFinishing);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Earlier broadcasts stay in the shadow's list, so only the newest one is taken as the
        // answer.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.publish.search", last.getAction());
        assertTrue(last.getCategories().contains(category));
        assertEquals(titleId, last.getIntExtra("titleId", 0));
        // "data" carries the picked item as a JSON text, and each test checks its own fields on
        // it.
        return JsonParser.parseString(last.getStringExtra("data")).getAsJsonObject();
    }

    /** Types into the search box (the list's header) and lets the 500 ms pause pass. */
    private static void type(RecyclerView rv, String text) {
        // Same forced layout as in tap, here so the header at position 0 has a holder whose first
        // child is the EditText.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 6000);
        ((EditText) ((android.view.ViewGroup) rv.findViewHolderForAdapterPosition(0).itemView).getChildAt(0)).setText(text);
        // The search runs from a delayed task, and a plain idle would not run it; advancing the
        // main looper clock by 600 ms moves past the 500 ms pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void k1_nearbyPlacesOfTheFixAndAPickReturnsItsPlace() throws Exception {
        // The stub location fix is passed through system properties, which tearDown clears again.
        System.setProperty("stub.location.lat", "39.9090");
        System.setProperty("stub.location.lng", "116.3980");
        PublishSearchActivity a = open(R.string.publish_address);
        AddressFragment f = (AddressFragment) page(a);
        TestEnv.waitUntil(() -> f.addressAdapter.getData().size() > 0);
        // Only places near the fix may be listed, so the entry titled 机场 must be absent.
        assertTrue(f.addressAdapter.getData().stream().noneMatch(p -> p.getTitle().equals("机场")));
        String first = f.addressAdapter.getData().get(0).getTitle();
        tap(f.recyclerView, 0, 0);
        JsonObject place = answer(a, "link", R.string.publish_address);
        assertEquals(first, place.get("content").getAsString());
        // Any latitude above 39.8 shows that the returned place comes from around the 39.9090 fix
        // and is not a zero default.
        assertTrue(place.get("latitude").getAsDouble() > 39.8);
    }

    @Test
    public void k2_myCirclesAndAPickReturnsNameAndId() throws Exception {
        PublishSearchActivity a = open(R.string.publish_friends);
        FriendCircleFragment f = (FriendCircleFragment) page(a);
        // Exactly one circle is expected, the one of the logged-in user; its adapter id must come
        // back as bizId.
        TestEnv.waitUntil(() -> f.circleAdapter.getData().size() == 1);
        tap(f.recyclerView, 0, 0);
        JsonObject circle = answer(a, "link", R.string.publish_friends);
        assertEquals("小林的摄影圈", circle.get("content").getAsString());
        assertEquals(f.circleAdapter.getData().get(0).getId(), circle.get("bizId").getAsString());
    }

    @Test
    public void k3_serviceTabListsTypeOneAndAPickReturnsTheLink() throws Exception {
        PublishSearchActivity a = open(R.string.publish_link);
        LinkFragment f = (LinkFragment) page(a);
        // The first tab is selected on open, so currentTab is the services list whose picks carry
        // bizType 1.
        TestEnv.waitUntil(() -> f.currentTab.getAdapter().getData().size() > 0);
        tap(f.recyclerView, 0, 0);
        JsonObject link = answer(a, "link", R.string.publish_link);
        assertEquals(1, link.get("bizType").getAsInt());
        assertTrue(link.get("bizId").getAsString().length() > 0);
    }

    @Test
    public void k3_aRowRecycledForAnOfferWithoutPicturesShowsNone() throws Exception {
        // Checks that rebinding a row that once showed a picture, for an offer with no media,
        // leaves the image empty.
        LinkFragment f = (LinkFragment) page(open(R.string.publish_link));
        for (int t = 0; t < 3; t++) { // services, stores, group buys
            f.tabLayout.getTabAt(t).select();
            BaseAdapter<BusinessList> adapter = f.currentTab.getAdapter();
            TestEnv.waitUntil(() -> adapter.getData().size() > 0);
            f.recyclerView.measure(0, 0);
            f.recyclerView.layout(0, 0, 1080, 6000);
            // Position getHeaderLayoutCount() is data item 0 whether or not the tab has a header.
            BaseViewHolder row = (BaseViewHolder) f.recyclerView.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount());
            ImageView image = row.itemView.findViewById(R.id.item_link_image);
            // The picture must have loaded first, or a null drawable after rebinding would prove
            // nothing.
            TestEnv.waitUntil(() -> image.getDrawable() != null);
            // Dropping mediaList and binding the same holder again acts like recycling that row
            // for an offer without pictures.
            adapter.getData().get(0).mediaList = null;
            adapter.bindViewHolder(row, adapter.getHeaderLayoutCount());
            assertNull(image.getDrawable());
        }
    }

    @Test
    public void k4_pastedJdLinkIsParsedByTheServerAndReturned() throws Exception {
        PublishSearchActivity a = open(R.string.publish_link);
        LinkFragment f = (LinkFragment) page(a);
        // Tab 3 is the paste tab; its one row is built without a request, so idling the looper is
        // enough and no wait is needed.
        f.tabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, f.currentTab.getAdapter().getData().size());
        tap(f.recyclerView, 0, 0);
        // Tapping the paste row opens a dialog, and getLatestDialog returns the newest one shown.
        android.app.Dialog paste = ShadowDialog.getLatestDialog();
        ((EditText) paste.findViewById(R.id.link_content)).setText("好用的耳机 https://item.jd.com/100012345.html");
        paste.findViewById(R.id.confirmPaste).performClick();
        JsonObject link = answer(a, "link", R.string.publish_link);
        // The server reply supplies the number from the link's path as bizId, the text before the
        // link as content, and bizType 3.
        assertEquals("100012345", link.get("bizId").getAsString());
        assertEquals("好用的耳机", link.get("content").getAsString());
        assertEquals(3, link.get("bizType").getAsInt());
    }

    @Test
    public void k5_aNewTopicIsCreatedOnTheServerThenPicked() throws Exception {
        PublishSearchActivity a = open(R.string.edit_topic);
        TopicFragment f = (TopicFragment) page(a);
        // Two topics are listed before any search text is entered.
        TestEnv.waitUntil(() -> f.adapter.getData().size() == 2);
        type(f.recyclerView, "露营");
        // A search with no match leaves one row whose showAddTopic flag offers to create the typed
        // topic.
        TestEnv.waitUntil(() -> f.adapter.getData().size() == 1 && f.adapter.getData().get(0).showAddTopic);
        // The tap goes to the add button inside the row, not to the row itself, so it creates the
        // topic rather than picking.
        tap(f.recyclerView, 0, R.id.item_add_title);
        // The flag clears once the server has created the topic, and only then is the row a real
        // topic that can be picked.
        TestEnv.waitUntil(() -> !f.adapter.getData().get(0).showAddTopic);
        tap(f.recyclerView, 0, 0);
        JsonObject topic = answer(a, "topic\u2014user", R.string.edit_topic);
        assertEquals("露营", topic.get("title").getAsString());
        // The picked topic must carry an id other than "-1".
        assertNotEquals("-1", topic.get("id").getAsString());
    }

    @Test
    public void k6_usersFoundByNicknameAndAPickReturnsTheUser() throws Exception {
        // 阿杰's picture is now an animated GIF of two frames
        MockBackend.putFile("seed/avatar2.png", java.util.HexFormat.of().parseHex("47494638396101000100800000000000ffffff"
                + "21f904000a0000002c00000000010001000002014400".repeat(2) + "3b"));
        // The user search page has a header search box, so typing goes through type and rows are
        // offset by the header count.
        PublishSearchActivity a = open(R.string.edit_hotuser);
        LinkUserFragment f = (LinkUserFragment) page(a);
        type(f.recyclerView, "阿杰");
        TestEnv.waitUntil(() -> f.adapter.getData().size() == 1);
        f.recyclerView.measure(0, 0);
        f.recyclerView.layout(0, 0, 1080, 6000);
        // The avatar of data item 0, found after a forced layout just as in tap.
        ImageView avatar = f.recyclerView.findViewHolderForAdapterPosition(f.adapter.getHeaderLayoutCount()).itemView.findViewById(R.id.item_image);
        // The loader decodes the stubbed avatar bytes as animated, so the drawable becomes a
        // GifDrawable once loading ends.
        TestEnv.waitUntil(() -> avatar.getDrawable() instanceof GifDrawable);
        avatar.onVisibilityAggregated(true); // as the view system does once the row is in sight (this window stays hidden here)
        // A GifDrawable runs only while its view counts as visible, so this fails if the animation
        // is not started on visibility.
        assertTrue(((GifDrawable) avatar.getDrawable()).isRunning());
        tap(f.recyclerView, 0, 0);
        JsonObject user = answer(a, "topic\u2014user", R.string.edit_hotuser);
        assertEquals("阿杰", user.get("nickName").getAsString());
        assertTrue(user.get("userId").getAsString().length() > 0);
    }
}
