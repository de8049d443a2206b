/*
 * Binds each hot-user row: the avatar, nickname, motto and follow button state, plus a nested
 * horizontal strip of that user's latest contents. The constructor builds one item decoration and
 * one outline provider, and every row shares them. Follow-button taps go through the base
 * adapter's child-click registration. Taps on a content thumbnail go to childClickListener with
 * the inner adapter, the thumbnail position and the outer row's data index.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.HotUsersWithContent;
import com.pelvabex.cloud.mobile.util.view.HorizontalItemDecoration;

import app.callback.ChildClickListener;
import app.ui.DensityUtils;
import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

/**
 * 热门用户
 **/
public class HotUsersWithContentAdapter extends BaseAdapter<HotUsersWithContent> {

    private RoundOutlineProvider avatarOutlineProvider;
    private HorizontalItemDecoration itemDecoration;

    public HotUsersWithContentAdapter(Context context) {
        super(R.layout.item_follow_square_user);
        // Converted to pixels once with the given context: 12dp between thumbnails, 70dp before
        // the first and 50dp after the last. The context is used only here, not kept.
        itemDecoration = new HorizontalItemDecoration(DensityUtils.dpToPx(context, 12));
        itemDecoration.setLastItemOffset(DensityUtils.dpToPx(context, 50));
        itemDecoration.setFirstItemOffset(DensityUtils.dpToPx( context, 70));
        avatarOutlineProvider = new RoundOutlineProvider();
    }

    @Override
    public void convert(BaseViewHolder holder, HotUsersWithContent item) {
        ImageView avatar = holder.getView(R.id.itemAvator);
        // Shares the single provider built in the constructor, so no provider is allocated per
        // bind.
        avatar.setOutlineProvider(avatarOutlineProvider);
        ImageLoader.loadCircleImage(item.getAvatarUrl(), avatar);
        holder.setText(R.id.itemUserName, item.getNickname());
        holder.setText(R.id.itemUserDes, item.getMotto());
        TextView follow = holder.getView(R.id.itemFollowBtn);
        follow.setSelected(item.isHasFollowed());
        follow.setText(item.isHasFollowed() ? R.string.liked : R.string.like);

        follow.setTextColor(item.isHasFollowed() ? mContext.getResources().getColor(R.color.aaaaaa)
                : mContext.getResources().getColor(R.color.black));

        RecyclerView recyclerView = holder.getView(R.id.itemPhoto);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The row's inner RecyclerView is recycled with the holder, so the shared decoration is
        // added only once. Adding it on every bind would stack copies and widen the gaps.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        // A new inner adapter is made on each bind, and the listener captures it, so the callback
        // reports the adapter that holds the tapped item.
        final HotUserContentItemAdapter contentItemAdapter = new HotUserContentItemAdapter();
        recyclerView.setAdapter(contentItemAdapter);
        contentItemAdapter.setNewData(item.getLatestContents());
        holder.addOnClickListener(R.id.itemFollowBtn);
        contentItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (childClickListener != null) {
                    // getAdapterPosition counts header views, so subtracting the header count
                    // gives the index in this adapter's data; with one header, row position 3
                    // becomes data index 2.
                    childClickListener.onChildClick(contentItemAdapter, position,
                            holder.getAdapterPosition() - getHeaderLayoutCount());
                }
            }
        });
    }

    /**
     * Stays null until setChildClickListener is called; thumbnail taps are ignored until then.
     */
    private ChildClickListener<HotUserContentItemAdapter> childClickListener;

    public void setChildClickListener(ChildClickListener<HotUserContentItemAdapter> childClickListener) {
        this.childClickListener = childClickListener;
    }
}
