package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.List;

/**
 * RecyclerView adapter over the caller's list, held by reference. Callers must notify the adapter
 * after changing that list.
 */
public class StopwatchAdapter extends
        RecyclerView.Adapter<StopwatchAdapter.StopwatchViewHolder> {
    private Context context;
    private List<StopwatchItem> items;

    public StopwatchAdapter(Context context,
                            List<StopwatchItem> paramList) {
        this.items = paramList;
        this.context = context;
    }

    /**
     * items must not be null, or this throws.
     */
    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(StopwatchViewHolder paramOnLapViewHolder,
                                 int paramInt) {
        // The head is stopwatch_title_head formatted with size. The title shows the current time
        // and the content shows the difference.
        paramOnLapViewHolder.headView.setText(this.context.getResources()
                .getString(R.string.stopwatch_title_head,
                        this.items.get(paramInt).getSize()));
        paramOnLapViewHolder.titleView.setText(this.items.get(paramInt)
                .getCurrentTime());
        paramOnLapViewHolder.contentView.setText(this.items.get(paramInt)
                .getDifferenceTime());
    }

    public StopwatchViewHolder onCreateViewHolder(ViewGroup paramViewGroup,
                                                  int paramInt) {
        return new StopwatchViewHolder(LayoutInflater.from(this.context)
                .inflate(R.layout.item_stopwatch_layout, paramViewGroup, false));
    }

    /**
     * Holds the three TextViews so binding does not look them up again.
     */
    class StopwatchViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private TextView headView;
        private TextView titleView;

        StopwatchViewHolder(View paramView) {
            super(paramView);
            this.headView = ((TextView) paramView.findViewById(R.id.tv_head));
            this.titleView = ((TextView) paramView.findViewById(R.id.tv_title));
            this.contentView = ((TextView) paramView
                    .findViewById(R.id.tv_content));

        }
    }
}
