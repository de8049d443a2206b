/*
 * Binds suggested-user cards in a horizontal strip. A card whose isShow() is false is not removed;
 * it is hidden and its width and right margin are set to zero. A shown card gets 122 dp of width
 * and a 12 dp right margin. The follow button's selected state, text and colour follow
 * isHasFollowed. The follow and delete buttons are registered as child clicks, which FollowAdapter
 * handles.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.HotUsers;

import app.ui.DensityUtils;
import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

public class HotUsersAdapter extends BaseAdapter<HotUsers> {
    public RoundOutlineProvider outlineProvider;

    public HotUsersAdapter() {
        super(R.layout.item_hot_users);
        outlineProvider = new RoundOutlineProvider();
    }

    @Override
    public void convert(BaseViewHolder helper, HotUsers item) {
        // Both branches rewrite width and margin, because a recycled card may carry the values
        // from its previous item.
        RecyclerView.LayoutParams mParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        if (item.isShow()) {
            helper.itemView.setVisibility(View.VISIBLE);
            mParams.width = DensityUtils.dpToPx(helper.itemView.getContext(), 122);
            mParams.rightMargin = DensityUtils.dpToPx(helper.itemView.getContext(), 12);

            ImageView hotUserAvator = helper.getView(R.id.hotUserAvator);
            hotUserAvator.setOutlineProvider(outlineProvider);
            ImageLoader.loadCircleImage(item.getAvatarUrl(), hotUserAvator);
            helper.setText(R.id.hotUserName, item.getNickname());
            helper.setText(R.id.hotUserDes, item.getMotto());

            TextView hotUserFollowBtn = helper.getView(R.id.hotUserFollowBtn);
            hotUserFollowBtn.setSelected(item.isHasFollowed());
            hotUserFollowBtn.setText(item.isHasFollowed() ? R.string.liked : R.string.like);
            hotUserFollowBtn.setTextColor(item.isHasFollowed() ? mContext.getResources().getColor(R.color.aaaaaa)
                    : mContext.getResources().getColor(R.color.black));

            // These ids reach the item-child click listener that FollowAdapter sets on this
            // adapter.
            helper.addOnClickListener(R.id.hotUserFollowBtn);
            helper.addOnClickListener(R.id.hotUserDelete);
        } else {
            helper.itemView.setVisibility(View.GONE);
            mParams.width = 0;
            mParams.rightMargin = 0;
        }
        // Applies the edited width and margin.
        helper.itemView.setLayoutParams(mParams);

    }

}
