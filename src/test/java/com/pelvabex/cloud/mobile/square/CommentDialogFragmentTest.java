/*
 * Exercises the comment sheet that opens from a post in the follow feed, in MainActivity under
 * Robolectric with the stub server. Each test first writes comments and replies through
 * RequestManager, using the helpers shared from SquareJobsTest, on the post created in setUp.
 * openSheet then follows the author, starts MainActivity, switches the square page to the follow
 * tab and taps the post's comment button. After that, tests drive the sheet through its views:
 * send types into the input dialog, and longPress holds a row long enough to open the action
 * sheet. The activity controller is kept in a field so tearDown can destroy the activity before
 * the server stops.
 */
package com.pelvabex.cloud.mobile.square;

import static com.pelvabex.cloud.mobile.square.SquareJobsTest.as;
import static com.pelvabex.cloud.mobile.square.SquareJobsTest.idle;
import static com.pelvabex.cloud.mobile.square.SquareJobsTest.me;
import static com.pelvabex.cloud.mobile.square.SquareJobsTest.row;
import static com.pelvabex.cloud.mobile.square.SquareJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvabex.cloud.mobile.MainActivity;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.TestEnv;
import com.pelvabex.cloud.mobile.entity.CommentItem;
import com.pelvabex.cloud.mobile.entity.LikeResultInfo;
import com.pelvabex.cloud.mobile.entity.ReplyItem;
import com.pelvabex.cloud.mobile.square.fragment.FollowFragment;
import com.pelvabex.cloud.mobile.square.fragment.SquareFragment;
import com.pelvabex.cloud.mobile.util.view.InputDialogFragment;
import com.pelvabex.cloud.mobile.util.view.ReplyCommentDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.api.request.RequestManager;

