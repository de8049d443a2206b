/*
 * Robolectric tests of the Message tab on the main screen against the stub backend. setUp switches
 * to each of two accounts to record their ids. Then, as the second account, it publishes a post
 * with a small PNG and unfollows and re-follows the first account, so the first account gets one
 * new-follower message, and it ends logged in as the first account. messages() builds
 * MainActivity, taps the tab and waits for the server's counts. navRow and cardOf idle the looper
 * before reading list rows. tearDown destroys any built activity, stops the server and disconnects
 * IM, because RongIM is a shared singleton.
 */
package com.pelvabex.cloud.mobile.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.details.DetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.MessageTopNavi;
import com.pelvabex.cloud.mobile.entity.PersonInfo;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.widget.BadgeRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.ui.ClickFilter;
import app.ui.ConfirmDialog;
import app.user.UserSession;
import app.web.WebUrls;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.refresh.SmartRefreshLayout;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import stubserver.MockBackend;

/** Issue 11, L1-L5: the Message tab of 小林 after 阿杰 posted and followed him again (a new-follower message). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by messages() or l3_noTokenNoConnection so that tearDown can destroy the activity; it
     * stays null when a test builds no screen.
     */
    private ActivityController<MainActivity> controller;
    private String linId, jieId;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.grantPermissions();
        TestEnv.switchUser("13800000001");
        linId = UserSession.getInstance().getPersonInfo().getUserId();
        TestEnv.switchUser("13800000002");
        jieId = UserSession.getInstance().getPersonInfo().getUserId();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes an 8x6 bitmap to PNG in memory; putFile stores it and returns the URL that the
        // post refers to.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PublishEntity e = new PublishEntity();
        e.content = e.contentHtml = "今天的晚饭";
        // pictureUrlList is a JSON array string that holds the single URL returned by putFile.
        e.pictureUrlList = "[\"" + MockBackend.putFile("m/p.png", png.toByteArray()) + "\"]";
        TestEnv.call((ResultCallback<String> cb) -> RequestManager.getInstance().publishPost(e, cb));
        TestEnv.call((ResultCallback<LikeResultInfo> cb) -> RequestManager.getInstance().followUser(linId, cb)); // unfollow
        // Because followUser toggles, the two calls leave the follow in place and make the server
        // record a fresh follow.
        TestEnv.call((ResultCallback<LikeResultInfo> cb) -> RequestManager.getInstance().followUser(linId, cb)); // follow again: 小林 gets a message
        // Every test runs as the first account, the one that receives the message.
        TestEnv.switchUser("13800000001");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        TestEnv.stopServer();
        RongIM.getInstance().disconnect();
    }

    /** The main screen with the Message tab tapped and the server's counts shown. */
    private MessageFragment messages() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.nav_msg).performClick();
        MessageFragment f = (MessageFragment) controller.get().fragments.get(R.id.nav_msg);
        // A count of 1 in the first category means the server's counts have reached the adapter.
        TestEnv.waitUntil(() -> f.adapter.getData().get(0).getValue().getCount() == 1);
        TestEnv.quiet(); // the tab's own show loads the counts, the IM token and the hot users again
        return f;
    }

    private View navRow(MessageFragment f, int position) {
        // Idling lets the RecyclerView bind the latest data; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the following line would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = f.getView().findViewById(R.id.recyclerTopNav);
        // Row views are fetched again on each call because rebinding can replace them.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean redDot() {
        // Reads the badge's showSmallDot field directly instead of inspecting the drawing.
        return ((BadgeRadioButton) controller.get().findViewById(R.id.nav_msg)).showSmallDot;
    }

    private String nextDetails() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails unless the started screen is DetailsActivity; the URL extra identifies which page
        // it opens.
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("webViewUrl");
    }

    @Test
    public void l1_categoriesShowTheirUnreadCountsAndTheTabADot() throws Exception {
        MessageFragment f = messages();
        assertEquals(View.VISIBLE, navRow(f, 0).findViewById(R.id.item_badge).getVisibility());
        // The follower category shows the single message that setUp produced.
        assertEquals("1", ((android.widget.TextView) navRow(f, 0).findViewById(R.id.item_badge)).getText().toString());
        assertEquals(app.getString(R.string.msg_like), ((android.widget.TextView) navRow(f, 2).findViewById(R.id.item_title)).getText().toString());
        // The like category has no unread items, so its badge is hidden but keeps its space.
        assertEquals(View.INVISIBLE, navRow(f, 2).findViewById(R.id.item_badge).getVisibility());
        // Row 4, the notice row, uses the conversation layout and shows its unread count there.
        assertEquals(View.VISIBLE, navRow(f, 4).findViewById(R.id.rc_conversation_unread_count).getVisibility());
        assertTrue(redDot());
    }

    /** The system notice row shows the hours and minutes of its last message, also of a time the server gives without a date. */
    @Test
    public void l1_theNoticeRowShowsTheTimeOfItsLastMessage() throws Exception {
        MessageFragment f = messages();
        // Replaces the counts with a single notice item whose createTime has no date; the row
        // still sits at position 4 and shows 12:30, with the seconds dropped.
        f.messageViewModel.topNavis.setValue(new Gson().fromJson("[{\"type\":4,\"count\":1,\"messageBusinessListRespDTO\":"
                + "{\"messageContext\":\"系统维护\",\"createTime\":\"12:30:45\"}}]", new TypeToken<ArrayList<MessageTopNavi>>() {}.getType()));
        assertEquals("12:30", ((android.widget.TextView) navRow(f, 4).findViewById(R.id.rc_conversation_date)).getText().toString());
    }

    /** L2 and the rule: opening a category clears its count; the dot stays while any count is left. */
    @Test
    public void l2_openingCategoriesClearsTheirCountsAndThenTheDot() throws Exception {
        MessageFragment f = messages();
        // Row 0 opens the message list of type 3.
        navRow(f, 0).performClick();
        assertEquals(WebUrls.messageListUrl(3), nextDetails());
        assertEquals(View.INVISIBLE, navRow(f, 0).findViewById(R.id.item_badge).getVisibility());
        // The dot remains because the notice row still has a count.
        assertTrue(redDot());
        Thread.sleep(ClickFilter.INTERVAL); // a second tap, not a double tap
        navRow(f, 4).performClick();
        assertEquals(WebUrls.messageListUrl(4), nextDetails());
        // Once both categories are opened, no count is left and the dot clears.
        assertFalse(redDot());
    }

    /** L3: IM connects with the token the server gave 小林, follows profile changes, and disconnects on logout. */
    @Test
    public void l3_imConnectsWithTheServersTokenFollowsTheProfileAndDisconnectsOnLogout() throws Exception {
        messages();
        TestEnv.waitUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        String token = MockBackend.imToken("13800000001");
        assertEquals("小林", RongIM.getInstance().getUserInfo(token).getName());
        // The IM user info for this id follows the new nickname at once, with no wait.
        UserSession.getInstance().setPersonInfo(new Gson().fromJson("{\"userId\":\"" + linId + "\",\"nickname\":\"林林\"}", PersonInfo.class));
        assertEquals("林林", RongIM.getInstance().getUserInfo(linId).getName());
        // A null login user counts as a logout, and IM is disconnected before the call returns.
        UserSession.getInstance().setLoginUser(null);
        assertEquals(ConnectionStatus.UNCONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    /** The rule: without a token (the server is gone) IM is not connected. */
    @Test
    public void l3_noTokenNoConnection() throws Exception {
        // The backend stops before the screen is built, so the IM token request cannot succeed.
        MockBackend.stop();
        TestEnv.waitUntil(() -> true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.nav_msg).performClick();
        // Three seconds of looper time give any delayed or retried connection attempt a chance to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        TestEnv.quiet();
        assertEquals(ConnectionStatus.UNCONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void l4_theEmptyConversationListShowsTheHotUsersWithoutPullToRefresh() throws Exception {
        MessageFragment f = messages();
        IMListFragment im = f.imListFragment;
        // The only hot user is the second account, which the first account does not follow.
        TestEnv.waitUntil(() -> im.hotUsersAdapter.getItemCount() == 1);
        // The fragment's root view is the refresh layout, and its first child is the list.
        SmartRefreshLayout refresh = (SmartRefreshLayout) im.getView();
        RecyclerView list = (RecyclerView) refresh.getChildAt(0);
        // With no conversations, the list's adapter holds one item, the hot-users card.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(im.emptyView.isShown());
        // Pull to refresh is switched off while the list is empty.
        assertFalse(refresh.isEnableRefresh());
        assertFalse(im.hasUnreadMessages());
    }

    @Test
    public void l5_hotUserCardFollowsUnfollowsAfterConfirmingAndOpensTheUser() throws Exception {
        IMListFragment im = messages().imListFragment;
        TestEnv.waitUntil(() -> im.hotUsersAdapter.getItemCount() == 1);
        assertEquals(jieId, im.hotUsersAdapter.getItem(0).getUserId());
        View card = cardOf(im);
        assertFalse(card.findViewById(R.id.card_like).isSelected());
        // Following takes effect after one tap with no dialog; the selected state arrives after
        // the server replies.
        card.findViewById(R.id.card_like).performClick();
        TestEnv.waitUntil(() -> cardOf(im).findViewById(R.id.card_like).isSelected());
        cardOf(im).findViewById(R.id.card_like).performClick();
        // Unfollowing asks first, and the sure button confirms it.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sure).performClick();
        TestEnv.waitUntil(() -> !cardOf(im).findViewById(R.id.card_like).isSelected());
        // The adapter's item is updated as well as the view.
        assertFalse(im.hotUsersAdapter.getItem(0).isHasFollowed());
        cardOf(im).findViewById(R.id.card_headers).performClick();
        assertEquals(WebUrls.personHomeUrl(jieId), nextDetails());
        // Tapping the avatar starts only the details page, nothing more.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static View cardOf(IMListFragment im) {
        // Idles and fetches row 0 again on each call, because each follow change rebinds the card
        // and an earlier view may be stale.
        shadowOf(Looper.getMainLooper()).idle();
        return im.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }
}
