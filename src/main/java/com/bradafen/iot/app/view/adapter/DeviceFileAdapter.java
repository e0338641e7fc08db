/*
 * Shows FileInformation records as NDeviceFileItem rows and forwards taps and long presses to a
 * listener. On each bind getView stores the row position in the item view, copies the record's id,
 * type, modified time, alias and size into a fresh DeviceFileListItem, and hands that to the view.
 * The tap and long-press handlers are attached once per inflated row and find their record by
 * reading the stored position back through getItem. The position written during binding is
 * therefore what ties a recycled row to its current record.
 */
package com.bradafen.iot.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradafen.iot.app.R;
import com.bradafen.iot.app.view.control.NDeviceFileItem;
import com.norlevan.android.utils.NLogback;

import java.util.List;

import nl.dorravio.protocol.android.v10.FileInformation;

public class DeviceFileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FileInformation> list;

    private ListView listView;

    private NLogback log;

    private OnClickListener listener;

    /**
     * 获得某一位置的数据
     */
    @Override
    public Object getItem(int position) {
        // A null list or any position at or past the list size returns null rather than throwing.
        if ((list != null) && (list.size() > position)) {
            return list.get(position);
        } else {
            return null;
        }
    }

    public DeviceFileAdapter(Context context, ListView listView, List<FileInformation> list, OnClickListener listener) {
        this.list = list;
        this.listView = listView;

        inflater = LayoutInflater.from(context);

        log = new NLogback(DeviceFileAdapter.class);

        this.listener = listener;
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

    /**
     * Pairs the row view with the record it shows and the display copy built from that record.
     */
    public static class ViewHolder {
        private NDeviceFileItem deviceFileItem;

        private DeviceFileListItem viewSource;
        private FileInformation dataSource;

        /**
         * Builds a new DeviceFileListItem on each call, so the view never sees a copy left over
         * from an earlier record; the display name is taken from getAlias.
         */
        public void fill(FileInformation dataSource) {
            this.dataSource = dataSource;
            this.viewSource = new DeviceFileListItem();
            this.viewSource.setId(dataSource.getId());
            this.viewSource.setFileType(dataSource.getFileType());
            this.viewSource.setLastModifyTime(dataSource.getLastModifiedTime());
            this.viewSource.setName(dataSource.getAlias());
            this.viewSource.setSize(dataSource.getSize());
        }
    }

    /**
     * 获取某一位置的视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // 获取列表项的数据
        FileInformation fileData = (FileInformation) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_device_file, null);

            viewHolder = new ViewHolder();

            // Overwritten by fill below on every bind, including this first one.
            viewHolder.dataSource = fileData;

            viewHolder.deviceFileItem = convertView.findViewById(R.id.deviceItem0);
            viewHolder.deviceFileItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NDeviceFileItem deviceFileItem = (NDeviceFileItem) v;
                    if (listener != null) {
                        // The record is looked up by the index stored on the view, not captured at
                        // creation, because this handler stays attached while the row is recycled
                        // for other positions.
                        FileInformation fileData = (FileInformation) getItem(deviceFileItem.getIndex());
                        // The boolean returned by OnDeviceFileClick is not used here.
                        listener.OnDeviceFileClick(v, fileData);
                    }
                }
            });
            viewHolder.deviceFileItem.setDeviceFileItemLongPressListener(new NDeviceFileItem.NDeviceFileItemLongPressListener() {
                @Override
                public void onDeviceFileItemLongPress(Object para1) {
                    // The cast assumes the long-press argument is the item view itself.
                    NDeviceFileItem deviceFileItem = (NDeviceFileItem) para1;
                    if (listener != null) {
                        FileInformation fileData = (FileInformation) getItem(deviceFileItem.getIndex());
                        listener.OnDeviceFileLongPress(deviceFileItem, fileData);
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Must run on every bind, before any tap can arrive, since both handlers resolve their
        // record from this index.
        viewHolder.deviceFileItem.setIndex(position);

        viewHolder.fill(fileData);
        viewHolder.deviceFileItem.setValue(viewHolder.viewSource);

        return convertView;
    }

    public interface OnClickListener {
        public boolean OnDeviceFileClick(View view, FileInformation file);

        public void OnDeviceFileLongPress(View view, FileInformation file);
    }
}
