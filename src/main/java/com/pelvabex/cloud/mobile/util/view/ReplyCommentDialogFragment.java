/*
 * A bottom sheet dialog that shows one comment and offers reply, delete and cancel actions to a
 * TaskCallback. The comment's author id, name and text arrive through the constructor, survive
 * recreation through onSaveInstanceState and onCreate, and are drawn by bindViews, which
 * onCreateView calls after styling the window. The delete action is made visible only when the
 * signed-in user's id matches the comment's author id.
 */
package com.pelvabex.cloud.mobile.util.view;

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

import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.PersonInfo;

import app.callback.TaskCallback;
import app.user.UserSession;

public class ReplyCommentDialogFragment extends DialogFragment implements View.OnClickListener {

    public TaskCallback listener;
    public String commentUserId;
    public String commentAuthor;
    public String commentContent;

    /**
     * The comment fields are set once here (or from the saved state in onCreate) and read only in
     * bindViews.
     */
    public ReplyCommentDialogFragment(String commentUserId, String commentAuthor, String commentContent) {
        this.commentUserId = commentUserId;
        this.commentAuthor = commentAuthor;
        this.commentContent = commentContent;
    }

    /**
     * The system recreates the sheet through this constructor. The listener is not saved, so the
     * recreated sheet's buttons do nothing; back or a touch outside closes it.
     */
    public ReplyCommentDialogFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the system recreated the sheet, so the three restored fields
        // replace the empty values left by the no-argument constructor.
        if (savedInstanceState != null) {
            commentUserId = savedInstanceState.getString("commentUserId");
            commentAuthor = savedInstanceState.getString("commentAuthor");
            commentContent = savedInstanceState.getString("commentContent");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putString("commentUserId", commentUserId);
        outState.putString("commentAuthor", commentAuthor);
        outState.putString("commentContent", commentContent);
    }

    public final void bindViews(@NonNull View view) {
        TextView commentContentView = view.findViewById(R.id.commentContent);
        TextView replyCommentView = view.findViewById(R.id.replyComment);
        TextView deleteCommentView = view.findViewById(R.id.deleteComment);
        View cancelView = view.findViewById(R.id.cancel);

        // only the comment's own author may delete it
        PersonInfo personInfo = UserSession.getInstance().getPersonInfo();
        // The empty check keeps an empty session user id from matching an empty commentUserId;
        // otherwise the delete view keeps the visibility the layout gives it.
        if (null != personInfo && !TextUtils.isEmpty(personInfo.getUserId()) && personInfo.getUserId().equals(commentUserId)) {
            deleteCommentView.setVisibility(View.VISIBLE);
        }
        // Author and text are joined by a full-width colon; a null field prints as "null".
        commentContentView.setText(commentAuthor + "：" + commentContent);

        replyCommentView.setOnClickListener(this);
        deleteCommentView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each action reuses a TaskCallback method: reply calls onStart, delete calls onFinish,
        // cancel calls cancel. None of them dismisses the sheet, so the listener, back or an
        // outside touch must close it.
        int id = v.getId();

        if (id == R.id.replyComment) {
            if (null != listener) {
                listener.onStart();
            }
        } else if (id == R.id.deleteComment) {
            if (null != listener) {
                listener.onFinish();
            }
        } else if (id == R.id.cancel) {
            if (null != listener) {
                listener.cancel();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Pan mode shifts the window instead of resizing it when a soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // set the dialog can canceled touch layout around
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        // get the screen spec
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // set the dialog's size
        window.setDimAmount(0.4f);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, wrapped height and bottom gravity make the dialog a sheet along the
        // bottom edge.
        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        View view = inflater.inflate(R.layout.dialog_reply_comment, container);
        bindViews(view);
        return view;
    }
}
