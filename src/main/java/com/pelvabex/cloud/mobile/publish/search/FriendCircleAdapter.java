/*
 * Binds a circle entry to a search row with its name and comment, and loads its avatar by URL into
 * an image whose outline comes from a RoundOutlineProvider.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.CircleItem;

import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

import java.util.List;

public class FriendCircleAdapter extends BaseAdapter<CircleItem> {
    /**
     * One outline provider instance is shared by every row instead of being created on each bind.
     */
    public RoundOutlineProvider circleOutline = new RoundOutlineProvider();

    public FriendCircleAdapter(@Nullable List<CircleItem> data) {
        super(R.layout.item_search_circle, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, CircleItem item) {
        holder.setText(R.id.item_title, item.getName());
        holder.setText(R.id.item_second_title, item.getComment());

        ImageView image = holder.getView(R.id.item_image);
        image.setOutlineProvider(circleOutline);
        ImageLoader.loadImageIntoView(image, item.getAvatarUrl());
    }
}
