/*
 * Shows a list of classification titles, one TextView per row, and keeps one row highlighted as
 * selected. getView binds each row's title and paints it green when its item is selected, white
 * otherwise. A tap asks the listener first; only if it returns true does the adapter move the
 * selection flag to the tapped item across the whole list and repaint the old and new rows. The
 * list, the selection flags on its items, and lastViewHolder are state shared by binding and the
 * tap handler.
 */
package com.bradafen.iot.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradafen.iot.app.R;
import com.norlevan.android.utils.NLogback;

import java.util.List;

public class DeviceClassifyAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<DeviceClassifyListItem> list;

    private ListView listView;

    private NLogback log;

    private OnClickListener listener;
    /**
     * Holder last painted green, set either by an accepted tap or by binding a selected item; the
     * next accepted tap repaints it white. Null until one of those happens.
     */
    private ViewHolder lastViewHolder;

    /**
     * 获得某一位置的数据
     */
    @Override
    public Object getItem(int position) {
        // A null list or any position at or past the list size returns null instead of throwing.
        if ((list != null) && (list.size() > position)) {
            return list.get(position);
        } else {
            return null;
        }
    }

    /**
     * listView is kept only to reach a Context for loading colors.
     */
    public DeviceClassifyAdapter(Context context, ListView listView, List<DeviceClassifyListItem> list,
                                 OnClickListener listener) {
        this.list = list;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        log = new NLogback(DeviceClassifyAdapter.class);
        this.listener = listener;
        lastViewHolder = null;
    }

    public interface OnClickListener {
        /**
         * Returning true lets the adapter move the selection to this item; false leaves flags and
         * colors unchanged.
         */
        public boolean OnDeviceClassifyClick(DeviceClassifyListItem title);
    }

    /**
     * 获取item的id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取总的数据项
     */
    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    public static class ViewHolder {
        private TextView textViewDeviceClassify1;
        private DeviceClassifyListItem dataSource;
    }

    /**
     * 获取某一位置的视图
     */
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // 获取列表项的数据
        final DeviceClassifyListItem classifyInfo = (DeviceClassifyListItem) getItem(index);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_device_classify1, null);

            viewHolder = new ViewHolder();

            // The click handler below is created once per inflated row, so it reads the item
            // through the holder; this field is refreshed on every rebind so a recycled row
            // reports the item it currently shows.
            viewHolder.dataSource = classifyInfo;

            viewHolder.textViewDeviceClassify1 = convertView.findViewById(R.id.textViewDeviceClassify1);
            final ViewHolder clickedHolder = viewHolder;
            viewHolder.textViewDeviceClassify1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        DeviceClassifyListItem itemData = clickedHolder.dataSource;
                        if (listener.OnDeviceClassifyClick(itemData)) {
                            // Identity comparison, so only the exact tapped object becomes
                            // selected. With three items and the second tapped, the flags become
                            // false, true, false.
                            for (DeviceClassifyListItem item : list) {
                                item.setSelected(item == itemData);
                            }
                            // The previous row is repainted before the new one, so tapping the
                            // already-selected row leaves it green.
                            if (lastViewHolder != null) {
                                lastViewHolder.textViewDeviceClassify1.setTextColor(listView.getContext()
                                        .getResources().getColor(R.color.colorWhite));
                            }
                            clickedHolder.textViewDeviceClassify1.setTextColor(listView.getContext().getResources()
                                    .getColor(R.color.colorGreen));
                            lastViewHolder = clickedHolder;
                        }
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.dataSource = classifyInfo;
        }

        viewHolder.textViewDeviceClassify1.setText(classifyInfo.getTitle());
        // Color is set on every bind because a recycled row may still carry the color of the item
        // it showed before.
        if (classifyInfo.isSelected()) {
            viewHolder.textViewDeviceClassify1.setTextColor(listView.getContext().getResources()
                    .getColor(R.color.colorGreen));
            lastViewHolder = viewHolder;
        } else {
            viewHolder.textViewDeviceClassify1.setTextColor(listView.getContext().getResources()
                    .getColor(R.color.colorWhite));
        }

        return convertView;
    }
}
