/*
 * Starts thumbnail requests for a page of recommended items on a pool thread, one Glide request
 * per item from startIndex to the end of the list. It also carries the fragment, placeholder
 * height and column width that each ThumbnailTarget reads back when its load ends.
 */
package com.pelvabex.cloud.mobile.square.fragment;

import com.bumptech.glide.Glide;
import com.pelvabex.cloud.mobile.entity.RecommendContentItem;

import java.util.List;

public class ThumbnailTask implements Runnable {

    public final RecommendFragment fragment;

    public final int startIndex;

    public final List<RecommendContentItem> items;

    public final int placeholderHeight;

    public final int columnWidth;

    public ThumbnailTask(RecommendFragment fragment, int startIndex, List<RecommendContentItem> items, int placeholderHeight, int columnWidth) {
        this.fragment = fragment;
        this.startIndex = startIndex;
        this.items = items;
        this.placeholderHeight = placeholderHeight;
        this.columnWidth = columnWidth;
    }

    @Override
    public void run() {
        if (startIndex >= items.size()) {
            return;
        }
        for (int i = startIndex; i < items.size(); i++) {
            RecommendContentItem item = items.get(i);
            // Checked on each item, so the loop stops once the fragment no longer has a context.
            if (fragment.getContext() == null) {
                return;
            }

            // Items with no small-picture URL get no request here; the index i is passed on as the
            // item's position.
            if (item.getPictureScaleSmallUrlList() != null && item.getPictureScaleSmallUrlList().size() > 0) {
                Glide.with(fragment.getContext())
                        .asBitmap()
                        .load(item.getPictureScaleSmallUrlList().get(0))
                        .into(new ThumbnailTarget(this, item, i));
            }
        }
    }
}
