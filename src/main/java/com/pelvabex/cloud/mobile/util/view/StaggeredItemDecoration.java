/*
 * Sets column gaps for a two-column staggered grid whose adapter is a RecommendAdapter with
 * optional headers. Header rows get edge spacing on both sides. Other items get edge spacing on
 * their outer side and half the gutter on the inner side, so two neighbours add up to one gutter.
 * Every item gets edge spacing on top.
 */
package com.pelvabex.cloud.mobile.util.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvabex.cloud.mobile.square.adapter.RecommendAdapter;

public class StaggeredItemDecoration extends RecyclerView.ItemDecoration {

    public int edgeSpacing; // left, right, top
    public int gutterWidth; // internal horizontal spacing

    public StaggeredItemDecoration() {
    }

    public StaggeredItemDecoration(int edgeSpacing, int gutterWidth) {
        this.edgeSpacing = edgeSpacing;
        this.gutterWidth = gutterWidth;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The casts here and below need a StaggeredGridLayoutManager and a RecommendAdapter; any
        // other pairing throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = layoutParams.getSpanIndex();

        int headerCount = ((RecommendAdapter) parent.getAdapter()).getHeaderLayoutCount(); // header count
        int position = parent.getChildAdapterPosition(view); // item position
        if (headerCount > 0) {
            if (position < headerCount) {
                outRect.right = outRect.left = edgeSpacing;
            } else {
                if (spanIndex == 0) {
                    outRect.left = edgeSpacing;
                    // Example: gutterWidth 10 gives 5 on each inner side, 10 in total; an odd 9
                    // gives 4 and 4, since integer division drops the remainder.
                    outRect.right = gutterWidth / 2;
                } else {
                    outRect.right = edgeSpacing;
                    outRect.left = gutterWidth / 2; //gutter on left
                }
            }
        } else {
            if (spanIndex == 0) {
                outRect.left = edgeSpacing;
                outRect.right = gutterWidth / 2;
            } else {
                outRect.right = edgeSpacing;
                outRect.left = gutterWidth / 2; //gutter on left
            }
        }
        outRect.top = edgeSpacing; //each item top
    }
}
