/*
 * Styles each tab title by its select flag. A selected tab shows the indicator image and a black
 * 24sp title with no padding. An unselected tab hides the image and uses color_66000 at 16sp with
 * a 2dp bottom padding. Only the flag drives the look, so changing it needs a rebind before the
 * tab updates.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.TabItem;

import app.ui.DensityUtils;

import java.util.List;

public class TabAdapter extends BaseAdapter<TabItem> {

    public TabAdapter(List<TabItem> data) {
        super(R.layout.sqaure_tablayout_item, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, TabItem item) {
        // setGone already shows the image when selected; the branch below sets the same visibility
        // again along with the text style.
        holder.setGone(R.id.selectImg, item.select);
        holder.setText(R.id.itemTitle, item.title);
        ImageView selectImg = holder.getView(R.id.selectImg);
        TextView itemTitle = holder.getView(R.id.itemTitle);
        if (item.select) {
            selectImg.setVisibility(View.VISIBLE);
            itemTitle.setTextColor(mContext.getResources().getColor(R.color.black));
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            itemTitle.setPadding(0,0,0,0);
        } else {
            selectImg.setVisibility(View.GONE);
            itemTitle.setTextColor(mContext.getResources().getColor(R.color.color_66000));
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The padding is reset in both branches, so a recycled holder never keeps the other
            // state's padding.
            itemTitle.setPadding(0,0,0,DensityUtils.dpToPx(mContext, 2));
        }
    }
}
