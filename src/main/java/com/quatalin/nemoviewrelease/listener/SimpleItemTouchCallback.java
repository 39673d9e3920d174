/*
 * Lets a RecyclerView item be swiped by moving only its child view with id ial_foreground, so the
 * rest of the row stays in place beneath it. ItemTouchHelper calls the select, draw and clear
 * hooks during a gesture, and each one looks up that foreground and hands it to the default UI
 * util. A finished swipe is passed to the listener along with the item's adapter position.
 */
package com.quatalin.nemoviewrelease.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.quatalin.nemoviewrelease.R;

/**
 *  To manage a swipe on a RecyclerView Item
 */

public class SimpleItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Implemented by the list's owner to react to a completed swipe.
     */
    public interface RecyclerViewItemSwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    private RecyclerViewItemSwipeListener listener;

    public SimpleItemTouchCallback(int dragDirs, int swipeDirs, RecyclerViewItemSwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * Returning true accepts every drag, but no item is reordered here.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Reset the foreground view
        final View foregroundView = viewHolder.itemView.findViewById(R.id.ial_foreground);
        // Restores the foreground's translation once the gesture ends or is cancelled.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // The position is read before the listener runs, since the listener may remove the item
        // from the adapter.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null when the gesture goes idle, so there is then no view to
        // select.
        if (viewHolder != null) {
            final View foregroundView = viewHolder.itemView.findViewById(R.id.ial_foreground);
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = viewHolder.itemView.findViewById(R.id.ial_foreground);
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = viewHolder.itemView.findViewById(R.id.ial_foreground);
        // Only the foreground is shifted by dX, so the item's other views stay put and show
        // through as it slides.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }
}
