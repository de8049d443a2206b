/*
 * Handles the three outcomes of the long-press dialog for one comment or reply. onStart opens the
 * sheet's input dialog aimed at the comment and its author, onFinish asks for deletion
 * confirmation, and cancel only closes. Every path dismisses the long-press dialog. The fields
 * carry the target on to DeleteConfirmListener.
 */
package com.pelvabex.cloud.mobile.square;

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.util.view.ReplyCommentDialogFragment;

import app.callback.TaskCallback;
import app.ui.ConfirmDialog;

public class ReplyCallback implements TaskCallback {
  public final CommentDialogFragment fragment;
  public final String nickname;
  public final String commentId;
  public final String userId;
  public final ReplyCommentDialogFragment replyDialog;
  public final String replyId;

  public ReplyCallback(CommentDialogFragment fragment, String nickname, String commentId, String userId,
                       ReplyCommentDialogFragment replyDialog, String replyId) {
    this.fragment = fragment;
    this.nickname = nickname;
    this.commentId = commentId;
    this.userId = userId;
    this.replyDialog = replyDialog;
    this.replyId = replyId;
  }

  @Override
  public void onStart() {

    // commentId is the parent comment even for a reply, so the new reply is posted under that same
    // comment.
    CommentDialogFragment.openInputDialog(fragment,nickname,commentId,userId);
    replyDialog.dismiss();
  }

  @Override
  public void onFinish() {

    new ConfirmDialog.Builder(fragment.getContext())
            .setMessage(fragment.getString(R.string.delete_comment))
            .setSureListener(new DeleteConfirmListener(this))
            .create().show();
    replyDialog.dismiss();
  }

  @Override
  public void cancel() {

    replyDialog.dismiss();
  }
}
