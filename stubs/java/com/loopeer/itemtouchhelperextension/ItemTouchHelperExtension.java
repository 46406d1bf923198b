// Stand-in for the ItemTouchHelperExtension library's ItemTouchHelperExtension: the library isn't
// served here. This one is built on androidx.recyclerview's ItemTouchHelper.
package com.loopeer.itemtouchhelperextension;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An ItemTouchHelper whose rows with an {@link Extension} holder do not swipe away: a row swiped
 * left follows the finger up to its action width and, released past half of it, stays open there
 * so the action behind it can be tapped; released before, it closes again. An open row closes when
 * it is swiped right, when another row is swiped or when it leaves the screen. Other rows behave as
 * with ItemTouchHelper. The callback gets the row's position as onChildDraw's dX, so it moves
 * whatever part of the row it chooses. Callback methods not handed on here (drop targets,
 * draw-over, animation durations) keep ItemTouchHelper's defaults.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    private final Bridge bridge;

    /** Callback of the helper: the same contract as ItemTouchHelper.Callback. */
    public abstract static class Callback extends ItemTouchHelper.Callback {
        public Callback() {
        }
    }

    public ItemTouchHelperExtension(Callback callback) {
        this(new Bridge(callback));
    }

    private ItemTouchHelperExtension(Bridge bridge) {
        super(bridge);
        this.bridge = bridge;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (bridge.recyclerView != recyclerView) {
            bridge.close();
            super.attachToRecyclerView(recyclerView);
            bridge.recyclerView = recyclerView;
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        super.onChildViewDetachedFromWindow(view);
        if (bridge.open != null && bridge.open.itemView == view) {
            bridge.close();
        }
    }

    /**
     * The callback ItemTouchHelper really runs: it hands every call to the app's callback, keeps
     * Extension rows from being swiped away, and turns the finger's dX into the row's position.
     */
    private static final class Bridge extends ItemTouchHelper.Callback {

        private final Callback callback;
        RecyclerView recyclerView;
        RecyclerView.ViewHolder open;
        private RecyclerView.ViewHolder swiping;
        private float swipeStartX;
        private float swipeX;

        Bridge(Callback callback) {
            this.callback = callback;
        }

        private static float width(RecyclerView.ViewHolder holder) {
            return Math.max(0f, ((Extension) holder).getActionWidth());
        }

        /** Moves the open row back to closed at once. */
        void close() {
            RecyclerView.ViewHolder holder = open;
            open = null;
            if (holder != null && recyclerView != null) {
                callback.onChildDraw(new Canvas(), recyclerView, holder, 0f, 0f, ACTION_STATE_SWIPE, false);
                callback.clearView(recyclerView, holder);
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int flags = callback.getMovementFlags(recyclerView, viewHolder);
            // An open row may always be pushed back to the right.
            return viewHolder == open ? flags | makeMovementFlags(0, RIGHT) : flags;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder instanceof Extension && actionState == ACTION_STATE_SWIPE) {
                if (open != null && open != viewHolder) {
                    close();
                }
                swiping = viewHolder;
                swipeStartX = viewHolder == open ? -width(viewHolder) : 0f;
                swipeX = swipeStartX;
            } else if (viewHolder == null && swiping != null) {
                float width = width(swiping);
                if (width > 0 && swipeX <= -width / 2) {
                    open = swiping;
                } else if (open == swiping) {
                    open = null;
                }
                swiping = null;
            }
            callback.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (viewHolder instanceof Extension && actionState == ACTION_STATE_SWIPE) {
                float width = width(viewHolder);
                if (isCurrentlyActive && viewHolder == swiping) {
                    swipeX = Math.max(-width, Math.min(0f, swipeStartX + dX));
                    dX = swipeX;
                } else {
                    // Released: the row goes straight to where it settles.
                    dX = viewHolder == open ? -width : 0f;
                }
            }
            callback.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            callback.clearView(recyclerView, viewHolder);
            if (viewHolder == open) {
                callback.onChildDraw(new Canvas(), recyclerView, viewHolder, -width(viewHolder), 0f, ACTION_STATE_SWIPE, false);
            }
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return viewHolder instanceof Extension ? Float.MAX_VALUE : callback.getSwipeThreshold(viewHolder);
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            return swiping != null ? Float.MAX_VALUE : callback.getSwipeEscapeVelocity(defaultValue);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return callback.onMove(recyclerView, viewHolder, target);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            callback.onSwiped(viewHolder, direction);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return callback.isLongPressDragEnabled();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return callback.isItemViewSwipeEnabled();
        }
    }
}
