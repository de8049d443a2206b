/*
 * Binds recommended content cards: a cover image, a label for types 1 to 3, the rich-text body, an
 * optional location, the author's avatar and name, and the like state and count. Items can be
 * cleared all at once or appended one at a time, and the change notices account for header rows.
 * Taps on the like icon and on the like count are both registered as child clicks. The image
 * outline provider is created on the first bind, because its corner radius is read from resources
 * through a bound view.
 */
package com.pelvabex.cloud.mobile.square.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.base.BaseAdapter;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;

import app.ui.DensityUtils;
import app.ui.ImageLoader;
import app.ui.TextFormatter;
import app.ui.outline.RoundOutlineProvider;

public class RecommendAdapter extends BaseAdapter<RecommendContentItem> {
    private RoundOutlineProvider authorOutlineProvider;
    /**
     * Null until the first convert call creates it with the dimen_12 radius; every later card
     * reuses it.
     */
    public RoundOutlineProvider imageOutlineProvider;
    /**
     * Corner radius in pixels, set once together with imageOutlineProvider.
     */
    private int cornerRadius;

    public RecommendAdapter() {
        super(R.layout.item_recommend_square);
        authorOutlineProvider = new RoundOutlineProvider();
    }

    /**
     * 清除所有item
     */
    public void clearItems() {
        // Empties the adapter's own list in place, then asks for a full redraw because every row
        // is gone.
        getData().clear();
        notifyDataSetChanged();
    }

    /**
     * 在末尾添加一个item
     */
    public void addItem(RecommendContentItem item, int startIndex) {
        getData().add(item);
        // The first item takes the empty view's place, so the whole list is redrawn; later ones
        // are rows inserted after the header.
        if (getData().size() == 1) {
            notifyDataSetChanged();
        } else {
            // The new item sits at index size-1 in the data, shifted by the header rows; with one
            // header and 4 items, row 4 is reported as inserted.
            notifyItemInserted(getData().size() - 1 + getHeaderLayoutCount());
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, RecommendContentItem item) {
        // Created lazily because the radius comes from the holder's resources, which are not
        // available in the constructor.
        if (imageOutlineProvider == null) {
            cornerRadius = holder.itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_12);
            imageOutlineProvider = new RoundOutlineProvider(cornerRadius);
        }
        ImageView itemImage = holder.getView(R.id.itemImage);
        itemImage.setOutlineProvider(imageOutlineProvider);
        // With at least one small picture, the image view takes the item's own width and height in
        // pixels and loads the first small URL. A Glide request for the first full-size URL is
        // passed as the fallback, so the full-size list must also have an entry.
        if (null != item.getPictureScaleSmallUrlList() && item.getPictureScaleSmallUrlList().size() > 0) {
            ViewGroup.LayoutParams params = itemImage.getLayoutParams();
            params.width = item.getWidth();
            params.height = item.getHeight();
            itemImage.setLayoutParams(params);
            ImageLoader.loadImageWithFallback(item.getPictureScaleSmallUrlList().get(0), itemImage,
                    com.bumptech.glide.Glide.with(itemImage.getContext())
                            .load(item.getPictureUrlList().get(0)));
        } else {
            // Without small pictures the view is reset to a fixed 166dp square, so a recycled row
            // does not keep the previous card's size.
            ViewGroup.LayoutParams params = itemImage.getLayoutParams();
            params.width = DensityUtils.dpToPx(itemImage.getContext(), 166);
            params.height = DensityUtils.dpToPx(itemImage.getContext(), 166);
            itemImage.setLayoutParams(params);
        }

        TextView type = holder.getView(R.id.type);
        // Only types 1, 2 and 3 get a visible label; any other value hides it, which also clears a
        // label a recycled row was showing.
        if (item.getType() == 1) {
            type.setVisibility(View.VISIBLE);
            type.setText(mContext.getResources().getString(R.string.xianzhijiaoyi));
        } else if (item.getType() == 2) {
            type.setVisibility(View.VISIBLE);
            type.setText(mContext.getResources().getString(R.string.huodongbaoming));
        } else if (item.getType() == 3) {
            type.setVisibility(View.VISIBLE);
            type.setText(mContext.getResources().getString(R.string.qiuzhizhaopin));
        } else {
            type.setVisibility(View.GONE);
        }
        holder.setText(R.id.itemContent, TextFormatter.parseRichText(item.getContentHtml()));

        // setGone shows the view when the flag is true, so the location is visible only when it is
        // non-empty.
        holder.setGone(R.id.itemLocation, !TextUtils.isEmpty(item.getPublishLocation()))
                .setText(R.id.itemLocation, item.getPublishLocation());

        ImageView authorAvatar = holder.getView(R.id.authoAvator);
        authorAvatar.setOutlineProvider(authorOutlineProvider);
        // The author is optional, so its fields are read only when it is present; without one the
        // avatar and name a recycled row showed are cleared.
        if (item.getAuthor() != null) {
            ImageLoader.loadCircleImage(item.getAuthor().avatarUrl, authorAvatar);
            holder.setText(R.id.authorName, item.getAuthor().nickname);
        } else {
            ImageLoader.loadCircleImage(null, authorAvatar);
            holder.setText(R.id.authorName, "");
        }
        ImageView likeIcon = holder.getView(R.id.itemLikeIcon);
        // The filled icon is shown when the item is liked, otherwise the default icon.
        likeIcon.setImageResource(item.isHasLiked() ? R.mipmap.square_recommend_like
                : R.mipmap.square_recommend_like_default);

        holder.setText(R.id.itemLikeCount, TextFormatter.formatCount(item.getLikeCount()));
        // Both the icon and the count are registered, so a tap on either reaches the same
        // child-click callback with its own view id.
        holder.addOnClickListener(R.id.itemLikeIcon);
        holder.addOnClickListener(R.id.itemLikeCount);
    }
}
