/*
 * Shows the comments of one followed content item in a bottom sheet and lets the user post, reply
 * to and delete comments and replies. onCreateView sizes the window and calls initViews. initViews
 * binds the adapter's tap, long-press, expand and load-more events to MainViewModel requests, then
 * calls observeViewModel to register LiveData observers. Each request shows a loading indicator,
 * and the matching observer hides it and patches the adapter data or the title in place. The
 * content item survives recreation as Gson JSON, and it must be set before the view is built,
 * because initViews reads its id, author and count.
 */
package com.pelvabex.cloud.mobile.square;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.CommentItem;
import com.pelvabex.cloud.mobile.entity.Failure;
import com.pelvabex.cloud.mobile.entity.FailureWithType;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;
import com.pelvabex.cloud.mobile.entity.ReplyItem;
import com.pelvabex.cloud.mobile.square.adapter.CommentDialogAdapter;
import com.pelvabex.cloud.mobile.square.adapter.ReplyDialogAdapter;
import com.pelvabex.cloud.mobile.util.view.InputDialogFragment;
import com.pelvabex.cloud.mobile.util.view.ReplyCommentDialogFragment;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;
import com.pelvabex.cloud.mobile.viewmodel.MainViewModel;

import app.callback.ItemListener;
import app.callback.MessageListener;
import app.callback.StringCallback;
import app.callback.ValueListener;
import app.ui.DensityUtils;
import app.ui.LoadingUtils;
import app.ui.ToastUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 底部弹出的评论列表对话框
 */
public class CommentDialogFragment extends DialogFragment {
  public TextView titleView;
  public RecyclerView commentList;
  public CommentDialogAdapter commentAdapter;
  public InputDialogFragment inputDialog;
  /**
   * Supplied by the constructor or restored in onCreate; initViews and every load, post or delete
   * request read its id.
   */
  public FollowContentItem contentItem;
  /**
   * Created on the first observeViewModel call, at the end of initViews; the click listeners and
   * DeleteConfirmListener use it only after that.
   */
  public MainViewModel viewModel;

  /**
   * Stays 0 until the first comment page arrives, is then set from viewModel.commentTotal on each
   * page, and drops by one per deleted comment.
   */
  public int commentCount;

  public CommentDialogFragment(FollowContentItem contentItem) {
    commentCount = 0;
    this.contentItem = contentItem;
  }

