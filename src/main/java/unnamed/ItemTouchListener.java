package unnamed;

/**
 * Responds to move and dismiss events of list items.
 *
 */
public interface ItemTouchListener {

    /**
     * Called when an item has been dismissed by a swipe.
     *
     * @param index The position of the item dismissed.
     */
    void onItemDismiss(int index);

    /**
     * Called when an item has been dragged far enough to trigger a move.
     *
     * @param fromIndex The starting position of the item.
     * @param toIndex The ending position of the item.
     */
    void onItemMove(int fromIndex, int toIndex);
}
