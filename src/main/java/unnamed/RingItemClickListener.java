/*
 * Callback that AlarmRingAdapter calls with the position of a tapped content row.
 */
package unnamed;

public interface RingItemClickListener {

    void onClickItem(int position);
}
