/*
 * Binds each row of a comment list: avatar, nickname, the comment text followed by its relative
 * time in a smaller grey style, the topic-author badge, and a nested list of the latest replies.
 * bindReplyList builds a new ReplyDialogAdapter for that nested list on every bind. When the
 * comment has more replies than the reply_default_show integer resource allows, it adds a footer
 * that offers either to expand or to collapse. Footer taps, reply taps and reply long presses are
 * passed on to three listener fields. Those fields are set through the setters, and a null
 * listener makes the matching tap do nothing.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.CommentItem;
import com.pelvabex.cloud.mobile.entity.ReplyItem;
import com.pelvabex.cloud.mobile.util.view.VerticalItemDecoration;

import app.callback.ItemListener;
import app.callback.StringCallback;
import app.callback.ValueListener;
import app.ui.DensityUtils;
import app.ui.ImageLoader;
import app.ui.TimeFormatter;
import app.ui.outline.RoundOutlineProvider;

import java.util.List;

public class CommentDialogAdapter extends BaseAdapter<CommentItem> {

    /**
     * Compared with each commenter's user id to toggle the author badge, and handed to every
     * nested reply adapter. It must be non-null, because convert calls equals on it.
     */
    public String topicAuthorUserId;
    public RoundOutlineProvider outlineProvider;

    /**
     * One instance is shared by every nested reply list. bindReplyList adds it only when a list
     * has no decoration yet, so rebinding a recycled row does not stack the gap again.
     */
    public final VerticalItemDecoration itemDecoration;

    public CommentDialogAdapter(Context context, String authorUserId) {
        super(R.layout.dialog_comment_item);
        topicAuthorUserId = authorUserId;
        itemDecoration = new VerticalItemDecoration(DensityUtils.dpToPx(context, 12));
        outlineProvider = new RoundOutlineProvider();
    }

    @Override
    public void convert(BaseViewHolder holder, CommentItem item) {

        ImageView avator = holder.getView(R.id.commentAvator);
        avator.setOutlineProvider(outlineProvider);
        ImageLoader.loadCircleImage(item.getSocialPerson().getAvatarUrl(), avator);
        holder.setText(R.id.commentUserName, item.getSocialPerson().getNickname());

        String formatTimeAgo = TimeFormatter.formatTimeAgo(item.getCreateTime());
        // The two spaces separate the body from the time. For content "Nice" and time "2h",
        // contentText is "Nice  2h" (length 8), so both spans below cover indices 6 to 8, which is
        // exactly the time text.
        String contentText = item.getContent() + "  " + formatTimeAgo;
        SpannableString spannableString = new SpannableString(contentText);

        ForegroundColorSpan timeColorSpan = new ForegroundColorSpan(Color.parseColor("#CCCCCC"));
        spannableString.setSpan(timeColorSpan, contentText.length() - formatTimeAgo.length(), contentText.length(), 0);

        // The time is drawn at 86% of the text size, on top of the grey colour set above.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.86f);
        spannableString.setSpan(sizeSpan, contentText.length() - formatTimeAgo.length(), contentText.length(), 0);
        holder.setText(R.id.commentContent, spannableString);

        // The badge's visibility follows whether this commenter is the topic author.
        holder.setGone(R.id.topicAuthor, topicAuthorUserId.equals(item.getSocialPerson().getUserId()));

        bindReplyList(holder, item);

    }

    /**
     * Fills the nested reply list of one comment row and decides whether it gets a footer. A list
     * with no replies is hidden.
     */
    public final void bindReplyList(BaseViewHolder holder, CommentItem item) {
        RecyclerView replyList = holder.getView(R.id.replyList);
        if (replyList.getItemDecorationCount() == 0) {
            replyList.addItemDecoration(itemDecoration);
        }
        List<ReplyItem> replyItems = item.getLatestReplyList();
        if (replyItems != null && replyItems.size() > 0) {
            replyList.setVisibility(View.VISIBLE);

            // A new adapter is created on every bind. It gets the loaded replies, the topic author
            // id and this comment's author id.
            ReplyDialogAdapter mReplyAdapter = new ReplyDialogAdapter(replyItems, topicAuthorUserId, item.getSocialPerson().getUserId());
            replyList.setAdapter(mReplyAdapter);

            // The comparison uses the total replyCount, not the number of loaded replies. At or
            // below the threshold, any footer is removed and the plain list is shown.
            if (item.getReplyCount() <= mContext.getResources().getInteger(R.integer.reply_default_show)) {
                mReplyAdapter.removeAllFooterView();

            } else {
                // The footer is inflated without a parent. setFooterView then attaches it to the
                // reply adapter.
                @SuppressLint("InflateParams") View footerView = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment_reply_footer, null);
                mReplyAdapter.setFooterView(footerView);

                TextView tvReplyTotal = footerView.findViewById(R.id.replyTotal);
                ImageView ivMoreIcon = footerView.findViewById(R.id.replyMoreIcon);

                // If fewer replies are loaded than exist, the footer offers to expand and shows
                // the hidden count. For example, replyCount 10 with 3 loaded shows 7. Once all are
                // loaded, it offers to collapse.
                if (item.getLatestReplyList().size() < item.getReplyCount()) {
                    //展开
                    ivMoreIcon.setImageResource(R.mipmap.arrow_down_black);
                    tvReplyTotal.setText(mContext.getResources().getString(R.string.square_comment_reply_footer, item.getReplyCount() - item.getLatestReplyList().size()));
                    tvReplyTotal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expand is reported through onSuccess and collapse through onError,
                            // both with the comment id. The caller tells them apart only by which
                            // method fires.
                            if (replyExpandListener != null) replyExpandListener.onSuccess(item.getId());
                        }
                    });
                } else {
                    //收起
                    ivMoreIcon.setImageResource(R.mipmap.arrow_up_black);
                    tvReplyTotal.setText(mContext.getResources().getString(R.string.collapse));
                    tvReplyTotal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (replyExpandListener != null) replyExpandListener.onError(item.getId());
                        }
                    });
                }

            }

            // Positions here are indices in the nested reply adapter, so that adapter is passed
            // along with the position.
            mReplyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (replyItemClickListener != null) replyItemClickListener.onItem(mReplyAdapter, position);
                }
            });

            mReplyAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    if (replyItemLongClickListener != null) replyItemLongClickListener.onValue(mReplyAdapter, position);
                    // Returning true consumes the long press, so the release does not click the reply too.
                    return true;
                }
            });

        } else {
            // This covers both a null and an empty reply list. The adapter from an earlier bind
            // stays attached but is not shown.
            replyList.setVisibility(View.GONE);
        }
    }

    public StringCallback replyExpandListener;

    public void setReplyExpandListener(StringCallback replyExpandListener) {
        this.replyExpandListener = replyExpandListener;
    }

    public ItemListener replyItemClickListener;

    public void setReplyItemClickListener(ItemListener replyItemClickListener) {
        this.replyItemClickListener = replyItemClickListener;
    }

    public ValueListener replyItemLongClickListener;

    public void setReplyItemLongClickListener(ValueListener replyItemLongClickListener) {
        this.replyItemLongClickListener = replyItemLongClickListener;
    }

}
