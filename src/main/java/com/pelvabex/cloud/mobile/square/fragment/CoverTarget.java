/*
 * Receives the full-size cover bitmap, which is requested only after an item's thumbnail fails,
 * sizes the item from it and posts an adapter update to the UI thread. Both outcomes set a height
 * and width on the item and then post an update, so the item still reaches the adapter when this
 * last load fails too.
 */
package com.pelvabex.cloud.mobile.square.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;
import com.pelvabex.cloud.mobile.util.LogUtils;

public class CoverTarget extends SimpleTarget<Bitmap> {

    public final RecommendFragment fragment;

    public final RecommendContentItem item;

    public final int placeholderHeight;

    public final int columnWidth;

    public final int position;

    public CoverTarget(RecommendFragment fragment, RecommendContentItem item, int placeholderHeight, int columnWidth, int position) {
        this.fragment = fragment;
        this.item = item;
        this.placeholderHeight = placeholderHeight;
        this.columnWidth = columnWidth;
        this.position = position;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);

        // On failure the item falls back to the placeholder height, which preloadImages sets to
        // 40% of the column width.
        item.setHeight(placeholderHeight);
        item.setWidth(columnWidth);
        if (fragment.getActivity() != null && RecommendFragment.getAdapter(fragment) != null) {
            fragment.getActivity().runOnUiThread(new CoverFailureUpdate(this));
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        float width = resource.getWidth();
        float height = resource.getHeight();
        LogUtils.d("width = " + width + ",height = " + height);
        float scale = height / width;

        int itemHeight;
        // Height follows the bitmap's aspect ratio but is capped at 1.5 column widths; for a 474
        // px column, a bitmap 400 px wide and 800 px tall (scale 2.0) gives 711 px, and one 600 px
        // wide and 400 px tall gives 316 px.
        if (scale > 1.5) {
            itemHeight = (int) (columnWidth * 1.5);
        } else {
            itemHeight = (int) (columnWidth * scale);
        }

        item.setHeight(itemHeight);
        item.setWidth(columnWidth);
        if (fragment.getActivity() != null && RecommendFragment.getAdapter(fragment) != null) {
            fragment.getActivity().runOnUiThread(new CoverSuccessUpdate(this));
        }
    }
}
