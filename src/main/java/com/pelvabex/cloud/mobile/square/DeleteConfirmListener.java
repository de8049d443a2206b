/*
 * Runs when the user confirms the deletion prompt opened by ReplyCallback.onFinish. It shows
 * loading, then deletes through the sheet's view model: a single reply when the callback carries a
 * reply id, otherwise the whole comment.
 */
package com.pelvabex.cloud.mobile.square;

import android.text.TextUtils;
import android.view.View;

import com.pelvabex.cloud.mobile.entity.ReplyItem;

import app.ui.LoadingUtils;

public class DeleteConfirmListener implements View.OnClickListener {
  public final ReplyCallback replyCallback;

  public DeleteConfirmListener(ReplyCallback replyCallback) {
    this.replyCallback = replyCallback;
  }

  @Override
  public void onClick(View view) {
    // Loading is hidden by the deletedCommentId or deletedReply observer, or by an untyped
    // failure.
    LoadingUtils.show(replyCallback.fragment.getContext());

    // A long press on a comment passes an empty reply id; a long press on a reply passes that
    // reply's id.
    if(!TextUtils.isEmpty(replyCallback.replyId)) {
      CommentDialogFragment.getViewModel(replyCallback.fragment).deleteReply(new ReplyItem(replyCallback.commentId, replyCallback.replyId));
    }else {
      CommentDialogFragment.getViewModel(replyCallback.fragment).deleteComment(replyCallback.commentId);
    }
  }
}
