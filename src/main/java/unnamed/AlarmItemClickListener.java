/*
 * Callback that AlarmListAdapter calls with the list position of a tapped alarm row.
 */
package unnamed;

public interface AlarmItemClickListener {

    void onMyClickItem(int position);
}
