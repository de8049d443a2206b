package com.pelvabex.cloud.mobile.square.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;

import app.ui.TextFormatter;
import app.ui.outline.RoundOutlineProvider;

import d.c.a.k.d_2;
import d.c.a.k.m.d.w;

/**
 * Card showing a content item's first picture and its parsed rich text.
 */
public class HotUserContentItemAdapter extends BaseAdapter<FollowContentItem> {

    public int cornerRadius;
    public w roundedTransform;

    public HotUserContentItemAdapter() {
        super(R.layout.item_follow_square_user_item);
    }

    @Override
    public void convert(BaseViewHolder helper, FollowContentItem item) {
        // The radius and transform are created on first bind, since the radius comes from view
        // resources, and are reused afterward. The outline provider is still recreated on each
        // bind.
        if (roundedTransform == null) {
            cornerRadius = helper.itemView.getResources()
                    .getDimensionPixelOffset(R.dimen.dimen_12);
            roundedTransform = new w(cornerRadius);
        }
        ImageView itemImage = helper.getView(R.id.itemImage);
        itemImage.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
        // Only the first picture is shown. With no pictures, no load request is made.
        if (item.getPictureUrlList() != null && item.getPictureUrlList().size() > 0) {
            d.c.a.b_2.t(helper.itemView.getContext())
                    .m(item.getPictureUrlList().get(0))
                    .d0(new d_2<>(new d.c.a.k.m.d.i_2(), roundedTransform))
                    .u0(itemImage);
        }
        helper.k(R.id.itemContent, TextFormatter.parseRichText(item.getContentHtml()));

    }

}
