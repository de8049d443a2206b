/*
 * Binds TemplateLinkItem rows for the publish template list through BaseAdapter's convert
 * callback. A published item shows its start icon, title resource, link text and end icon, and
 * registers item_root and item_end_icon as child-click targets for the adapter's listener; an
 * unpublished item hides the row's view.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.LinkEntity;
import com.pelvabex.cloud.mobile.publish.entity.TemplateLinkItem;

import java.util.List;

public class TemplateLinkAdapter extends BaseAdapter<TemplateLinkItem> {

    public TemplateLinkAdapter(List<TemplateLinkItem> data) {
        super(R.layout.item_publish_template, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, TemplateLinkItem item) {
        if (item.isPublish) {
            helper.itemView.setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.item_root, R.id.item_end_icon);
            ImageView startIcon = helper.getView(R.id.item_start_icon);
            startIcon.setImageResource(item.startId);
            helper.setText(R.id.item_title, item.titleId);
            LinkEntity linkEntity = item.linkEntity;
            // Setting empty text, instead of skipping, keeps a reused row from showing an earlier
            // item's link content.
            if (linkEntity == null) {
                helper.setText(R.id.item_content, "");
            } else {
                helper.setText(R.id.item_content, linkEntity.content);
            }
            ImageView endIcon = helper.getView(R.id.item_end_icon);
            endIcon.setImageResource(item.endId);

        } else {
            helper.itemView.setVisibility(View.GONE);
        }
    }
}
