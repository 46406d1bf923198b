package hu.garvibex.adapter3g.android.swipe;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

import hu.garvibex.adapter3g.android.adapters.NotificationListAdapter;

/**
 * Swipe handling of the notification list: a row slides towards the start to reveal its delete
 * action. Rows are not moved and a swipe removes nothing; deleting is the action's click.
 */
public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.START);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Slides the row's content, not the whole row, so the action area behind it shows. A row
     * without spring stops once the whole action area is visible.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        NotificationListAdapter.ItemBaseViewHolder holder = (NotificationListAdapter.ItemBaseViewHolder) viewHolder;
        float translationX = dX;
        if (viewHolder instanceof NotificationListAdapter.ItemSwipeWithActionWidthNoSpringViewHolder) {
            translationX = Math.max(dX, -holder.mActionContainer.getWidth());
        }
        holder.mViewContent.setTranslationX(translationX);
    }
}
