/*
 * Shows device models several per list row, with up to four NDeviceModelListItem cells per row,
 * and passes a tapped model to OnClickListener. convert is given a row holder, the absolute
 * positions that row covers and a list of entries. For each position it binds the entry at the
 * same column index, shows the cell and installs a tap handler. Tap handlers resolve the model by
 * absolute position in the inherited listDatas at tap time, not from the object used for display.
 */
package com.bradafen.iot.app.view.adapter;

import android.content.Context;
import android.view.View;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.control.NDeviceModelListItem;
import com.bradafen.iot.otdrlibrary.view.adapter.NListViewHolder;
import com.bradafen.iot.otdrlibrary.view.adapter.NListViewMultiColumnBaseAdapter;
import com.norlevan.android.utils.NLogback;

import java.util.List;

public class DeviceModelListAdapter extends NListViewMultiColumnBaseAdapter<DeviceModelListItem> {
    final int def_item_id = 100000;
    private OnClickListener clickListener;

    private Context context;
    private NLogback log;

    public DeviceModelListAdapter(Context context, List<DeviceModelListItem> listData, int colCount, int itemHeight, OnClickListener listener) {
        super(context, listData, colCount, itemHeight);
        this.context = context;
        this.clickListener = listener;

        log = new NLogback(DeviceModelListAdapter.class);
    }

    public interface OnClickListener {
        public void OnDeviceModelListItemClick(DeviceModelListItem deviceModelListItem);
    }

    @Override
    public void convert(NListViewHolder holder, final int[] positions, List<DeviceModelListItem> listData) {
        // The loop count follows positions.length, but only indices 0 to 3 have a case, so any
        // later position is skipped. Cells beyond positions.length keep whatever visibility they
        // already had.
        for (int i = 0; i < positions.length; i++) {

            // Declared final, but the handlers do not capture it; they read listDatas instead.
            // Example: positions {4, 5} binds cells 0 and 1 to listData.get(0) and
            // listData.get(1), and tapping cell 0 passes listDatas.get(4).
            final DeviceModelListItem itemData0 = listData.get(i);
            switch (i) {
                case 0: {
                    NDeviceModelListItem view = (NDeviceModelListItem) holder.getView(R.id.deviceItem0);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    // Each call sets a fresh listener and drops the one from the cell's earlier
                    // binding, so the captured positions array matches the current row.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceModelListItem itemData = listDatas.get(positions[0]);
                            // Taps do nothing while no listener was supplied.
                            if (clickListener != null) {
                                clickListener.OnDeviceModelListItemClick(itemData);
                            }
                        }
                    });
                    break;
                }
                case 1: {
                    NDeviceModelListItem view = (NDeviceModelListItem) holder.getView(R.id.deviceItem1);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceModelListItem itemData = listDatas.get(positions[1]);
                            if (clickListener != null) {
                                clickListener.OnDeviceModelListItemClick(itemData);
                            }
                        }
                    });

                    break;
                }
                case 2: {
                    NDeviceModelListItem view = (NDeviceModelListItem) holder.getView(R.id.deviceItem2);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceModelListItem itemData = listDatas.get(positions[2]);
                            if (clickListener != null) {
                                clickListener.OnDeviceModelListItemClick(itemData);
                            }
                        }
                    });

                    break;
                }
                case 3: {
                    // Highest cell id this switch handles.
                    NDeviceModelListItem view = (NDeviceModelListItem) holder.getView(R.id.deviceItem3);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceModelListItem itemData = listDatas.get(positions[3]);
                            if (clickListener != null) {
                                clickListener.OnDeviceModelListItemClick(itemData);
                            }
                        }
                    });

                    break;
                }
            }
        }
    }
}
