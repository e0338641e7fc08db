/*
 * Lays out device entries several per list row, with up to four NDeviceListItem cells per row, and
 * reports a tapped entry to OnClickListener. convert receives a row holder, the absolute positions
 * that row covers and a list of entries. It fills cell i from listData entry i, makes the cell
 * visible and gives it a click handler. The handler looks the entry up by its absolute position in
 * the inherited listDatas rather than keeping the bound object, so it reports whatever that
 * position holds at tap time.
 */
package com.bradafen.iot.app.view.adapter;

import android.content.Context;
import android.view.View;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.control.NDeviceListItem;
import com.bradafen.iot.otdrlibrary.view.adapter.NListViewHolder;
import com.bradafen.iot.otdrlibrary.view.adapter.NListViewMultiColumnBaseAdapter;
import com.norlevan.android.utils.NLogback;

import java.util.List;

public class DeviceListAdapter extends NListViewMultiColumnBaseAdapter<DeviceListItem> {
    final int def_item_id = 100000;
    private OnClickListener clickListener;

    private Context context;
    private NLogback log;

    public DeviceListAdapter(Context context, List<DeviceListItem> listData, int colCount, int itemHeight,
                             OnClickListener listener) {
        super(context, listData, colCount, itemHeight);
        this.context = context;
        this.clickListener = listener;

        log = new NLogback(DeviceListAdapter.class);
    }

    public interface OnClickListener {
        public void OnCoreNumberClick(DeviceListItem title);
    }

    @Override
    public void convert(NListViewHolder holder, final int[] positions, List<DeviceListItem> listData) {
        // One cell is filled per entry of positions. Cells past positions.length are left as they
        // were, and a fifth or later position matches no case and is skipped.
        for (int i = 0; i < positions.length; i++) {

            // Display data comes from listData by column index i, while the click handler uses
            // positions[i] into listDatas. Example: positions {8, 9, 10} fills cells 0 to 2 with
            // listData entries 0 to 2, and a tap on cell 1 reports listDatas.get(9).
            DeviceListItem itemData0 = listData.get(i);
            switch (i) {
                case 0: {
                    NDeviceListItem view = (NDeviceListItem) holder.getView(R.id.deviceItem0);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    // A new listener replaces the previous one on every convert, so a recycled
                    // cell always reports the position it now shows.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceListItem itemData = listDatas.get(positions[0]);
                            // With no listener supplied the tap is ignored.
                            if (clickListener != null) {
                                clickListener.OnCoreNumberClick(itemData);
                            }
                        }
                    });
                    break;
                }
                case 1: {
                    NDeviceListItem view = (NDeviceListItem) holder.getView(R.id.deviceItem1);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceListItem itemData = listDatas.get(positions[1]);
                            if (clickListener != null) {
                                clickListener.OnCoreNumberClick(itemData);
                            }
                        }
                    });

                    break;
                }
                case 2: {
                    NDeviceListItem view = (NDeviceListItem) holder.getView(R.id.deviceItem2);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceListItem itemData = listDatas.get(positions[2]);
                            if (clickListener != null) {
                                clickListener.OnCoreNumberClick(itemData);
                            }
                        }
                    });

                    break;
                }
                case 3: {
                    NDeviceListItem view = (NDeviceListItem) holder.getView(R.id.deviceItem3);
                    view.setValue(itemData0);
                    view.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceListItem itemData = listDatas.get(positions[3]);
                            if (clickListener != null) {
                                clickListener.OnCoreNumberClick(itemData);
                            }
                        }
                    });

                    break;
                }
            }
        }
    }
}
