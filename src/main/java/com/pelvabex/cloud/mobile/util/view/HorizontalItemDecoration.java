/*
 * Adds left-side gaps to items of a horizontal RecyclerView list: a separate lead-in for the first
 * item, a uniform gap before every other item, and a trailing gap after the last. The three public
 * values are read on each layout pass, so setter changes take effect the next time offsets are
 * computed.
 */
package com.pelvabex.cloud.mobile.util.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvabex.cloud.mobile.util.LogUtils;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 第一个item的左边偏移
     */
    public int firstItemOffset;

    /**
     * 最后一个item的右边偏移
     */
    public int lastItemOffset;

    /**
     * item间距
     */
    public int itemSpacing;

    /**
     * Leaves all three values at zero, so every item gets default offsets until setItemSpacing is
     * called.
     */
    public HorizontalItemDecoration() {
    }

    public void setFirstItemOffset(int firstItemOffset) {
        this.firstItemOffset = firstItemOffset;
    }

    public void setLastItemOffset(int lastItemOffset) {
        this.lastItemOffset = lastItemOffset;
    }

    /**
     * 设置item之间间距
     */
    public HorizontalItemDecoration(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    /**
     * 设置item之间间距
     */
    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (null == parent.getAdapter()) {
            return;
        }

        int childCount = parent.getAdapter().getItemCount();
        if (childCount == 0) {
            return;
        }

        // Example with 4 items, firstItemOffset 16, itemSpacing 8, lastItemOffset 16: item 0 gets
        // left 16, items 1 to 3 get left 8, and item 3 also gets right 16.
        int position = parent.getChildAdapterPosition(view);
        LogUtils.i("childCount : " + childCount + " position : " + position);

        if (position == 0 && firstItemOffset > 0) {
            outRect.left = firstItemOffset;
            return;
        }

        if (itemSpacing > 0) {
            outRect.left = itemSpacing;
            if (position == childCount - 1) {
                outRect.right = lastItemOffset;
            }
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
