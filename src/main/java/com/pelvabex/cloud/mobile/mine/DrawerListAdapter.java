/*
 * Binds each DrawerItem to the single drawer row layout, showing its image resource and its title;
 * this adapter sets no click handling.
 */
package com.pelvabex.cloud.mobile.mine;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.DrawerItem;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter<DrawerItem> {
    public DrawerListAdapter(List<DrawerItem> data) {
        super(R.layout.drawerlayout_item, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, DrawerItem item) {
        ((ImageView) holder.getView(R.id.itemImg)).setImageResource(item.imgResId);
        holder.setText(R.id.itemTitle, item.title);
    }
}
