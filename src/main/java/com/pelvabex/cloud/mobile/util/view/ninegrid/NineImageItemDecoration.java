/*
 * Sets the gaps between cells of the nine-image grid, using a 4dp space and choosing the pattern
 * from the adapter's item count and each cell's span. Edge cells get no outer offset, so the grid
 * sits flush with its container, while inner gaps come out one space wide. The span comes from the
 * layout manager's SpanSizeLookup, which reads the owning view's mediaCount, so the two must
 * agree. With three images the grid holds two items of span 6.
 */
package com.pelvabex.cloud.mobile.util.view.ninegrid;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DensityUtils;

public class NineImageItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // 有多少个条目
        int itemCount = layoutManager.getItemCount();
        // 获取条目位置
        int childLayoutPosition = parent.getChildLayoutPosition(view);
        // This is the same span the layout uses. Only the two-item case reads it, to tell cells
        // placed side by side from stacked ones.
        int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(childLayoutPosition);
        int space = DensityUtils.dpToPx(parent.getContext(), 4);
        if (itemCount <= 0) {
            return;
        }
        switch (itemCount) {
            case 6:
            case 9:
                // Only the last three positions, the bottom row of thirds, get no bottom gap.
                if (childLayoutPosition >= itemCount - 3) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = space;
                }
                // Each row of thirds splits the gap so every cell gives up two thirds of a space.
                // With a 12px space the left/right offsets are 0/8, 4/4 and 8/0, so each inner gap
                // is 8+4 = 12px and each cell is 8px narrower.
                switch (childLayoutPosition % 3) {
                    case 0:
                        outRect.left = 0;
                        outRect.right = (int) (space * 0.6666666666666666);
                        break;
                    case 1:
                        outRect.left = outRect.right = (int) (space * 0.3333333333333333);
                        break;
                    case 2:
                        outRect.right = 0;
                        outRect.left = (int) (space * 0.6666666666666666);
                        break;
                }
                break;

            case 5:
            case 8:
                if (childLayoutPosition >= itemCount - 3) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = space;
                }
                if (childLayoutPosition < 2) {
                    switch (childLayoutPosition % 2) {
                        case 0:
                            outRect.left = 0;
                            outRect.right = space / 2;
                            break;
                        default:
                            outRect.left = space / 2;
                            outRect.right = 0;
                            break;
                    }
                } else {
                    // Thirds start at position 2, so position modulo 3 is 2 for the first cell of
                    // a row, 0 for the middle one and 1 for the last. Positions 2, 3 and 4 give 2,
                    // 0 and 1.
                    switch (childLayoutPosition % 3) {
                        case 0:
                            outRect.left = outRect.right = (int) (space * 0.3333333333333333);
                            break;
                        default:
                            outRect.right = 0;
                            outRect.left = (int) (space * 0.6666666666666666);
                            break;
                        case 2:
                            outRect.left = 0;
                            outRect.right = (int) (space * 0.6666666666666666);
                            break;
                    }
                }
                break;

            case 7:
                if (childLayoutPosition >= itemCount - 3) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = space;
                }
                if (childLayoutPosition < 4) {
                    switch (childLayoutPosition % 2) {
                        case 0:
                            outRect.right = space / 2;
                            outRect.left = 0;
                            break;
                        default:
                            outRect.right = 0;
                            outRect.left = space / 2;
                            break;
                    }
                } else {
                    // The thirds here are positions 4, 5 and 6, matched directly against itemCount
                    // - 3, itemCount - 2 and itemCount - 1.
                    int lastLine = itemCount - 3;
                    if (childLayoutPosition == lastLine) {
                        outRect.left = 0;
                        outRect.right = (int) (space * 0.6666666666666666);
                    } else if (childLayoutPosition == itemCount - 2) {
                        outRect.left = outRect.right = (int) (space * 0.3333333333333333);
                    } else if (childLayoutPosition == itemCount - 1) {
                        // the last item, like the last of any row of thirds, takes ⅔ on its left
                        outRect.right = 0;
                        outRect.left = (int) (space * 0.6666666666666666);
                    } else {
                        outRect.right = 0;
                        outRect.left = (int) (space * 0.6666666666666666);
                    }
                }
                break;

            case 4:
                // Two rows of two: only the top row gets a bottom gap.
                if (childLayoutPosition < 2) {
                    outRect.bottom = space;
                } else {
                    outRect.bottom = 0;
                }
                switch (childLayoutPosition % 2) {
                    case 0:
                        outRect.left = 0;
                        outRect.right = space / 2;
                        break;
                    default:
                        outRect.left = space / 2;
                        outRect.right = 0;
                        break;
                }
                break;
            case 2:
                // Span 3 means two images side by side, each giving up half a space toward the
                // middle.
                if (spanSize == 3) {
                    outRect.bottom = 0;
                    if (childLayoutPosition == 0) {
                        outRect.left = 0;
                        outRect.right = space / 2;
                    } else {
                        outRect.left = space / 2;
                        outRect.right = 0;
                    }
                } else if (spanSize == 6) {
                    // Span 6 with two items is the three-image layout. The two remaining images
                    // are stacked, and the vertical gap is split between them.
                    if (childLayoutPosition == 0) {
                        outRect.top = 0;
                        outRect.bottom = space / 2;
                    } else if (childLayoutPosition == 1) {
                        outRect.top = space / 2;
                        outRect.bottom = 0;
                    }
                }
                break;
            default:
                // Any other count, such as a single image, gets no left, right or bottom offset.
                outRect.bottom = 0;
                outRect.right = 0;
                outRect.left = 0;
                break;

        }
    }
}
