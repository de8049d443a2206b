/*
 * Binds a post card made of the first picture and the parsed rich-text content. The picture is
 * centre-cropped and rounded by Glide, and the view's outline is rounded to the same radius. That
 * radius comes from the dimen_12 resource, read on the first bind and then kept in the two fields
 * for later binds.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.FollowContentItem;

import app.ui.TextFormatter;
import app.ui.outline.RoundOutlineProvider;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class HotUserContentItemAdapter extends BaseAdapter<FollowContentItem> {

    public int cornerRadius;
    public RoundedCorners roundedTransform;

    public HotUserContentItemAdapter() {
        super(R.layout.item_follow_square_user_item);
    }

    @Override
    public void convert(BaseViewHolder helper, FollowContentItem item) {
        // The constructor has no Context, so the radius is read from the first bound view's
        // resources. After that the cached transformation is reused.
        if (roundedTransform == null) {
            cornerRadius = helper.itemView.getResources()
                    .getDimensionPixelOffset(R.dimen.dimen_12);
            roundedTransform = new RoundedCorners(cornerRadius);
        }
        ImageView itemImage = helper.getView(R.id.itemImage);
        itemImage.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
        if (item.getPictureUrlList() != null && item.getPictureUrlList().size() > 0) {
            // CenterCrop runs before RoundedCorners, so the corners are cut from the
            // already-cropped bitmap.
            com.bumptech.glide.Glide.with(helper.itemView.getContext())
                    .load(item.getPictureUrlList().get(0))
                    .transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), roundedTransform))
                    .into(itemImage);
        }
        helper.setText(R.id.itemContent, TextFormatter.parseRichText(item.getContentHtml()));

    }

}
