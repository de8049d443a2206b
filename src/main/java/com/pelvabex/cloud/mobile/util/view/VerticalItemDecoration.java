/*
 * Adds vertical gaps to items of a RecyclerView list: a top offset for the first item, a uniform
 * top gap for the others, and a bottom offset for the last. A single-item list is handled apart
 * and takes both end offsets at once.
 */
package com.pelvabex.cloud.mobile.util.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvabex.cloud.mobile.util.LogUtils;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 第一个item的顶部偏移
     */
    public int firstItemOffset;

    /**
     * 最后一个item的底部偏移
     */
    public int lastItemOffset;

    /**
     * item间距
     */
    public int itemSpacing;


    /**
     * 设置item之间间距
     */
    public VerticalItemDecoration(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public void setFirstItemOffset(int firstItemOffset) {
        this.firstItemOffset = firstItemOffset;
    }

    public void setLastItemOffset(int lastItemOffset) {
        this.lastItemOffset = lastItemOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call zeroes outRect, so each item starts with no offsets before the rules
        // below.
        super.getItemOffsets(outRect, view, parent, state);

        if (null == parent.getAdapter()) {
            return;
        }

        int childCount = parent.getAdapter().getItemCount();
        if (childCount == 0) {
            return;
        }

        // With one item, both end offsets apply even when zero, and the spacing check is skipped.
        if (childCount == 1) {
            outRect.top = firstItemOffset;
            outRect.bottom = lastItemOffset;
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        LogUtils.i("childCount : " + childCount + " position : " + position);

        // Example with 3 items, firstItemOffset 16, itemSpacing 8, lastItemOffset 24: item 0 gets
        // top 16, item 1 gets top 8, and item 2 gets top 8 and bottom 24.
        if (position == 0 && firstItemOffset > 0) {
            outRect.top = firstItemOffset;
            return;
        }

        if (itemSpacing > 0) {
            outRect.top = itemSpacing;
            if (position == childCount - 1) {
                outRect.bottom = lastItemOffset;
            }
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
