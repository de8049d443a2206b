package com.pelvabex.cloud.mobile.circle;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.CircleItem;
import com.pelvabex.cloud.mobile.entity.PersonInfo;

import app.ui.outline.RoundOutlineProvider;
import app.user.UserSession;

/**
 * Binds one circle card: cover, name, manager sign for the current user's own circles, and the
 * unread badge.
 */
public class CircleItemAdapter extends BaseAdapter<CircleItem> {
    public RoundedCorners cornerTransform;
    public int coverRadius;

    public CircleItemAdapter() {
        super(R.layout.circle_item);
    }

    @Override
    public void convert(final BaseViewHolder helper, CircleItem item) {
        // Radius and transform are built on the first bind, where resources are reachable through
        // a view, and reused afterwards.
        if (cornerTransform == null) {
            coverRadius = helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_12);
            cornerTransform = new RoundedCorners(coverRadius);
        }

        PersonInfo userInfo = UserSession.getInstance().getPersonInfo();
        // With no known user id the manager sign is hidden.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            helper.setGone(R.id.circleManagerSign, userInfo.getUserId().equals(item.getMasterId()));
        } else {
            helper.setGone(R.id.circleManagerSign, false);
        }
        if (item.getUnreadNum() > 0) {
            // Counts above 99 are shown as "99+", e.g. 150 shows "99+" and 42 shows "42".
            String numStr = item.getUnreadNum() > 99 ? "99+" : String.valueOf(item.getUnreadNum());
            helper.setGone(R.id.circleDynamicUnreadNum, true).setText(R.id.circleDynamicUnreadNum, numStr);
        } else {
            helper.setGone(R.id.circleDynamicUnreadNum, false);
        }
        ImageView coverIv = helper.getView(R.id.circleCover);
        coverIv.setOutlineProvider(new RoundOutlineProvider(coverRadius));
        Glide.with(coverIv.getContext())
                .load(item.getAvatarUrl())
                .transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), cornerTransform))
                .into(coverIv);
        helper.setText(R.id.circleName, item.getName());
    }
}
