/*
 * Binds reply rows in a dialog: the sender's avatar and name, and one styled line built from an
 * optional reply prefix with the target's name, the content and a relative time. The prefix is
 * added only when the reply targets someone other than the current user. The same test gates the
 * grey span over the prefix, so the two checks must stay in step or the span indexes will not
 * match the text. A topic-author badge is shown only when the sender is the topic author.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.ReplyItem;

import app.ui.ImageLoader;
import app.ui.TimeFormatter;
import app.ui.outline.RoundOutlineProvider;

import java.util.List;

public class ReplyDialogAdapter extends BaseAdapter<ReplyItem> {
    private RoundOutlineProvider avatarOutlineProvider;
    /**
     * Both ids are called with equals in convert, so they must not be null.
     */
    private String topicAuthorId, currentUserId;

    public ReplyDialogAdapter(@Nullable List<ReplyItem> data, String topicAuthorId, String currentUserId) {
        super(R.layout.dialog_relpy_item, data);
        this.topicAuthorId = topicAuthorId;
        this.currentUserId = currentUserId;
        avatarOutlineProvider = new RoundOutlineProvider();
    }

    @Override
    public void convert(BaseViewHolder holder, ReplyItem item) {
        final ImageView avatar = holder.getView(R.id.replyAvator);
        avatar.setOutlineProvider(avatarOutlineProvider);
        ImageLoader.loadCircleImage(item.getReplyFromUserAvatarUrl(), avatar);
        holder.setText(R.id.replyUserName, item.getReplyFromUserName());
        String time = TimeFormatter.formatTimeAgo(item.getCreateTime());
        StringBuilder str = new StringBuilder();
        String stringReplyTip = mContext.getResources().getString(R.string.reply) + " ";
        if (!currentUserId.equals(item.getReplyToUserId())) {
            str.append(stringReplyTip);
            str.append(item.getReplyToUserName() + "：");
        }

        str.append(item.getContent() + "  " + time);

        SpannableString content = new SpannableString(str);

        if (!currentUserId.equals(item.getReplyToUserId())) {
            // The grey span starts at a fixed index 2 and ends just before the full-width colon,
            // because it ends at the prefix length (including its trailing space) plus the name
            // length.
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 2,
                    stringReplyTip.length() + item.getReplyToUserName().length(), 0);
        }
        // The time is appended last, so the final time.length characters are the time; with a
        // 20-character line and a 5-character time, characters 15 to 20 turn light grey and shrink
        // to 0.86 size.
        content.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), str.length() - time.length(), str.length(), 0);
        content.setSpan(new RelativeSizeSpan(0.86f), str.length() - time.length(), str.length(), 0);
        holder.setText(R.id.replyContent, content);
        // setGone makes the badge visible only when the reply's sender id equals the topic
        // author's id.
        holder.setGone(R.id.topicAuthor, topicAuthorId.equals(item.getReplyFromUserId()));
    }
}
