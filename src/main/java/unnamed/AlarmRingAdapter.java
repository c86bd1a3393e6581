/*
 * RecyclerView adapter over AlarmRingInfo entries, where each entry's type picks its row. Type 0
 * is a title row, and type 1 is a content row that shows a ring model's title, with a click icon
 * when isClick is true. Tapping a content row passes its bind-time position to the
 * RingItemClickListener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import clock.lock.screen.clocklocker.alarm.model.AlarmRingModel;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.List;

public class AlarmRingAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AlarmRingInfo> items;
    private RingItemClickListener listener;

    public AlarmRingAdapter(Context context, List<AlarmRingInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type value is what onCreateViewHolder switches on.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding is chosen by holder class, so the holder created for this position's type
        // decides which branch runs.
        final AlarmRingInfo info = items.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).titleView.setText(info.getTitle());

        } else if (holder instanceof ContentHolder) {
            // Content entries must carry a non-null model.
            final AlarmRingModel model = info.getModel();
            ((ContentHolder) holder).titleView.setText(model.getTitle());
            ((ContentHolder) holder).clickIcon.setVisibility(model.isClick() ? View.VISIBLE : View.GONE);
            ((ContentHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // This is the position as of this bind, so the items must be re-bound
                        // after the list changes for clicks to match.
                        listener.onClickItem(position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            // title row
            case 0:
                // The parent is passed with attachToRoot false, so its layout parameters apply
                // while RecyclerView does the attaching.
                view = LayoutInflater.from(context).inflate(R.layout.item_alarm_ring_title, parent, false);
                holder = new TitleHolder(view);
                break;

            // ring content row
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_alarm_ring_content, parent, false);
                holder = new ContentHolder(view);
                break;

            default:

                break;
        }
        return holder;
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Caches the title, the click icon and the tappable root view of a content row.
     */
    class ContentHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private View root;
        private ImageView clickIcon;

        public ContentHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            clickIcon = (ImageView) itemView.findViewById(R.id.iv_click);
            root = itemView.findViewById(R.id.root);
        }
    }

    /**
     * Until a listener is set, taps on content rows do nothing.
     */
    public void setItemListener(RingItemClickListener listener) {
        this.listener = listener;
    }

}
