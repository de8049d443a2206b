/*
 * Binds Topic rows in item_topic with the title prefixed by "#", so "travel" shows as "#travel",
 * and an add button shown only when showAddTopic is set.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.Topic;

import java.util.List;

public class TopicAdapter extends BaseAdapter<Topic> {

    public TopicAdapter(@Nullable List<Topic> data) {
        super(R.layout.item_topic, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Topic item) {
        // Registering the child click lets the fragment's OnItemChildClickListener receive taps on
        // the add button.
        helper.addOnClickListener(R.id.item_add_title);
        if(item.showAddTopic) {
            helper.getView(R.id.item_add_title).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.item_add_title).setVisibility(View.GONE);
        }
        helper.setText(R.id.item_title, "#" + item.title);
    }
}
