/*
 * Lists template types, each Integer being a string resource id given to setText.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;

import java.util.List;

public class TemplateTypeAdapter extends BaseAdapter<Integer> {
    public TemplateTypeAdapter(@Nullable List<Integer> data) {
        super(R.layout.item_template_type, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Integer item) {
        // The first position gets the top-rounded background and every other row white; the else
        // branch resets a reused row that previously held position 0.
        if (helper.getAdapterPosition() == 0) {
            helper.setBackgroundRes(R.id.item_template_type, R.drawable.bg_top_corners);
        } else {
            helper.setBackgroundRes(R.id.item_template_type, R.color.white);
        }
        helper.setText(R.id.item_template_type, item);
    }
}
