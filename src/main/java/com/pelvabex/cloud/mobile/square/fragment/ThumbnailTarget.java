/*
 * Receives the small thumbnail bitmap for one item of a ThumbnailTask batch. A successful load
 * sizes the item from the bitmap's aspect ratio and posts a ThumbnailUpdate to the UI thread. A
 * failed load falls back to the item's first full-size picture through
 * RecommendFragment.loadItemImage, and the CoverTarget created there finishes the update.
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

public class ThumbnailTarget extends SimpleTarget<Bitmap> {

    public final ThumbnailTask task;

    public final RecommendContentItem item;

    public final int position;

    public ThumbnailTarget(ThumbnailTask task, RecommendContentItem item, int position) {
        this.task = task;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);

        // When there is no full-size URL the fallback is skipped, so this item is never passed to
        // the adapter.
        if (item.getPictureUrlList() != null && item.getPictureUrlList().size() > 0) {
            RecommendFragment.loadItemImage(task.fragment, item, task.placeholderHeight, task.columnWidth, position);
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        float width = resource.getWidth();
        float height = resource.getHeight();
        LogUtils.d("width = " + width + ",height = " + height);
        float scale = height / width;

        int itemHeight;
        // Uses the same sizing rule as CoverTarget: height is the column width times height/width,
        // capped at 1.5 times the column width.
        if (scale > 1.5) {
            itemHeight = (int) (task.columnWidth * 1.5);
        } else {
            itemHeight = (int) (task.columnWidth * scale);
        }
        item.setHeight(itemHeight);
        item.setWidth(task.columnWidth);
        if (task.fragment.getActivity() != null && RecommendFragment.getAdapter(task.fragment) != null) {
            task.fragment.getActivity().runOnUiThread(new ThumbnailUpdate(this));
        }

    }
}
