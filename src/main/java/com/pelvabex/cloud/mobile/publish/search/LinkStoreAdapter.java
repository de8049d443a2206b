/*
 * Binds BusinessList rows in item_link_store with title, shop address, an optional distance line
 * and the first available image. The card and image outlines are built once on the first bind and
 * shared. The distance group is shown or hidden on every bind, so a recycled row never keeps the
 * previous item's visibility.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.BusinessList;
import com.pelvabex.cloud.mobile.entity.BusinessMedia;

import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

import java.util.List;

public class LinkStoreAdapter extends BaseAdapter<BusinessList> {

    public RoundOutlineProvider cardOutline;
    public RoundOutlineProvider imageOutline;

    public LinkStoreAdapter(@Nullable List<BusinessList> data) {
        super(R.layout.item_link_store, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BusinessList item) {
        // Built lazily from dimension resources that are reachable only through a row view; one
        // null check covers both fields since they are set together.
        if (cardOutline == null) {
            cardOutline = new RoundOutlineProvider(helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_12));
            imageOutline = new RoundOutlineProvider(helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_6));
        }
        helper.itemView.setOutlineProvider(cardOutline);
        helper.setText(R.id.item_title, item.name);
        helper.setText(R.id.item_address, item.shopAddress);
        //隐藏或显示距离显示组件
        if(TextUtils.isEmpty(item.distance)) {
            helper.setVisible(R.id.item_distance_group, false);
        } else {
            helper.setVisible(R.id.item_distance_group, true);
            TextView tv = helper.getView(R.id.item_distance);
            // distance and distanceUnit are joined with no space and passed as the format argument
            // of search_distance, so "1.5" and "km" become "1.5km".
            tv.setText(tv.getResources().getString(R.string.search_distance, item.distance + item.distanceUnit));
        }
        ImageView imageView = helper.getView(R.id.item_link_image);
        imageView.setOutlineProvider(imageOutline);
        imageView.setImageDrawable(null); // a recycled row keeps no picture of the item bound before
        List<BusinessMedia> list = item.mediaList;
        // Only the first media entry with a non-empty url is loaded; with none, the image stays
        // cleared.
        if(list != null) {
            for (BusinessMedia media : list) {
                if (!TextUtils.isEmpty(media.url)) {
                    ImageLoader.loadImageIntoView(imageView, media.url);
                    break;
                }
            }
        }
    }
}
