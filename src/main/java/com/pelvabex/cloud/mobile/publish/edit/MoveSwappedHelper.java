/*
 * Plugged into an ItemTouchHelper, it decides at each drag start whether the item may move. It
 * forwards each step of the drag to the listener, which has to reorder the data.
 */
package com.pelvabex.cloud.mobile.publish.edit;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.publish.media.MediaSwapListener;

/**
 * 拖动交换: long-press drag in the picture grid of the publish editor. A drag starts only when the
 * listener allows it (canSwap), and each move is handed to onSwap; there is no swipe.
 */
public class MoveSwappedHelper extends ItemTouchHelper.Callback {
    public MediaSwapListener swapListener;

    public MoveSwappedHelper(MediaSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning 0 disables both drag and swipe for this item. The check runs at every drag
        // start, so canSwap may change at any time, and a null listener simply means no dragging.
        if (swapListener == null || !swapListener.canSwap()) {
            return 0;
        }
        // All four directions are allowed because the items sit in a grid. The swipe flags are 0,
        // so onSwiped is never called.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper that the item now sits at the target's position, so
        // onSwap must move the data between these two adapter positions.
        swapListener.onSwap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
