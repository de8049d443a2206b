/*
 * Binds BusinessList rows in item_link_service with name, sale price and one image, giving the
 * card and the image separate rounded outlines. Both outline providers are made on the first bind
 * and shared by all rows afterwards.
 */
package com.pelvabex.cloud.mobile.publish.search;

import android.text.TextUtils;
import android.widget.ImageView;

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

public class LinkServiceAdapter extends BaseAdapter<BusinessList> {

    public RoundOutlineProvider cardOutline;
    public RoundOutlineProvider imageOutline;

    public LinkServiceAdapter(@Nullable List<BusinessList> data) {
        super(R.layout.item_link_service, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BusinessList item) {
        // The radii come from dimension resources reached through a row view, which is why
        // creation waits for the first bind; both fields are set together, so one null check
        // covers them.
        if (cardOutline == null) {
            cardOutline = new RoundOutlineProvider(helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_12));
            imageOutline = new RoundOutlineProvider(helper.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_6));
        }
        helper.itemView.setOutlineProvider(cardOutline);
        helper.setText(R.id.item_link_name, item.name);
        helper.setText(R.id.item_link_price, String.valueOf(item.salePrice));
        ImageView imageView = helper.getView(R.id.item_link_image);
        imageView.setOutlineProvider(imageOutline);
        imageView.setImageDrawable(null); // a recycled row keeps no picture of the item bound before
        List<BusinessMedia> list = item.mediaList;
        // A null mediaList, or one without a non-empty url, leaves the image cleared; otherwise
        // only the first usable url is loaded.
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
