/*
 * Robolectric tests that drive the main screen's Square tab against the mock backend, covering the
 * advert pop-ups, the tab strip, the recommend feed with its banner and likes, and the follow feed
 * with its hot-user cards, comments, sharing and follow toggles. Each test first seeds data
 * through RequestManager calls made as a chosen user (as, post, followUser), then calls open() to
 * launch MainActivity and keep its controller and SquareFragment in fields. The recommend() and
 * follow() helpers are only valid after open(). Helpers such as row, text and nextStarted then tap
 * views and check the screens that start. tearDown destroys the activity before it stops the
 * server.
 */
package com.pelvabex.cloud.mobile.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.details.BannerDetailActivity;
import com.pelvabex.cloud.mobile.details.DetailsActivity;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;
import com.pelvabex.cloud.mobile.entity.HotUsers;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.login.LoginActivity;
import com.pelvabex.cloud.mobile.square.adapter.HotUsersAdapter;
import com.pelvabex.cloud.mobile.square.fragment.FollowFragment;
import com.pelvabex.cloud.mobile.square.fragment.RecommendFragment;
import com.pelvabex.cloud.mobile.square.fragment.SquareFragment;
import com.pelvabex.cloud.mobile.util.view.popupwindow.PopupWindowAdapter;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.api.request.RequestManager;
import app.ui.BannerDialog;
import app.ui.ClickFilter;
import app.user.TypedItem;
import app.user.UserSession;
import app.web.WebUrls;
import stubserver.MockBackend;

