/*
 * Robolectric tests of the Circle tab, run on a tall screen so several feed rows are laid out at
 * once. setUp, as the first user, makes three posts in that user's first circle from files put on
 * MockBackend: one post with two pictures, and two videos with pic1 as their cover. It then
 * switches to the second user, who views the feed. circle() opens the tab and waits until the feed
 * holds a given number of items; the tests then tap rows, check the screens started through
 * nextDetails, or drive playback of the video rows. tearDown runs the activity down, releases
 * videos and stops the server. With only the setUp posts the feed holds four items, one more than
 * the posts made here.
 */
package com.pelvabex.cloud.mobile.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.ImagePhotoActivity;
import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.details.DetailsActivity;
import com.pelvabex.cloud.mobile.entity.CircleData;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.PublishEntity;
import com.pelvabex.cloud.mobile.util.media.MediaListVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.function.Consumer;

import app.api.request.RequestManager;
import app.api.request.ResultCallback;
import app.ui.ClickFilter;
import app.web.WebUrls;
import cn.jzvd.Jzvd;
import stubserver.MockBackend;

/** Issue 9, E1-E5 and C15: the Circle tab of 阿杰, who follows 小林 and so is in 小林's circle, where 小林 posted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CircleJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    /**
     * Set in setUp: circleId is the first circle in the first user's list, and pic1 and pic2 are
     * the addresses MockBackend returns for the two pictures.
     */
    private String circleId, pic1, pic2;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.grantPermissions();
        TestEnv.switchUser("13800000001");
        // sync hands back the CircleData answer; get(0) requires the first user to have at least
        // one circle.
        circleId = sync((ResultCallback<CircleData> cb) -> RequestManager.getInstance().getCircleData(cb)).getMyCircleList().get(0).getId();
        pic1 = MockBackend.putFile("c/p1.png", png());
        pic2 = MockBackend.putFile("c/p2.png", png());
        post("图片动态", "[\"" + pic1 + "\",\"" + pic2 + "\"]", null);
        // The two video files hold the same few fixed bytes; the posts differ only in text and
        // path.
        post("视频一", null, MockBackend.putFile("c/v1.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        post("视频二", null, MockBackend.putFile("c/v2.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        // The rest of each test acts as the second user, who views the first user's posts.
        TestEnv.switchUser("13800000002");
    }

    @After
    public void tearDown() {
        // controller is null when a test fails before circle(); otherwise the activity is run down
        // before the videos and the server go.
        if (controller != null) controller.pause().stop().destroy();
        // Releasing every video here matters because c15 begins by asserting that none is current.
        Jzvd.releaseAllVideos();
        TestEnv.stopServer();
    }

    @SuppressWarnings("unchecked")
    private static <T> T sync(Consumer<ResultCallback<T>> request) throws InterruptedException {
        Object[] out = new Object[1];
        request.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T response) {
                out[0] = response;
            }

            @Override
            public void onFailure(Failure failure) {
                out[0] = failure;
            }
        });
        TestEnv.waitUntil(() -> out[0] != null);
        return (T) out[0];
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 6 bitmap compressed losslessly gives real PNG bytes for the uploads.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** 小林 posts in his circle: pictures (a JSON list) or a video with a cover. */
    private void post(String text, String pictures, String video) throws InterruptedException {
        PublishEntity e = new PublishEntity();
        // The plain text and the HTML text get the same string.
        e.content = e.contentHtml = text;
        e.circleId = circleId;
        e.pictureUrlList = pictures;
        e.videoHdUrl = e.videoSdUrl = video;
        // Video posts use the first picture as their cover; picture posts have none.
        e.videoCoverUrl = video == null ? null : pic1;
        String id = sync((ResultCallback<String> cb) -> {
            // Pictures go through publishPost and videos through publishVideo; both answer with
            // the new post's id.
            if (video == null) RequestManager.getInstance().publishPost(e, cb);
            else RequestManager.getInstance().publishVideo(e, cb);
        });
        // The id also serves as the assertion message.
        assertTrue(id, id instanceof String);
    }

    /** The main screen, Circle tab tapped, with the feed loaded. */
    private CircleFragment circle(int posts) throws InterruptedException {
        // setup() runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.nav_circle).performClick();
        // The fragment is looked up by its tab's id in the activity's fragments map.
        CircleFragment f = (CircleFragment) controller.get().fragments.get(R.id.nav_circle);
        // The hot-circle list must also have its one entry, since the tests read both lists.
        TestEnv.waitUntil(() -> f.dynamicAdapter != null && f.dynamicAdapter.getData().size() == posts && f.hotCircleAdapter.getItemCount() == 1);
        TestEnv.quiet(); // the banners of both tabs come in their own answers
        return f;
    }

    private View row(RecyclerView list, int position) {
        // Pending layout runs first; the position must be laid out, or
        // findViewHolderForAdapterPosition gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String nextDetails() {
        // Consumes the next started intent, so each tap's screen is checked once.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("webViewUrl");
    }

    @Test
    public void e1_homeShowsBannerMyAndHotCirclesAndTheFeedThenRefreshesAndLoadsMore() throws Exception {
        // 17 more posts make 20 posts and 21 feed items; the first page shows 20 of them, newest
        // first, which puts the last of these on top.
        for (int i = 0; i < 17; i++) post("更多" + i, "[\"" + pic2 + "\"]", null);
        CircleFragment f = circle(20);
        assertEquals(View.VISIBLE, f.banner.getVisibility());
        assertEquals(1, f.banner.getRealCount());
        assertEquals(View.VISIBLE, f.mineCircleContainer.getVisibility());
        assertEquals("小林的摄影圈", f.mineCircleAdapter.getItem(0).getName());
        assertEquals(app.getString(R.string.circle_mine_dynamic), f.dynamicTitle.getText().toString());
        assertEquals("更多16", f.dynamicAdapter.getItem(0).getContent());
        // Scrolling to the last row asks for the next page, which brings the 21st item.
        f.recyclerView.scrollToPosition(f.dynamicAdapter.getItemCount() - 1);
        TestEnv.waitUntil(() -> f.dynamicAdapter.getData().size() == 21);
        post("刷新后", "[\"" + pic1 + "\"]", null);
        // SwipeRefreshLayout keeps its refresh listener private, so it is called directly rather
        // than through a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.swipeRefreshLayout)).onRefresh();
        // After one more post, the refresh loads the first page again: 20 items, with the newest
        // post first.
        TestEnv.waitUntil(() -> f.dynamicAdapter.getData().size() == 20 && !f.swipeRefreshLayout.isRefreshing());
        assertEquals("刷新后", f.dynamicAdapter.getItem(0).getContent());
    }

    @Test
    public void e2_openingACircleTileClearsItsBadgeAndOpensTheCircle() throws Exception {
        CircleFragment f = circle(4);
        RecyclerView mine = f.headerView.findViewById(R.id.mineCircleList);
        TextView badge = row(mine, 0).findViewById(R.id.circleDynamicUnreadNum);
        // The badge shows the circle's four unread posts.
        assertEquals("4", badge.getText().toString());
        row(mine, 0).performClick();
        assertEquals(WebUrls.circleDetailUrl(circleId), nextDetails());
        // The tile is looked up again after the click, so the check sees the rebound row.
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.circleDynamicUnreadNum).getVisibility());
        // ClickFilter.INTERVAL of real time must pass, or the next tap counts as a repeat and
        // starts nothing.
        Thread.sleep(ClickFilter.INTERVAL); // a second tap, not a double tap
        // Position 1 is a feed row after the header, and it opens the same circle.
        row(f.recyclerView, 1).performClick();
        assertEquals(WebUrls.circleDetailUrl(circleId), nextDetails());
    }

    @Test
    public void e3_checkAllOpensMyAndHotCircleLists() throws Exception {
        CircleFragment f = circle(4);
        f.headerView.findViewById(R.id.mineCircleCheckAll).performClick();
        assertEquals(WebUrls.myCircleListUrl(), nextDetails());
        f.headerView.findViewById(R.id.hotCircleCheckAll).performClick();
        assertEquals(WebUrls.hotListUrl(), nextDetails());
    }

    /** The rule: the Circle tab keeps the type-3 banner although the Square tab loaded type 2 in the same view model. */
    @Test
    public void e4_theCircleBannerOpensItsCircle() throws Exception {
        CircleFragment f = circle(4);
        // bannerTypeTwoList holds what the Square tab loaded, while the Circle tab's own adapter
        // must still show its own banner.
        assertEquals("广场活动", f.viewModel.bannerTypeTwoList.getValue().get(0).advertiseName);
        assertEquals("圈子推荐", f.bannerAdapter.getData(0).advertiseName);
        // ViewPager2 keeps its pages in a RecyclerView that is its first child.
        RecyclerView pages = (RecyclerView) f.banner.getViewPager2().getChildAt(0);
        row(pages, f.banner.getCurrentItem()).performClick();
        assertEquals(WebUrls.circleDetailUrl(circleId), nextDetails());
    }

    @Test
    public void e5_aTappedPictureOpensTheViewerAtIt() throws Exception {
        CircleFragment f = circle(4);
        // Row 3 is the picture post, and its grid holds the two pictures.
        f.recyclerView.scrollToPosition(3);
        RecyclerView grid = row(f.recyclerView, 3).findViewById(R.id.recyclerView);
        // Tapping the second picture must open the viewer at index 1 of 2.
        row(grid, 1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePhotoActivity.class.getName(), next.getComponent().getClassName());
        ImagePhotoActivity viewer = Robolectric.buildActivity(ImagePhotoActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewer.photoRecycler.getAdapter().getItemCount());
        // The first visible page shows which picture the viewer opened at.
        assertEquals(1, ((LinearLayoutManager) viewer.photoRecycler.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** C16: scrolled fast, the picture post's row shows a video post and is back before that video's cover came. */
    @Test
    public void c16_aRowReusedBeforeAVideoCoverCameKeepsItsOwnPost() throws Exception {
        CircleFragment f = circle(4);
        f.recyclerView.scrollToPosition(3);
        BaseViewHolder row = (BaseViewHolder) f.recyclerView.getChildViewHolder(row(f.recyclerView, 3));
        // The width before any rebinding, which the picture row must keep.
        int width = row.getView(R.id.videoView).getLayoutParams().width;
        // Binding the row to the video post at position 2 and straight back to its own post starts
        // a cover load for a binding the row no longer shows.
        f.dynamicAdapter.onBindViewHolder(row, 2);
        f.dynamicAdapter.onBindViewHolder(row, 3);
        // a row bound to the video post after it: its cover comes after the reused row's
        BaseViewHolder later = f.dynamicAdapter.createViewHolder(f.recyclerView, f.dynamicAdapter.getItemViewType(2));
        f.dynamicAdapter.onBindViewHolder(later, 2);
        TestEnv.waitUntil(() -> later.getView(R.id.videoView).getLayoutParams().width != width);
        // The reused row still has its own width, so the late cover did not resize it.
        assertEquals(width, row.getView(R.id.videoView).getLayoutParams().width);
    }

    /** C15 and the rule: once scrolling stops the first fully shown video row plays; a tapped poster plays its row;
     *  pausing the screen or scrolling the row away releases it. */
    @Test
    public void c15_feedVideosPlayAndAreReleased() throws Exception {
        // Four newer picture posts make 8 feed items and push the two video posts down to rows 5
        // and 6.
        for (int i = 0; i < 4; i++) post("新" + i, "[\"" + pic2 + "\"]", null);
        CircleFragment f = circle(8);
        assertNull(Jzvd.CURRENT_JZVD);
        f.recyclerView.smoothScrollToPosition(6);
        // Playback starts only once the smooth scroll has stopped, so the wait runs the looper
        // until then.
        TestEnv.waitUntil(() -> Jzvd.CURRENT_JZVD != null);
        MediaListVideoView first = row(f.recyclerView, 5).findViewById(R.id.videoView);
        MediaListVideoView second = row(f.recyclerView, 6).findViewById(R.id.videoView);
        assertSame(first, Jzvd.CURRENT_JZVD);
        // The first video row is preparing, while the second is left in its normal state.
        assertEquals(Jzvd.STATE_PREPARING, first.state);
        assertEquals(Jzvd.STATE_NORMAL, second.state);
        // Pausing the screen releases the current video; resuming plays the first fully shown row
        // again.
        controller.pause();
        assertNull(Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_NORMAL, first.state);
        controller.resume();
        assertSame(first, Jzvd.CURRENT_JZVD);
        // A tap on the second row's poster moves playback there and resets the first row.
        second.posterImage.performClick();
        assertSame(second, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_NORMAL, first.state);
        f.recyclerView.smoothScrollToPosition(0);
        // Scrolling the playing row out of view releases it.
        TestEnv.waitUntil(() -> Jzvd.CURRENT_JZVD == null);
    }
}
