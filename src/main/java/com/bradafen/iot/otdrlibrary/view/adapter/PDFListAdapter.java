/*
 * Binds CheckBoxItem entries to multi-column rows through the base adapter's convert hook, with up
 * to two checkboxes per row. For each column it shows the checkbox and sets its check state and
 * label. It also installs a click listener that writes the new state back into the adapter's data
 * list, so the choice is kept when the row is rebound.
 */
package com.bradafen.iot.otdrlibrary.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.bradafen.iot.otdrlibrary.R;

import java.util.List;

public class PDFListAdapter extends NListViewMultiColumnBaseAdapter<CheckBoxItem> {

    private Context context;

    /**
     * cols goes to the base adapter.
     */
    public PDFListAdapter(Context context, List<CheckBoxItem> listDatas,int layoutId, int cols)
    {
        super(context, listDatas, layoutId, cols);
        this.context =context;
    }

    @Override
    public void convert(
            final NListViewHolder helper,
            final int []position,
            final List<CheckBoxItem> listDatas)
    {
        // position holds one list index per column of this row; only columns 0 and 1 are bound, so
        // extra entries are ignored and a one-entry row leaves checkbox2 untouched.
        for(int i=0; i<position.length; i++) {
            if(i==0) {
                CheckBox checkBox1 = (CheckBox) helper.getCheckBox(R.id.checkbox1);
                checkBox1.setVisibility(View.VISIBLE);
                checkBox1.setChecked(listDatas.get(i).isEnable());
                helper.setCheckBoxText(R.id.checkbox1, listDatas.get(i).getName());

                // A new listener replaces the one left from the view's previous row; at click time
                // it copies the checkbox state into the adapter's item at position[0].
                checkBox1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox =(CheckBox) view;
                        PDFListAdapter.this.listDatas.get(position[0]).setEnable(checkBox.isChecked());
                    }
                });
            }
            else if(i==1) {
                CheckBox checkBox2 = (CheckBox) helper.getCheckBox(R.id.checkbox2);
                checkBox2.setVisibility(View.VISIBLE);
                checkBox2.setChecked(listDatas.get(i).isEnable());
                helper.setCheckBoxText(R.id.checkbox2,listDatas.get(i).getName());
                // Same as the first column, writing into the item at position[1].
                checkBox2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox =(CheckBox) view;
                        PDFListAdapter.this.listDatas.get(position[1]).setEnable(checkBox.isChecked());
                    }
                });
            }
        }
    }

}