/** Issue 8, C1-C20: the Square tab of the main screen with its recommend and follow feeds. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest {
    /**
     * The Robolectric application whose shadow records started activities, popups and broadcasts,
     * which the assertions read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until open() runs, so tearDown skips the lifecycle calls in tests that never
     * launch the activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set by open(); recommend() and follow() read its child fragments through this field.
     */
    private SquareFragment square;

    @Before
    public void setUp() throws Exception {
        // Both steps run before every test, so each test seeds its own posts and users on a
        // freshly started backend.
        TestEnv.startServer();
        TestEnv.grantPermissions();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is paused, stopped and destroyed before the server stops, so no late
            // answer reaches a destroyed fragment.
            controller.pause().stop().destroy();
        }
        TestEnv.stopServer();
    }

    private SquareFragment open() {
        // setup() runs the activity up to resumed, and idle() then drains the main looper so the
        // fragments and their first requests are in place.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The fragments map is keyed by bottom-navigation id, so the cast holds only while
        // nav_square maps to a SquareFragment.
        square = (SquareFragment) controller.get().fragments.get(R.id.nav_square);
        // Each call takes one recorded start off the queue until it is empty. Without this,
        // nextStarted would first meet the screens the launch opened and fail its class check.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the launch itself opened
        }
        return square;
    }

    private RecommendFragment recommend() {
        // Pager slot 1 holds the recommend feed and slot 0 the follow feed, which matches tab rows
        // 1 and 0 in the tests.
        return (RecommendFragment) square.fragments.get(1);
    }

    private FollowFragment follow() {
        return (FollowFragment) square.fragments.get(0);
    }

    /** Publishes a one-picture post as the logged-in user. */
    static String post(String title) throws Exception {
        return post(title, 1);
    }

    /**
     * Publishes through the live request path, and returns the new post's id as passed back to the
     * callback.
     */
    private static String post(String title, int pictures) throws Exception {
        PublishEntity entity = new PublishEntity();
        entity.title = title;
        entity.content = title;
        entity.contentHtml = title;
        // Repeats one seed photo URL, built from the backend base URL by swapping "/api/" for the
        // files path, and joins the copies with commas. For example, pictures = 7 gives seven
        // copies and six commas, which is the grid that sevenPicturesLeaveEqualGapsInTheBottomRow
        // measures.
        entity.pictureUrlList = String.join(",", Collections.nCopies(pictures, MockBackend.baseUrl().replace("/api/", "/files/seed/photo1.png?width=640&height=480")));
        return TestEnv.<String>call(cb -> RequestManager.getInstance().publishPost(entity, cb));
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) only shows the spinner and never calls the refresh listener, so the
        // private listener is read by reflection. It is then called by hand, which mimics a real
        // pull: spinner on first, then onRefresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The row at this adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // A view holder exists only after layout. The scroll plus 100 ms of looper time lets the
        // list lay the row out; otherwise findViewHolderForAdapterPosition returns null and the
        // chained itemView throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next recorded start off the queue and checks its target class. It returns the
     * "webViewUrl" extra, which can be null for screens that carry none. If nothing was started,
     * next is null and the call throws.
     */
    private String nextStarted(Class<?> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next.getStringExtra("webViewUrl");
    }

    static void as(String phone) throws InterruptedException {
        // Clears both the login user and the cached person info first, so that me() and later
        // requests reflect only the new phone's account.
        UserSession.getInstance().setLoginUser(null);
        UserSession.getInstance().resetPersonInfo();
        TestEnv.login(phone);
    }

    static String me() {
        // Valid only after as() or a login has filled the person info.
        return UserSession.getInstance().getPersonInfo().getUserId();
    }

    static void followUser(String userId) throws InterruptedException {
        TestEnv.<LikeResultInfo>call(cb -> RequestManager.getInstance().followUser(userId, cb));
    }

    @Test
    public void advertsPopUpOneByOneAndATapJumpsAndRecordsTheOpen() throws Exception {
        // Adds a second advert whose jump points at circle c7. Together with what the backend
        // already serves, the dialog must queue exactly two items.
        String second = MockBackend.addAdvert("圈子活动", 2, "c7");
        open();
        TestEnv.waitUntil(() -> square.bannerDialog != null && square.bannerDialog.isShowing());
        TestEnv.quiet();
        BannerDialog dialog = square.bannerDialog;
        assertEquals(2, dialog.items.size());
        // Each pass taps whichever advert is at the head of the queue. The c7 advert opens the
        // circle detail page in DetailsActivity, and any other advert opens its jumpUrl in
        // BannerDetailActivity.
        for (int i = 0; i < 2; i++) {
            BannerItem shown = dialog.items.peek();
            dialog.imageView.performClick();
            if (shown.id.equals(second)) {
                assertTrue(nextStarted(DetailsActivity.class).contains("pages/circle/detail/index?id=c7"));
            } else {
                assertEquals(shown.jumpUrl, nextStarted(BannerDetailActivity.class));
            }
            // Every tap must be recorded on the backend once. The dialog stays up after the first
            // tap (i == 0) and closes after the second, when the queue is empty.
            TestEnv.waitUntil(() -> MockBackend.opens(shown.id) == 1);
            assertEquals(i == 0, dialog.isShowing());
        }
    }

    @Test
    public void tabsSwitchAndReTappingRecommendScrollsToTopAndSearchOpensItsPage() throws Exception {
        TestEnv.login("13900000011");
        // Eight posts give a recommend list of 9 entries, one more than the posts made here; the
        // same surplus appears as 22 for 21 posts in the feed test.
        for (int i = 0; i < 8; i++) {
            post("帖子" + i);
        }
        open();
        RecyclerView tabs = square.getView().findViewById(R.id.tabRecyclerview);
        ViewPager pager = square.getView().findViewById(R.id.viewPager);
        // Tab row 0 is the follow feed and row 1 the recommend feed, and each tap must move the
        // pager and the selected flag together.
        row(tabs, 0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(square.tabItems.get(0).select && !square.tabItems.get(1).select);
        row(tabs, 1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(square.tabItems.get(1).select);
        TestEnv.waitUntil(() -> recommend().adapter.getData().size() == 9);
        // Scrolling to row 9 moves the first visible item off 0. Re-tapping the already selected
        // recommend tab must then bring it back to 0. The index [0] reads the first span of the
        // staggered grid.
        row(recommend().recyclerView, 9);
        assertTrue(recommend().layoutManager.findFirstVisibleItemPositions(null)[0] > 0);
        row(tabs, 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, recommend().layoutManager.findFirstVisibleItemPositions(null)[0]);
        square.getView().findViewById(R.id.searchImageView).performClick();
        assertEquals(WebUrls.searchUrl(), nextStarted(DetailsActivity.class));
    }

    @Test
    public void recommendFeedRefreshesPagesOnAndShowsTheLoginStripWhenLoggedOut() throws Exception {
        TestEnv.login("13900000011");
        // 21 posts overflow one 20-entry page, so the first load shows 20 and scrolling to the end
        // loads the rest, for 22 in all.
        for (int i = 0; i < 21; i++) {
            post("帖子" + i);
        }
        // Logging out before open() makes the feed load anonymously, which is the state in which
        // the login strip must be visible.
        UserSession.getInstance().setLoginUser(null);
        open();
        RecommendFragment recommend = recommend();
        TestEnv.waitUntil(() -> recommend.adapter.getData().size() == 20);
        TestEnv.quiet(); // the banners come in their own answer
        assertEquals(View.VISIBLE, recommend.goToLoginView.getVisibility());
        assertEquals(View.VISIBLE, recommend.banner.getVisibility());
        assertEquals(1, recommend.banner.getRealCount());
        // The test waits with >= and then checks for exactly 22 after quiet(). This way a
        // duplicate page load would show up as extra rows instead of passing unnoticed.
        recommend.recyclerView.smoothScrollToPosition(recommend.adapter.getItemCount() - 1);
        TestEnv.waitUntil(() -> recommend.adapter.getData().size() >= 22);
        TestEnv.quiet();
        assertEquals(22, recommend.adapter.getData().size());
        TestEnv.login("13900000011");
        post("新帖");
        // The count ends at 20 only if the refresh told the adapter about all 20 rows. That
        // happens either through one onChanged, which sets the full size, or through single rows
        // appended at the end.
        int[] told = {0}; // rows the list was told of, each where it was added
        recommend.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = recommend.adapter.getData().size();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                // An insert at header count + size − 1 is a row appended at the very end, which is
                // counted. For example, with one header, when the 20th item arrives at start 20
                // the count is added. An insert anywhere else adds 0 and leaves told short of 20.
                told[0] += start == recommend.adapter.getHeaderLayoutCount() + recommend.adapter.getData().size() - 1 ? count : 0;
            }
        });
        pull(recommend.swipeRefreshLayout);
        // After the refresh the list must drop back to one 20-entry page with the newest post
        // first. The login done above must also hide the login strip.
        TestEnv.waitUntil(() -> recommend.adapter.getData().size() == 20 && "新帖".equals(recommend.adapter.getItem(0).getTitle()));
        assertEquals(20, told[0]);
        assertFalse(recommend.swipeRefreshLayout.isRefreshing());
        assertEquals(View.GONE, recommend.goToLoginView.getVisibility());
    }

    @Test
    public void tappingABannerOpensItsPageOrTheLoginAndRecordsTheOpen() throws Exception {
        open();
        Banner banner = recommend().banner;
        TestEnv.waitUntil(() -> banner.getAdapter() != null && banner.getRealCount() == 1);
        BannerItem item = (BannerItem) banner.getAdapter().getRealData(0);
        // ViewPager2 keeps its pages in an inner RecyclerView as child 0. The banner's current
        // item is an adapter position in that list.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first tap happens while logged out and goes to the login screen instead of the
        // content page.
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        nextStarted(LoginActivity.class); // a content page needs a login
        TestEnv.login("13900000011");
        TestEnv.quiet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pages.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        assertEquals(WebUrls.contentDetailUrl(item.jumpUrl), nextStarted(DetailsActivity.class));
        // Both taps count as opens, including the one that went to login, so the backend must show
        // 2.
        TestEnv.waitUntil(() -> MockBackend.opens(item.id) == 2);
    }

    @Test
    public void recommendCardOpensItsPageAndLikesNeedLoginAndCountFromIsDel() throws Exception {
        as("13900000011");
        String id = post("我的帖子");
        as("13900000012");
        // A like from a second account gives the post a count of 1 before a third account views
        // it.
        TestEnv.<LikeResultInfo>call(cb -> RequestManager.getInstance().likeContent(id, cb));
        UserSession.getInstance().setLoginUser(null);
        open();
        RecommendFragment recommend = recommend();
        // The list holds two entries. Adapter row 1 shows item 0, because one header row sits
        // before the data, and the getItem(0) checks below rely on that offset.
        TestEnv.waitUntil(() -> recommend.adapter.getData().size() == 2);
        // While logged out, a like, a card tap and the login strip must each start LoginActivity
        // and nothing else.
        row(recommend.recyclerView, 1).findViewById(R.id.itemLikeIcon).performClick();
        nextStarted(LoginActivity.class);
        row(recommend.recyclerView, 1).performClick();
        nextStarted(LoginActivity.class);
        recommend.goToLoginView.performClick();
        nextStarted(LoginActivity.class);
        int[] lists = {0};
        // A registered LiveData observer gets the current value at once, which is the first count.
        // The login's reload supplies the second, so waiting for 2 ensures the list shown is the
        // reloaded one.
        recommend.viewModel.recommendList.observeForever(data -> lists[0]++); // once now, once when the login reloads the list
        TestEnv.login("13900000013");
        TestEnv.waitUntil(() -> lists[0] == 2 && recommend.adapter.getData().size() == 2);
        Thread.sleep(ClickFilter.INTERVAL); // the same card again at once is swallowed (PageHelper)
        row(recommend.recyclerView, 1).performClick();
        assertEquals(WebUrls.contentDetailUrl(id), nextStarted(DetailsActivity.class));
        assertEquals("1", text(row(recommend.recyclerView, 1), R.id.itemLikeCount));
        // The count text and the icon both toggle the like. Here 1 becomes 2 for this account's
        // like, and the second tap undoes it back to 1.
        row(recommend.recyclerView, 1).findViewById(R.id.itemLikeCount).performClick();
        TestEnv.waitUntil(() -> "2".equals(text(row(recommend.recyclerView, 1), R.id.itemLikeCount)));
        assertTrue(recommend.adapter.getItem(0).isHasLiked());
        row(recommend.recyclerView, 1).findViewById(R.id.itemLikeIcon).performClick();
        TestEnv.waitUntil(() -> "1".equals(text(row(recommend.recyclerView, 1), R.id.itemLikeCount)));
        assertFalse(recommend.adapter.getItem(0).isHasLiked());
    }

    /** A follows nobody yet; V follows A, who has two posts. */
    private FollowFragment followFeedOfV() throws Exception {
        // A has no follows, so V's feed gets A's two posts newest first and a hot-user card after
        // the second post. That makes 3 entries, the same placement that insertHotUserCards is
        // tested for.
        as("13900000011");
        String a = me();
        post("第一帖");
        post("第二帖");
        as("13900000012");
        followUser(a);
        open();
        FollowFragment follow = follow();
        row(square.getView().findViewById(R.id.tabRecyclerview), 0).performClick();
        TestEnv.waitUntil(() -> follow.followAdapter.getData().size() == 3);
        return follow;
    }

    @Test
    public void followFeedPagesOnPastTheHotUserCardsToItsLastPost() throws Exception {
        as("13900000011");
        String a = me();
        for (int i = 0; i < 21; i++) {
            post("帖子" + i);
        }
        as("13900000012");
        followUser(a);
        open();
        FollowFragment follow = follow();
        row(square.getView().findViewById(R.id.tabRecyclerview), 0).performClick();
        // The first page brings 20 posts plus hot-user cards, so the test waits on more than 20
        // entries instead of an exact count.
        TestEnv.waitUntil(() -> follow.followAdapter.getData().size() > 20); // 20 posts and the cards
        row(follow.followRecyclerView, follow.followAdapter.getItemCount() - 1);
        // Only entries of type 0 are posts. Reaching 21 proves the second page was loaded past the
        // cards.
        TestEnv.waitUntil(() -> follow.followAdapter.getData().stream().filter(entry -> entry.getItemType() == 0).count() == 21);
    }

    @Test
    public void sevenPicturesLeaveEqualGapsInTheBottomRow() throws Exception {
        as("13900000011");
        String a = me();
        post("七张图", 7);
        as("13900000012");
        followUser(a);
        open();
        FollowFragment follow = follow();
        row(square.getView().findViewById(R.id.tabRecyclerview), 0).performClick();
        TestEnv.waitUntil(() -> follow.followAdapter.getData().size() > 0);
        RecyclerView grid = row(follow.followRecyclerView, 0).findViewById(R.id.itemPhoto).findViewById(R.id.recyclerView);
        // Compares the gap between pictures 4 and 5 with the gap between 5 and 6 in the same grid.
        // Any uneven spacing in the last row makes the two differences unequal.
        assertEquals(row(grid, 5).getLeft() - row(grid, 4).getRight(), row(grid, 6).getLeft() - row(grid, 5).getRight());
    }

    @Test
    public void hotUsersWithContentPageOnToTheLast() throws Exception {
        for (int i = 0; i < 22; i++) {
            // The phones run from 13900001000 to 13900001021, one author per post, so each appears
            // as a separate hot user with content.
            as("1390000" + (1000 + i));
            post("帖子" + i);
        }
        UserSession.getInstance().setLoginUser(null);
        open();
        FollowFragment follow = follow();
        row(square.getView().findViewById(R.id.tabRecyclerview), 0).performClick();
        // 22 authors fill a 20-row first page. Scrolling to the end loads the rest, and the final
        // 23 is one more than the authors made here.
        TestEnv.waitUntil(() -> follow.hotUsersWithContentAdapter.getData().size() == 20);
        TestEnv.quiet(); // both first-page loads of the tab have answered
        row(follow.getView().findViewById(R.id.hotUsersList), follow.hotUsersWithContentAdapter.getItemCount() - 1);
        TestEnv.waitUntil(() -> follow.hotUsersWithContentAdapter.getData().size() == 23);
    }

    @SuppressWarnings("unchecked")
    private static TypedItem<FollowContentItem> item(FollowFragment follow, int position) {
        // followAdapter holds typed entries of several kinds, and the cast holds only for
        // positions that carry a FollowContentItem, which includes card rows.
        return (TypedItem<FollowContentItem>) follow.followAdapter.getItem(position);
    }

    @Test
    public void followFeedShowsPostsWithHotUsersAndOpensContentOrAuthorAndLikes() throws Exception {
        FollowFragment follow = followFeedOfV();
        assertEquals(View.VISIBLE, follow.followRefresh.getVisibility());
        // Newest first, so the second post is item 0. Item 2 is the hot-user card of type 1.
        assertEquals("第二帖", item(follow, 0).value.getTitle());
        assertEquals(1, item(follow, 2).getItemType());
        RecyclerView list = follow.followRecyclerView;
        row(list, 0).performClick();
        assertEquals(WebUrls.contentDetailUrl(item(follow, 0).value.getId()), nextStarted(DetailsActivity.class));
        row(list, 1).findViewById(R.id.itemAvator).performClick();
        assertEquals(WebUrls.personHomeUrl(item(follow, 1).value.getUserId()), nextStarted(DetailsActivity.class));
        // The card row itself has no click target, so tapping it must start nothing.
        row(list, 2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        row(list, 1).findViewById(R.id.itemLike).performClick();
        TestEnv.waitUntil(() -> "1".equals(text(row(list, 1), R.id.itemLike)));
        assertTrue(item(follow, 1).value.isHasLiked());
    }

    @Test
    public void firstCommentGoesThroughTheInputThenTheSheetOpens() throws Exception {
        FollowFragment follow = followFeedOfV();
        // On a post with no replies, the comment icon opens the text input instead of the comment
        // sheet.
        row(follow.followRecyclerView, 0).findViewById(R.id.itemComment).performClick();
        idle();
        assertTrue(follow.inputDialog.isAdded());
        follow.inputDialog.inputView.setText("沙发");
        // Sending from the keyboard posts the comment. The sheet then opens, tagged
        // "commentDialog", with that one comment, and the input is removed.
        follow.inputDialog.inputView.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestEnv.waitUntil(() -> follow.getChildFragmentManager().findFragmentByTag("commentDialog") != null);
        CommentDialogFragment sheet = (CommentDialogFragment) follow.getChildFragmentManager().findFragmentByTag("commentDialog");
        TestEnv.waitUntil(() -> sheet.commentAdapter.getData().size() == 1);
        assertEquals("沙发", sheet.commentAdapter.getItem(0).getContent());
        assertFalse(follow.inputDialog.isAdded());
        sheet.dismiss();
        // Only after a refresh does the post carry its new reply. The same icon must then open the
        // sheet directly.
        pull(follow.followRefresh);
        TestEnv.waitUntil(() -> item(follow, 0).value.getLatestReplyList().size() == 1);
        Thread.sleep(ClickFilter.INTERVAL); // the same icon again at once is swallowed
        row(follow.followRecyclerView, 0).findViewById(R.id.itemComment).performClick();
        TestEnv.waitUntil(() -> follow.getChildFragmentManager().findFragmentByTag("commentDialog") != null
                && follow.getChildFragmentManager().findFragmentByTag("commentDialog").isAdded());
    }

    @Test
    public void shareSendsTheMiniProgramCard() throws Exception {
        FollowFragment follow = followFeedOfV();
        row(follow.followRecyclerView, 0).findViewById(R.id.itemShare).performClick();
        // Success is observed only through the toast text that follows a completed share.
        TestEnv.waitUntil(() -> "成功了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The hot-user strip of V's follow feed, and the row of 阿杰 in it. */
    private int jie(RecyclerView strip) {
        // Searches by nickname because the order of suggested users is not fixed. It throws
        // AssertionError instead of returning −1, so the test fails with a clear message.
        HotUsersAdapter users = (HotUsersAdapter) strip.getAdapter();
        for (int i = 0; i < users.getData().size(); i++) {
            if ("阿杰".equals(users.getItem(i).getNickname())) {
                return i;
            }
        }
        throw new AssertionError("阿杰 not suggested");
    }

    @Test
    public void hotUserOpensTheProfileAndFollowStateRefreshesOnReturnAndFollowToggles() throws Exception {
        FollowFragment follow = followFeedOfV();
        RecyclerView strip = row(follow.followRecyclerView, 2).findViewById(R.id.hotUsersRV);
        int jie = jie(strip);
        row(strip, jie).performClick();
        // The profile is opened for a result with request code 20, and the page URL travels in the
        // "webViewUrl" extra.
        ShadowActivity.IntentForResult profile = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(20, profile.requestCode);
        assertEquals(WebUrls.personHomeUrl(((HotUsersAdapter) strip.getAdapter()).getItem(jie).getUserId()),
                profile.intent.getStringExtra("webViewUrl"));
        // Following from outside the strip and then cycling pause and resume must make the strip
        // reload the follow state on return.
        followUser(((HotUsersAdapter) strip.getAdapter()).getItem(jie).getUserId());
        controller.pause().resume();
        TestEnv.waitUntil(() -> "已关注".equals(text(row(strip, jie), R.id.hotUserFollowBtn)));
        row(strip, jie).findViewById(R.id.hotUserFollowBtn).performClick();
        // Unfollowing asks for confirmation in a dialog. Following again goes through without one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        TestEnv.waitUntil(() -> "关注".equals(text(row(strip, jie), R.id.hotUserFollowBtn)));
        row(strip, jie).findViewById(R.id.hotUserFollowBtn).performClick();
        TestEnv.waitUntil(() -> "已关注".equals(text(row(strip, jie), R.id.hotUserFollowBtn)));
    }

    @Test
    public void hidingEverySuggestedUserRemovesTheCard() throws Exception {
        FollowFragment follow = followFeedOfV();
        RecyclerView strip = row(follow.followRecyclerView, 2).findViewById(R.id.hotUsersRV);
        int users = strip.getAdapter().getItemCount();
        // Hiding a user leaves its row in the strip but sets it to GONE, and the card stays (3
        // entries). Only hiding the last user removes the card, leaving the two posts.
        for (int i = 0; i < users; i++) {
            row(strip, i).findViewById(R.id.hotUserDelete).performClick();
            idle();
            if (i < users - 1) {
                assertEquals(View.GONE, row(strip, i).getVisibility());
                assertEquals(3, follow.followAdapter.getData().size());
            }
        }
        assertEquals(2, follow.followAdapter.getData().size());
    }

    private RecyclerView moreMenu(FollowFragment follow) throws InterruptedException {
        // The previous popup is kept so the wait below can tell a newly shown menu from the one
        // already seen.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        Thread.sleep(ClickFilter.INTERVAL); // taps closer together count as one
        row(follow.followRecyclerView, 2).findViewById(R.id.hotUsersMore).performClick();
        TestEnv.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != before && shadowOf(app).getLatestPopupWindow().isShowing());
        // The popup's content view is the menu list itself, whose rows the tests tap.
        return (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void moreMenuChangesInterestAndReducesShowing() throws Exception {
        FollowFragment follow = followFeedOfV();
        // The card's current hot-user list is kept by reference. After the interest change, the
        // card must hold a different list object.
        List<HotUsers> shown = item(follow, 2).value.hotUsers;
        RecyclerView menu = moreMenu(follow);
        assertEquals(2, menu.getAdapter().getItemCount());
        assertEquals("更换兴趣", ((PopupWindowAdapter) menu.getAdapter()).getItem(1));
        row(menu, 1).performClick();
        // Choosing a menu entry must close the popup before the card is reloaded.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        TestEnv.waitUntil(() -> follow.followAdapter.getData().size() == 3 && item(follow, 2).value.hotUsers != shown);
        menu = moreMenu(follow);
        assertEquals("减少此类内容", ((PopupWindowAdapter) menu.getAdapter()).getItem(0));
        row(menu, 0).performClick();
        // quiet() lets the reduce request answer before the refresh. The refreshed feed must then
        // come back without the card, so item 1 is a post again.
        TestEnv.quiet();
        pull(follow.followRefresh);
        TestEnv.waitUntil(() -> follow.followAdapter.getData().size() == 2);
        assertEquals(0, item(follow, 1).getItemType());
    }

    @Test
    public void withNothingFollowedHotUsersWithContentShowAndCanBeOpenedAndFollowed() throws Exception {
        as("13900000011");
        String id = post("我的帖子");
        UserSession.getInstance().setLoginUser(null);
        open();
        FollowFragment follow = follow();
        row(square.getView().findViewById(R.id.tabRecyclerview), 0).performClick();
        // With no follows, the tab shows hot users with content: this author and one other the
        // backend serves. The follow feed stays GONE.
        TestEnv.waitUntil(() -> follow.hotUsersWithContentAdapter.getData().size() == 2);
        TestEnv.quiet(); // the rows may come before the feed's answer that switches to them
        assertEquals(View.VISIBLE, follow.hotUsersRefresh.getVisibility());
        assertEquals(View.GONE, follow.followRefresh.getVisibility());
        RecyclerView list = follow.getView().findViewById(R.id.hotUsersList);
        // The two rows may come in either order, so the author's row is found by the title of its
        // latest post.
        int mine = "我的帖子".equals(follow.hotUsersWithContentAdapter.getItem(0).getLatestContents().get(0).getTitle()) ? 0 : 1;
        follow.goToLoginView.performClick();
        nextStarted(LoginActivity.class);
        // While logged out, the strip and the follow button both lead to the login screen.
        row(list, mine).findViewById(R.id.itemFollowBtn).performClick();
        nextStarted(LoginActivity.class);
        as("13900000012");
        TestEnv.quiet(); // the login reloads this list
        row(list, mine).performClick();
        // A row tap starts the profile for result with code 20. The same start must also appear as
        // a DetailsActivity among the application's started activities.
        assertEquals(20, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
        nextStarted(DetailsActivity.class);
        RecyclerView posts = row(list, mine).findViewById(R.id.itemPhoto);
        Thread.sleep(ClickFilter.INTERVAL); // taps closer together count as one
        row(posts, 0).performClick();
        assertEquals(WebUrls.contentDetailUrl(id), nextStarted(DetailsActivity.class));
        // Following needs no confirmation, but unfollowing goes through the confirm dialog, as in
        // the hot-user strip.
        row(list, mine).findViewById(R.id.itemFollowBtn).performClick();
        TestEnv.waitUntil(() -> "已关注".equals(text(row(list, mine), R.id.itemFollowBtn)));
        row(list, mine).findViewById(R.id.itemFollowBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        TestEnv.waitUntil(() -> "关注".equals(text(row(list, mine), R.id.itemFollowBtn)));
    }

    @Test
    public void hotUserCardsGoAfterTheSecondPostAndASecondCardAfterTheSixthRow() {
        MainViewModel model = new MainViewModel();
        List<HotUsers> users = new ArrayList<>();
        // Twelve hot users are enough for two cards: 10 go in the first card and the remaining 2
        // in the second.
        for (int i = 0; i < 12; i++) {
            users.add(new HotUsers());
        }
        model.hotUsersList.setValue(users);
        // 1 post gives no card. 3 posts give a card after the second post. 6 posts give cards at
        // index 2 and index 6. Tracing 6 posts: two posts, a card, three posts (indices 3–5), a
        // second card, then the sixth post at index 7.
        for (int posts : new int[]{1, 3, 6}) {
            List<TypedItem<FollowContentItem>> feed = new ArrayList<>();
            for (int i = 0; i < posts; i++) {
                feed.add(new TypedItem<>(new FollowContentItem(), 0));
            }
            model.insertHotUserCards(feed);
            assertEquals(posts == 1 ? "[0]" : posts == 3 ? "[0, 0, 1, 0]" : "[0, 0, 1, 0, 0, 0, 1, 0]",
                    feed.stream().map(TypedItem::getItemType).collect(Collectors.toList()).toString());
            if (posts == 6) {
                assertEquals(10, feed.get(2).value.hotUsers.size());
                assertEquals(2, feed.get(6).value.hotUsers.size());
            }
        }
    }
}
