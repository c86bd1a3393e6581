/*
 * List adapter that shows each PermissionItem as a row with a title, a description, an icon chosen
 * by id and status, and an on or off marker. It keeps the list reference it was given, and a null
 * list shows as empty.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.List;

public class PermissionAdapter extends BaseAdapter {
    private Context context;
    private List<PermissionItem> items;

    public PermissionAdapter(List<PermissionItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public PermissionItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call and ignores convertView, so nothing carries over from a
        // recycled row.
        View view = View.inflate(context, R.layout.item_permission_listview, null);
        PermissionItem item = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.icon_permission);
        TextView title = (TextView) view.findViewById(R.id.permission_title);
        TextView desc = (TextView) view.findViewById(R.id.permission_desc);
        title.setText(item.getTitle());
        desc.setText(item.getDesc());
        // Ids 0 to 3 pick the write, camera, phone and float drawables in their on or off form.
        // Any other id keeps the layout's default icon. status also decides which of the two
        // marker views is visible.
        if (item.isStatus()) {
            if (item.getId() == 0) {
                icon.setImageResource(R.drawable.per_write_on);
            } else if (item.getId() == 1) {
                icon.setImageResource(R.drawable.per_camera_on);
            } else if (item.getId() == 2) {
                icon.setImageResource(R.drawable.per_phone_on);
            } else if (item.getId() == 3) {
                icon.setImageResource(R.drawable.per_float_on);
            }
            view.findViewById(R.id.permission_off).setVisibility(View.GONE);
            view.findViewById(R.id.permission_on).setVisibility(View.VISIBLE);
        } else {
            if (item.getId() == 0) {
                icon.setImageResource(R.drawable.per_write_off);
            } else if (item.getId() == 1) {
                icon.setImageResource(R.drawable.per_camera_off);
            } else if (item.getId() == 2) {
                icon.setImageResource(R.drawable.per_phone_off);
            } else if (item.getId() == 3) {
                icon.setImageResource(R.drawable.per_float_off);
            }
            view.findViewById(R.id.permission_off).setVisibility(View.VISIBLE);
            view.findViewById(R.id.permission_on).setVisibility(View.GONE);
        }

        return view;
    }
}
