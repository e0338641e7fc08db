package com.bradafen.iot.otdrlibrary.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows cols items per row. Row r holds the items r*cols to r*cols+cols-1;
 * convert gets their indexes in listDatas and the items themselves, in column order.
 */
public abstract class NListViewMultiColumnBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> listDatas;
    protected int layoutId;
    protected int cols;

    public NListViewMultiColumnBaseAdapter(Context context, List<T> listDatas, int layoutId, int cols) {
        this.context = context;
        this.listDatas = listDatas;
        this.layoutId = layoutId;
        this.cols = cols < 1 ? 1 : cols;
    }

    /**
     * Fills one row. positions[i] is the index in listDatas of the item shown in column i, and
     * listDatas.get(i) of the argument is that item.
     */
    public abstract void convert(NListViewHolder holder, int[] positions, List<T> listDatas);

    /**
     * Number of rows.
     */
    @Override
    public int getCount() {
        return (getTotalCount() + cols - 1) / cols;
    }

    /**
     * Number of items.
     */
    public int getTotalCount() {
        return listDatas == null ? 0 : listDatas.size();
    }

    /**
     * The item at index position of listDatas (not a row).
     */
    @Override
    public T getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int first = position * cols;
        int count = Math.min(cols, getTotalCount() - first);
        // convert only shows the cells it fills, so a short last row gets a fresh row view
        // instead of a recycled one whose extra cells still show another row's items.
        NListViewHolder holder = NListViewHolder.get(context, count < cols ? null : convertView, parent, layoutId);
        int[] positions = new int[count];
        List<T> rowDatas = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            positions[i] = first + i;
            rowDatas.add(listDatas.get(first + i));
        }
        convert(holder, positions, rowDatas);
        return holder.getConvertView();
    }
}
