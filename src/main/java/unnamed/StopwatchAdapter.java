/*
 * RecyclerView adapter that shows one row per StopwatchItem: a head built from the item's size
 * through a string resource, its current time and its difference time. It keeps the list passed
 * in, so after changing that list the caller must notify the adapter for rows to update.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.List;

public class StopwatchAdapter extends
        RecyclerView.Adapter<StopwatchAdapter.StopwatchViewHolder> {
    private Context context;
    private List<StopwatchItem> items;

    public StopwatchAdapter(Context context,
                            List<StopwatchItem> laps) {
        this.items = laps;
        this.context = context;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(StopwatchViewHolder holder,
                                 int position) {
        // size is a String passed as the format argument of stopwatch_title_head.
        holder.headView.setText(this.context.getResources()
                .getString(R.string.stopwatch_title_head,
                        this.items.get(position).getSize()));
        holder.titleView.setText(this.items.get(position)
                .getCurrentTime());
        holder.contentView.setText(this.items.get(position)
                .getDifferenceTime());
    }

    public StopwatchViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        return new StopwatchViewHolder(LayoutInflater.from(this.context)
                .inflate(R.layout.item_stopwatch_layout, parent, false));
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding does no lookups.
     */
    class StopwatchViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private TextView headView;
        private TextView titleView;

        StopwatchViewHolder(View itemView) {
            super(itemView);
            this.headView = ((TextView) itemView.findViewById(R.id.tv_head));
            this.titleView = ((TextView) itemView.findViewById(R.id.tv_title));
            this.contentView = ((TextView) itemView
                    .findViewById(R.id.tv_content));

        }
    }
}
