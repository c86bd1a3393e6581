/*
 * Adapts ItemTouchHelper to an ItemTouchListener such as NotificationAdapter: horizontal swipes in
 * either direction dismiss a row, and drag steps are passed on as moves. While swiping, the row
 * slides with the finger and fades out.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeDismissCallback extends ItemTouchHelper.Callback {

    private ItemTouchListener itemTouchListener;

    public SwipeDismissCallback(ItemTouchListener listener){
        itemTouchListener  = listener;
    }
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Long-press drag is off, so the up and down drag applies
        // only if a drag is started explicitly.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with distance: on a 400-pixel row, a dX of -100 gives 1 -
            // 100/400 = 0.75, and a full-width swipe gives 0.
            float alpha = 1.0F - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder src, RecyclerView.ViewHolder target) {
        // The listener swaps and notifies itself; returning false keeps ItemTouchHelper from
        // calling onMoved.
        itemTouchListener.onItemMove(src.getAdapterPosition(), target.getAdapterPosition());
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The faded view is restored to full opacity before the listener removes the item.
        viewHolder.itemView.setAlpha(1.0F);
        itemTouchListener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
