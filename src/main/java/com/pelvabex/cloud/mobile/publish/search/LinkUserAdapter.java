package com.pelvabex.cloud.mobile.publish.search;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.HotUsers;

import app.ui.ImageLoader;
import app.ui.outline.RoundOutlineProvider;

import java.util.List;

/**
 * Binds HotUsers rows in item_search_circle with nickname, motto and avatar. Its single outline
 * provider is built in the constructor with no radius argument and applied to the avatar image
 * rather than to the card.
 */
public class LinkUserAdapter extends BaseAdapter<HotUsers> {

    public RoundOutlineProvider cardOutline;

    public LinkUserAdapter(@Nullable List<HotUsers> data) {
        super(R.layout.item_search_circle, data);
        cardOutline = new RoundOutlineProvider();
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, HotUsers item) {
        helper.setText(R.id.item_title, item.getNickName());
        helper.setText(R.id.item_second_title, item.getMotto());
        ImageView imageView = helper.getView(R.id.item_image);
        imageView.setOutlineProvider(cardOutline);
        // Each bind loads the avatar from getAvatarUrl into the recycled image view.
        ImageLoader.loadImageIntoView(imageView, item.getAvatarUrl());
    }
}
