/*
 * Shows each preview reply as the sender's name, a full-width colon and the content. The name and
 * the colon are bold black whenever the name is non-empty.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.ReplyItem;

import java.util.List;

public class FollowCommentAdapter extends BaseAdapter<ReplyItem> {

    public FollowCommentAdapter(@Nullable List<ReplyItem> data) {
        super(R.layout.square_follow_comment_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ReplyItem item) {
        String contentText = item.getReplyFromUserName()+"："+item.getContent();
        SpannableString spannableString = new SpannableString(contentText);
        if (!TextUtils.isEmpty(item.getReplyFromUserName())){
            ForegroundColorSpan foregroundColorSpan_000 =
                    new ForegroundColorSpan(Color.parseColor("#000000"));
            // The end index is the name length plus one, so the colon is styled too. For "Ann：hi",
            // both spans cover indices 0 to 4.
            spannableString.setSpan(foregroundColorSpan_000, 0, item.getReplyFromUserName().length()+1, 0);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, item.getReplyFromUserName().length()+1, 0);
        }

        helper.setText(R.id.commentContent, spannableString);
    }

}
