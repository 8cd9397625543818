/*
 * Turns RecyclerView touch gestures into calls on an ItemTouchListener: a long press starts a
 * vertical drag, and a horizontal swipe removes the item. ItemTouchHelper reads the allowed
 * directions from getMovementFlags. It then calls onMove each time a dragged item passes another,
 * and onSwiped once an item is swiped away.
 */
package com.cyritec.listeningenglish.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.cyritec.listeningenglish.listener.ItemTouchListener;

public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Receives adapter positions for both gestures; the listener must update its own data to
     * match.
     */
    private final ItemTouchListener listener;

    public DragCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        listener.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so the drag continues from
        // the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.removeItem(viewHolder.getAdapterPosition());
    }
}
