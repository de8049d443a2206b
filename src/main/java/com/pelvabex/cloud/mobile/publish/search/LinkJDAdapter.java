/*
 * Sets only the rounded card outline on each item_link_jd row; no BusinessList fields are bound
 * here, so the row's content comes from its layout alone.
 */
package com.pelvabex.cloud.mobile.publish.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.BusinessList;

import app.ui.outline.RoundOutlineProvider;

import java.util.List;

public class LinkJDAdapter extends BaseAdapter<BusinessList> {

    public RoundOutlineProvider cardOutline;

    public LinkJDAdapter(@Nullable List<BusinessList> data) {
        super(R.layout.item_link_jd, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BusinessList item) {
        // Created on the first bind, when a row's resources are reachable, then reused for every
        // row.
        if (cardOutline == null) {
            cardOutline = new RoundOutlineProvider(helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_12));
        }
        helper.itemView.setOutlineProvider(cardOutline);
    }
}