  /**
   * The system recreates the sheet through this constructor; onCreate then takes the content item
   * back from the saved state.
   */
  public CommentDialogFragment() {
    this(null);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Null on first creation, so the item given to the constructor stays; on recreation it is read
    // back from the JSON written in onSaveInstanceState.
    if (savedInstanceState != null) {
      contentItem = new Gson().fromJson(savedInstanceState.getString("contentItem"), FollowContentItem.class);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("contentItem", new Gson().toJson(contentItem));
  }

  /**
   * Static bridges that let ReplyCallback and DeleteConfirmListener reach this sheet's input
   * dialog and view model.
   */
  public static void openInputDialog(CommentDialogFragment fragment, String toUserName, String replyTargetId, String replyTargetUserId) {
    fragment.showInputDialog(toUserName, replyTargetId, replyTargetUserId);
  }

  public static MainViewModel getViewModel(CommentDialogFragment fragment) {
    return fragment.viewModel;
  }

  @Override
  public void dismiss() {
    // The input dialog is a child of this sheet, so it is closed too; dismissInputDialog does
    // nothing if no input dialog was ever opened.
    super.dismiss();
    dismissInputDialog();
  }

  public final void initViews(View rootView) {
    titleView = rootView.findViewById(R.id.commentTitle);
    View close = rootView.findViewById(R.id.commentClose);
    commentList = rootView.findViewById(R.id.commentList);
    View inputBtn = rootView.findViewById(R.id.inputComment);

    // The title starts from the content item's own count; after that, only comment deletions
    // change it.
    titleView.setText(getResources().getString(R.string.square_comment_total, contentItem.getCommentCount()));

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    inputBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty reply target makes the input dialog post a top-level comment instead of a
        // reply.
        showInputDialog("", "", "");
      }
    });

    commentList.setLayoutManager(new LinearLayoutManager(getContext()));
    VerticalItemDecoration itemDecoration = new VerticalItemDecoration(DensityUtils.dpToPx(getContext(),32));
    itemDecoration.setFirstItemOffset(DensityUtils.dpToPx(getContext(),12));
    commentList.addItemDecoration(itemDecoration);
    commentAdapter = new CommentDialogAdapter(getContext(),contentItem.getAuthor().userId);
    commentList.setAdapter(commentAdapter);

    commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CommentItem commentItem = commentAdapter.getItem(position);

        // A reply to a comment targets that comment's id and is addressed to its author.
        showInputDialog(commentItem.getSocialPerson().getNickname(), commentItem.getId(), commentItem.getSocialPerson().getUserId());
      }
    });

    commentAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

        CommentItem item = commentAdapter.getItem(position);

        // The empty reply id marks the comment itself as the target, so confirming deletion
        // removes the whole comment.
        showReplyDialog(item.getId(), item.getSocialPerson().getUserId(),item.getSocialPerson().getNickname() ,item.getContent(), "");
        return true;
      }
    });

    commentAdapter.setReplyItemClickListener(new ItemListener<ReplyDialogAdapter>() {
      @Override
      public void onItem(ReplyDialogAdapter adapter, int position) {
        ReplyItem item = adapter.getItem(position);
        // A reply to a reply is still posted under the parent comment's id, addressed to the
        // reply's author.
        showInputDialog(item.getReplyFromUserName(),item.getCommentId(),item.getReplyFromUserId());
      }
    });

    commentAdapter.setReplyItemLongClickListener(new ValueListener<ReplyDialogAdapter>() {
      @Override
      public void onValue(ReplyDialogAdapter adapter, int position) {

        ReplyItem item = adapter.getItem(position);
        // Passing the reply's own id makes a confirmed deletion remove only this reply.
        showReplyDialog(item.getCommentId(),item.getReplyFromUserId(),item.getReplyFromUserName(),item.getContent(),item.getId());
      }
    });

    commentAdapter.setReplyExpandListener(new StringCallback() {
      @Override
      public void onSuccess(String commentId) {
        // Expanding asks for the next page of replies (false means not the first page); the
        // replyList observer hides loading and swaps in the result.
        LoadingUtils.show(getContext());
        viewModel.loadReplies(false,commentId);
      }

      @Override
      public void onError(String commentId) {
        // Collapsing finds the comment by id, keeps only its first three replies and resets
        // viewModel.replyPage to 1. subList(0,3) needs at least three replies: ten loaded replies
        // shrink to three.
        for (int i = 0; i < commentAdapter.getData().size(); i++) {
          CommentItem item = commentAdapter.getData().get(i);
          if(item.getId().equals(commentId)){
            item.setLatestReplyList(item.getLatestReplyList().subList(0,3));
            commentAdapter.notifyDataSetChanged();
            viewModel.replyPage = 1;
            break;
          }
        }
      }
    });

    commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        // Asks for the next comment page; the commentList observer replaces the adapter data, and
        // commentLoadState ends the load-more footer.
        viewModel.loadComments(false,contentItem.getId());
      }
    },commentList);

    observeViewModel();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Window window = getDialog().getWindow();
    // The no-title feature is requested before the view is inflated and set as content, as Android
    // requires.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    // ADJUST_PAN shifts the sheet up when the keyboard opens instead of resizing it.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    setCancelable(true);
    getDialog().setCanceledOnTouchOutside(true);
    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    window.setDimAmount(0.4f);

    WindowManager.LayoutParams lp = window.getAttributes();
    //全屏宽度
    lp.width = dm.widthPixels;
    //70%屏幕高度
    lp.height = (int) (dm.heightPixels * 0.7);
    // For example, on a 1080x2400 screen the sheet is 1080 wide and 1680 tall, pinned to the
    // bottom edge.
    lp.gravity = Gravity.BOTTOM;
    window.setAttributes(lp);
    View rootView = inflater.inflate(R.layout.dialog_comment,container);
    initViews(rootView);
    return rootView;
  }

  public final void dismissInputDialog(){
    if(inputDialog != null){
      inputDialog.dismiss();
    }
  }

  public final void showInputDialog(String toUserName, String replyTargetId ,String replyTargetUserId){

    // Each call builds a new dialog and overwrites inputDialog, so dismissInputDialog closes only
    // the latest one.
    inputDialog = new InputDialogFragment(toUserName);
    inputDialog.show(this.getChildFragmentManager(),"inputDialog");
    inputDialog.setListener(new MessageListener() {
      @Override
      public void onMessage(String msg) {
        // Empty text keeps the dialog open with a tip and sends no request.
        if(TextUtils.isEmpty(msg)){
          ToastUtils.show(getContext(), CommentDialogFragment.this.getResources().getString(R.string.input_comment_empty_tip));
          return;
        }

        LoadingUtils.show(getContext());

        // No reply target means a new top-level comment; otherwise the reply goes under that
        // comment id, with the addressed user's id.
        if(TextUtils.isEmpty(replyTargetId)){

          viewModel.postComment(contentItem.getId(), msg);
        }else {

          viewModel.postReply(contentItem.getId(), replyTargetId, msg,replyTargetUserId);
        }
      }
    });
  }

  public final void showReplyDialog(String commentId, String userId,String nickname ,String content ,String replyId){
    // ReplyCallback receives the targets and chooses between replying, confirming a deletion or
    // just closing.
    ReplyCommentDialogFragment dialog = new ReplyCommentDialogFragment(userId,nickname,content);
    dialog.show(this.getChildFragmentManager(),"replyDialog");

    dialog.setListener(new ReplyCallback(this, nickname, commentId, userId, dialog, replyId));
  }

  public final void observeViewModel(){

    // The first-page load and the five observers in this block are set up only while no view model
    // exists; the two deletion observers and the failure observer below are registered on every
    // call.
    if(viewModel == null) {
      viewModel = new MainViewModel();
      viewModel.loadComments(true, contentItem.getId());
      viewModel.commentList.observe(this, new Observer<List<CommentItem>>() {
        @Override
        public void onChanged(List<CommentItem> commentItems) {
          // commentCount follows the server total, not the size of the loaded pages.
          commentCount = viewModel.commentTotal;
          commentAdapter.setNewData(commentItems);
        }
      });
      viewModel.commentLoadState.observe(this, new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
          // 0 means the page loaded, 1 means there are no more pages and 2 means the request
          // failed; any other value is ignored.
          switch (integer){
            case 0:

              commentAdapter.loadMoreComplete();
              break;
            case 1:

              commentAdapter.loadMoreEnd();
              break;
            case 2:

              commentAdapter.loadMoreFail();
              break;
          }
        }
      });
      viewModel.commentId.observe(this, new Observer<String>() {
        @Override
        public void onChanged(String s) {
          // Fires after a comment is posted: loading is hidden, the input dialog closes, and the
          // list reloads and scrolls to its top.
          LoadingUtils.hide();
          dismissInputDialog();
          //重新拉取第一页评论列表
          viewModel.loadComments(true, contentItem.getId());
          commentList.scrollToPosition(0);
        }
      });
      viewModel.repliedCommentId.observe(this, new Observer<String>() {
        @Override
        public void onChanged(String s) {
          // Fires after a reply is posted; s is the comment id, whose replies are reloaded.
          LoadingUtils.hide();
          dismissInputDialog();
          //重新拉取第一页回复列表
          viewModel.loadReplies(true, s);
        }
      });
      viewModel.replyList.observe(this, new Observer<List<ReplyItem>>() {
        @Override
        public void onChanged(List<ReplyItem> replyItems) {
          LoadingUtils.hide();
          // An empty result changes nothing. Otherwise the owning comment is found through the
          // first reply's commentId, and its shown replies are replaced wholesale.
          if(replyItems.size() > 0) {
            String commentId = replyItems.get(0).getCommentId();

            for (int i = 0; i < commentAdapter.getData().size(); i++) {
              CommentItem item = commentAdapter.getData().get(i);
              if(item.getId().equals(commentId)){

                item.setLatestReplyList(replyItems);
                commentAdapter.notifyDataSetChanged();
                break;
              }
            }
          }
        }
      });
    }
    viewModel.deletedCommentId.observe(this, new Observer<String>() {
      @Override
      public void onChanged(String s) {
        LoadingUtils.hide();
        // Linear search by id; if the id is not among the loaded comments, neither the list nor
        // the title changes.
        for (int i = 0; i < commentAdapter.getData().size(); i++) {
          CommentItem item = commentAdapter.getData().get(i);
          if(item.getId().equals(s)){

            commentAdapter.remove(i);
            commentAdapter.notifyDataSetChanged();
            // Pre-decrement: with 25 comments on the server, the title shows 24 after one deletion.
            titleView.setText(getResources().getString(R.string.square_comment_total,--commentCount));
            break;
          }
        }
      }
    });
    viewModel.deletedReply.observe(this, new Observer<ReplyItem>() {
      @Override
      public void onChanged(ReplyItem replyItem) {
        LoadingUtils.hide();
        for (int i = 0; i < commentAdapter.getData().size(); i++) {
          CommentItem commentItem = commentAdapter.getData().get(i);
          if(commentItem.getId().equals(replyItem.getCommentId())){

            // Only the first cached reply with the matching id is removed.
            List<ReplyItem> replyList = commentItem.getLatestReplyList();
            Iterator<ReplyItem> iterator = replyList.iterator();
            while (iterator.hasNext()){

              if(iterator.next().getId().equals(replyItem.getId())){

                iterator.remove();
                break;
              }
            }
            commentItem.setLatestReplyList(replyList);
            // The count drops by one even when the deleted reply was not among those loaded: 8
            // replies with 3 shown become 7 with 3 still shown.
            commentItem.setReplyCount(commentItem.getReplyCount() - 1);
            // Only this row is rebound, unlike the full refresh after a comment deletion.
            commentAdapter.notifyItemChanged(i);
            break;
          }
        }
      }
    });

    viewModel.getFailureLiveData().observe(this, new Observer<Failure>() {
      @Override
      public void onChanged(Failure failure) {

        // Typed failures show no toast and leave loading as it is; every other failure hides
        // loading and shows its message.
        if(failure instanceof FailureWithType){
          //带类型的失败暂不处理
        }else {
          LoadingUtils.hide();
          ToastUtils.show(getContext(), failure.errMsg);
        }
      }
    });
  }
}
