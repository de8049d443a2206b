/*
 * Supplies the banner carousel with one full-size image page per BannerItem. onCreateHolder builds
 * a bare ImageView that fills its parent, and onBindView loads the item's first picture URL into
 * it through Glide, center-cropped and rounded. The corner radius and its RoundedCorners transform
 * are adapter fields, so every page shares them once the first bind has filled them in.
 */
package com.pelvabex.cloud.mobile.circle;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.pelvabex.cloud.mobile.R;
import com.pelvabex.cloud.mobile.entity.BannerItem;
import com.youth.banner.adapter.BannerAdapter;

import app.ui.outline.RoundOutlineProvider;

import java.util.List;

public class ImageBannerAdapter extends BannerAdapter<BannerItem, ImageBannerAdapter.ImageViewHolder> {

    /**
     * Pixel radius read from R.dimen.dimen_12; it stays 0 until the first bind and is then reused
     * for each page's outline provider.
     */
    public int cornerRadius;
    public RoundedCorners cornerTransform;
    public ImageBannerAdapter(List<BannerItem> items) {
        super(items);
    }

    @Override
    public void onBindView(ImageViewHolder holder, BannerItem data, int position, int size) {
        // 圆角变换只在首次绑定时创建
        if (cornerTransform == null){
           cornerRadius =holder.imageView.getResources().getDimensionPixelOffset(R.dimen.dimen_12);
           cornerTransform =  new RoundedCorners(cornerRadius);
        }
        holder.imageView.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
        // Only the first entry of pictureUrlList is shown, so the list must hold at least one URL.
        // CenterCrop runs before the rounding, so the corners are cut on the cropped frame.
        Glide.with(holder.imageView.getContext()).load(data.pictureUrlList.get(0))
                .transform(new MultiTransformation<>(new CenterCrop(), cornerTransform))
                .into(holder.imageView);
    }

    @Override
    public ImageViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(imageView);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }

}
