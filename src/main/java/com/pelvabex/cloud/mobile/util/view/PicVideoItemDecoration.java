/*
 * Spaces RecyclerView items for grid and horizontal-list layouts, choosing the rule from the
 * attached layout manager on each call. Grids get left and top gaps on every cell, plus a right
 * gap on the last column when includeEdge is set. Horizontal lists get left, top and bottom gaps,
 * plus a right gap on the last item. Vertical lists get no offsets.
 */
package com.pelvabex.cloud.mobile.util.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PicVideoItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public boolean includeEdge;

    /**
     * Defaults includeEdge to true, so grids close their right edge.
     */
    public PicVideoItemDecoration(int spacing) {
        this(spacing, true);
    }

    public PicVideoItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // GridLayoutManager is a subclass of LinearLayoutManager, so the grid test must come first
        // or grids would take the linear branch.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager != null ? layoutManager.getSpanCount() : 0;
            if (spanCount > 0) {
                if (null == parent.getAdapter()) {
                    return;
                }

                int childCount = parent.getAdapter().getItemCount();
                if (childCount == 0) {
                    return;
                }

                int position = parent.getChildAdapterPosition(view); // item position
                // Example: spanCount 3 and position 5 give column 2, the last column, so with
                // includeEdge that item also gets right spacing.
                int column = position % spanCount; // item column

                if (includeEdge) {
                    if (column + 1 == spanCount) {
                        outRect.right = spacing; // last column right spacing
                    }
                }

                outRect.left = spacing; //item left
                outRect.top = spacing; // item top
            }
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (null == parent.getAdapter()) {
                return;
            }

            int childCount = parent.getAdapter().getItemCount();
            if (childCount == 0) {
                return;
            }

            int orientation = layoutManager.getOrientation(); // item orientation

            int position = parent.getChildAdapterPosition(view); // item position
            if (orientation == OrientationHelper.HORIZONTAL) {
                // This right gap on the last item ignores includeEdge.
                if (position + 1 == childCount) {
                    outRect.right = spacing; //last item right spacing
                }
                outRect.left = spacing; //item left
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        }
    }
}