/** Issue 8, D1-D5: the comment sheet opened from a post of the follow feed. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogFragmentTest {
    /**
     * Used for string resources such as the reply prefix in the input hint.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until openSheet runs, which tearDown checks before destroying.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Id of the post that every comment and reply in these tests is written to.
     */
    private String post;
    /**
     * Id of the account that wrote the post; the viewer follows it so the post shows in the follow
     * feed.
     */
    private String author;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.grantPermissions();
        as("13900000011");
        author = me();
        // The id returned here is the one comment and reply write to.
        post = SquareJobsTest.post("有评论的帖子");
    }

    @After
    public void tearDown() {
        // A test that fails before openSheet leaves no activity to tear down.
        if (controller != null) {
            // The activity is paused, stopped and destroyed while the server is still up.
            controller.pause().stop().destroy();
        }
        TestEnv.stopServer();
    }

    private String comment(String text) throws InterruptedException {
        // Posts as whichever account is current and returns the new comment's id, which reply and
        // the tests use.
        return TestEnv.<CommentItem>call(cb -> RequestManager.getInstance().postComment(post, text, cb)).getId();
    }

    private void reply(String commentId, String text) throws InterruptedException {
        TestEnv.<ReplyItem>call(cb -> RequestManager.getInstance().postReply(post, commentId, text, "", cb));
    }

    /** V (13900000012) follows the author and opens the comment sheet of the post from the follow feed. */
    private CommentDialogFragment openSheet() throws Exception {
        as("13900000012");
        SquareJobsTest.followUser(author);
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // fragments is keyed by bottom navigation id, and the square page keeps its tabs in a list
        // with the follow feed first.
        SquareFragment square = (SquareFragment) controller.get().fragments.get(R.id.nav_square);
        FollowFragment follow = (FollowFragment) square.fragments.get(0);
        // Tapping the first tab row shows the follow feed, which then loads from the server.
        row(square.getView().findViewById(R.id.tabRecyclerview), 0).performClick();
        TestEnv.waitUntil(() -> follow.followAdapter.getData().size() > 0);
        row(follow.followRecyclerView, 0).findViewById(R.id.itemComment).performClick();
        idle();
        // The sheet is added to the follow fragment's child manager under the tag "commentDialog",
        // so the activity's own manager does not hold it.
        CommentDialogFragment sheet = (CommentDialogFragment) follow.getChildFragmentManager().findFragmentByTag("commentDialog");
        TestEnv.waitUntil(() -> sheet.commentAdapter.getData().size() > 0);
        return sheet;
    }

    private static void send(InputDialogFragment input, String text) {
        input.inputView.setText(text);
        // Simulates the keyboard's send key, the only way these tests submit text.
        input.inputView.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static RecyclerView replies(CommentDialogFragment sheet, int comment) {
        // Each comment row holds its own nested list of replies.
        return row(sheet.commentList, comment).findViewById(R.id.replyList);
    }

    @Test
    public void commentsComePageByPageUntilTheEnd() throws Exception {
        for (int i = 0; i < 25; i++) {
            comment("评论" + i);
        }
        CommentDialogFragment sheet = openSheet();
        // The title shows the server total, 25, even though only the first page of 20 is loaded.
        assertEquals("共25条评论", sheet.titleView.getText().toString());
        assertEquals(20, sheet.commentAdapter.getData().size());
        // Bringing the last row, the load-more footer, into layout triggers the next page request.
        row(sheet.commentList, sheet.commentAdapter.getItemCount() - 1);
        TestEnv.waitUntil(() -> sheet.commentAdapter.getData().size() == 25);
        // Once the second page brings the list to 20 + 5 = 25, the footer changes to the end text.
        TestEnv.waitUntil(() -> "没有更多了".equals(((TextView) row(sheet.commentList, sheet.commentAdapter.getItemCount() - 1)).getText().toString()));
        TestEnv.quiet();
        // After the two loads the page counter stands at 3.
        assertEquals(3, sheet.viewModel.commentPage);
    }

    @Test
    public void postingACommentPutsItFirst() throws Exception {
        comment("旧评论");
        CommentDialogFragment sheet = openSheet();
        sheet.getView().findViewById(R.id.inputComment).performClick();
        idle();
        send(sheet.inputDialog, "新评论");
        TestEnv.waitUntil(() -> sheet.commentAdapter.getData().size() == 2);
        // A new comment goes to the top of the list instead of to the end.
        assertEquals("新评论", sheet.commentAdapter.getItem(0).getContent());
        // Sending also removes the input dialog from its fragment manager.
        assertFalse(sheet.inputDialog.isAdded());
    }

    @Test
    public void replyingToACommentOrToAReplyShowsUnderTheComment() throws Exception {
        as("13900000013");
        String other = me();
        // The comment and its first reply are written by a third account whose id is kept in
        // other, so the reply-to-reply target can be checked.
        reply(comment("楼主好"), "第一条回复");
        CommentDialogFragment sheet = openSheet();
        // Tapping a comment row opens the input dialog addressed to that comment's writer.
        row(sheet.commentList, 0).performClick();
        idle();
        assertEquals(app.getString(R.string.reply) + sheet.commentAdapter.getItem(0).getSocialPerson().getNickname() + "：",
                sheet.inputDialog.inputView.getHint().toString());
        send(sheet.inputDialog, "回复评论");
        // Two replies: the seeded one plus the one just sent.
        TestEnv.waitUntil(() -> sheet.commentAdapter.getItem(0).getLatestReplyList().size() == 2);
        // Tapping a reply row addresses the next reply to that reply's writer, who is other here.
        row(replies(sheet, 0), 0).performClick();
        idle();
        send(sheet.inputDialog, "回复回复");
        TestEnv.waitUntil(() -> sheet.commentAdapter.getItem(0).getLatestReplyList().size() == 3);
        ReplyItem last = sheet.commentAdapter.getItem(0).getLatestReplyList().get(2);
        assertEquals("回复回复", last.getContent());
        assertEquals(other, last.getReplyToUserId());
    }

    @Test
    public void repliesExpandAndCollapse() throws Exception {
        // Three comments with 4, 3 and 5 replies; newest first, they show as rows 0 (5 replies), 1
        // (3) and 2 (4).
        String four = comment("四条回复");
        for (int i = 0; i < 4; i++) {
            reply(four, "回复" + i);
        }
        String few = comment("三条回复");
        for (int i = 0; i < 3; i++) {
            reply(few, "回复" + i);
        }
        String id = comment("热门评论");
        for (int i = 0; i < 5; i++) {
            reply(id, "回复" + i);
        }
        CommentDialogFragment sheet = openSheet();
        TextView footer = row(sheet.commentList, 0).findViewById(R.id.replyTotal);
        // Three replies show before expanding, so row 0 with 5 offers the remaining 5 − 3 = 2.
        assertEquals("展开2条回复", footer.getText().toString());
        footer.performClick();
        TestEnv.waitUntil(() -> sheet.commentAdapter.getItem(0).getLatestReplyList().size() == 5);
        // another comment expanded while the first stays open starts at its own first page
        row(sheet.commentList, 2).findViewById(R.id.replyTotal).performClick();
        TestEnv.waitUntil(() -> sheet.commentAdapter.getItem(2).getLatestReplyList().size() == 4);
        footer = row(sheet.commentList, 0).findViewById(R.id.replyTotal);
        assertEquals("收起", footer.getText().toString());
        footer.performClick();
        idle();
        // Collapsing goes back to the first three replies and the same "expand 2" text.
        assertEquals(3, sheet.commentAdapter.getItem(0).getLatestReplyList().size());
        assertEquals("展开2条回复", text(row(sheet.commentList, 0), R.id.replyTotal));
        // Row 1 has exactly three replies, so it shows them all and gets no expand footer.
        assertEquals(0, ((BaseQuickAdapter<?, ?>) replies(sheet, 1).getAdapter()).getFooterLayoutCount());
        assertEquals(3, replies(sheet, 1).getAdapter().getItemCount());
    }

    /** A finger held on the row past the long-press time, then lifted: the action sheet opens, and no click. */
    private ReplyCommentDialogFragment longPress(CommentDialogFragment sheet, View row) {
        // Both events share one down time, so the view reads them as one gesture lasting the
        // looper time advanced in between.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // One second of looper time passes the platform long-press timeout, so the long-press
        // callback runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // The input dialog stays null, proving the lift was not also taken as a click.
        assertNull(sheet.inputDialog);
        // The action sheet is added to the comment sheet's child manager under the tag
        // "replyDialog".
        return (ReplyCommentDialogFragment) sheet.getChildFragmentManager().findFragmentByTag("replyDialog");
    }

    private static void confirm() {
        // Presses the confirm button of the newest dialog, the confirmation shown after a delete
        // tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    @Test
    public void onlyTheAuthorMayDeleteAndOnlyAfterConfirming() throws Exception {
        // The post's author writes one comment; then the viewer replies to it and writes a comment
        // of their own, which becomes row 0.
        String others = comment("作者的评论");
        as("13900000012");
        reply(others, "我的回复");
        comment("我的评论");
        CommentDialogFragment sheet = openSheet();
        assertEquals(2, sheet.commentAdapter.getData().size());
        ReplyCommentDialogFragment actions = longPress(sheet, row(sheet.commentList, 1));
        // Row 1 is the author's comment, so the viewer's action sheet hides delete.
        assertEquals(View.GONE, actions.getView().findViewById(R.id.deleteComment).getVisibility());
        actions.getView().findViewById(R.id.cancel).performClick();
        // The viewer's own reply under row 1 can be deleted, and removing it also resets that
        // comment's reply count to 0.
        actions = longPress(sheet, row(replies(sheet, 1), 0));
        actions.getView().findViewById(R.id.deleteComment).performClick();
        confirm();
        TestEnv.waitUntil(() -> sheet.commentAdapter.getItem(1).getLatestReplyList().isEmpty());
        assertEquals(0, sheet.commentAdapter.getItem(1).getReplyCount());
        actions = longPress(sheet, row(sheet.commentList, 0));
        assertEquals(View.VISIBLE, actions.getView().findViewById(R.id.deleteComment).getVisibility());
        actions.getView().findViewById(R.id.deleteComment).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The delete tap only shows the confirmation dialog; nothing is removed before confirm.
        assertEquals(2, sheet.commentAdapter.getData().size());
        confirm();
        TestEnv.waitUntil(() -> sheet.commentAdapter.getData().size() == 1);
        assertEquals("共1条评论", sheet.titleView.getText().toString());
        // The comment left is the author's, so only the viewer's own comment was removed.
        assertEquals(others, sheet.commentAdapter.getItem(0).getId());
    }

    @Test
    public void deletingACommentCountsDownFromTheServerTotal() throws Exception {
        as("13900000012");
        // 21 comments, so the sheet loads a first page of 20.
        for (int i = 0; i < 21; i++) {
            comment("评论" + i);
        }
        CommentDialogFragment sheet = openSheet();
        longPress(sheet, row(sheet.commentList, 0)).getView().findViewById(R.id.deleteComment).performClick();
        confirm();
        TestEnv.waitUntil(() -> sheet.commentAdapter.getData().size() == 19);
        // The title counts down from the server total, 21 − 1 = 20, while only 19 loaded rows
        // remain.
        assertEquals("共20条评论", sheet.titleView.getText().toString());
    }

    @Test
    public void theActionSheetComesBackAfterARotation() throws Exception {
        comment("评论");
        CommentDialogFragment sheet = openSheet();
        String shown = text(longPress(sheet, row(sheet.commentList, 0)).getView(), R.id.commentContent);
        // recreate rebuilds the activity as a rotation does; the action sheet must be restored
        // from saved state showing the same comment.
        controller.recreate();
        idle();
        assertEquals(shown, text(find(controller.get().getSupportFragmentManager().getFragments(), "replyDialog").getView(), R.id.commentContent));
    }

    /**
     * Searches depth-first through each fragment and its child fragments, because the restored
     * action sheet sits in a nested child manager; returns null when no fragment has the tag.
     */
    private static Fragment find(List<Fragment> fragments, String tag) {
        for (Fragment fragment : fragments) {
            Fragment found = tag.equals(fragment.getTag()) ? fragment : find(fragment.getChildFragmentManager().getFragments(), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
