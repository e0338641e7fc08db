/*
 * Adapts a list of NEventItem records to a ListView, building each row from one of two layouts
 * chosen by ListMode and reusing rows through a ViewHolder kept in the view tag. getView fills six
 * text columns and, in Full mode, an event-type icon. It then colors the row: purple when the
 * ListView reports the position as checked, otherwise black, or dark grey for event type 12. After
 * resetting all text to white, it turns the column named by the item's DecisionFlag red. The item
 * list is shared with the caller, and the checked state is read from the ListView rather than kept
 * here.
 */
package com.bradafen.iot.otdrlibrary.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.controls.NEventIcon;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.ot.NEventItem;

import java.util.List;

public class EventListAdapter extends BaseAdapter {

    /**
     * Stored by reference, so the caller and this adapter see the same items; it may be null,
     * which getCount treats as an empty list.
     */
    private List<NEventItem> list ;
    /**
     * Queried in getView for each position's checked state, which decides the highlight colors.
     */
    private ListView lv;
    private LayoutInflater inflater;
    private NLogback log;
    /**
     * Chooses the row layout and whether the icon column is built; the constructor always
     * overwrites the Mini default, and with no setter all rows share one layout, so reused views
     * always match it.
     */
    private ListMode listMode = ListMode.Mini;
    
    private int selectedItem = -1;

    /**
     * Row layout variant; getView compares the int values to pick the compact layout for Mini or
     * the layout with a type icon for Full.
     */
    public enum ListMode {
        Mini(0),
        Full(1);

        private int value = 0;
        private ListMode(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
    }

    /**
     * The inflater's Context is also what getView and the dp helpers use for drawables and display
     * density.
     */
    public EventListAdapter(Context context, ListView listView, List<NEventItem> list, ListMode listMode) {
        this.list =list;
        this.lv =listView;
        this.listMode = listMode;
        this.inflater =LayoutInflater.from(context);
        log =new NLogback(EventListAdapter.class);
    }

    @Override
    public int getCount() {
        return list!=null ? list.size() : 0 ;
    }

    /**
     * Stores the index and calls notifyDataSetChanged so the ListView rebinds its visible rows.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place; the ListView only shows the change after the next
     * notifyDataSetChanged or rebind, and a null list throws NullPointerException.
     */
    public void clear() {
        list.clear();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final NEventItem gridItem =(NEventItem) getItem(position);

        final ViewHolder holder;
        // A fresh row: inflate the layout for the current mode, look up its cells once, and keep
        // the holder in the tag so later reuse skips findViewById.
        if(view==null) {
            if(listMode.value() == ListMode.Mini.value())
                view = inflater.inflate(R.layout.event_list_column, null);
            else
                view = inflater.inflate(R.layout.event_list_column_full, null);

            holder = new ViewHolder();
            holder.textview_no = (TextView) view.findViewById(R.id.textview_no);
            holder.textview_distance = (TextView) view.findViewById(R.id.textview_distance);
            holder.textview_spliceloss = (TextView) view.findViewById(R.id.textview_spliceloss);
            holder.textview_averageloss = (TextView) view.findViewById(R.id.textview_averageloss);
            holder.textview_returnloss = (TextView) view.findViewById(R.id.textview_returnloss);
            holder.textview_linkloss = (TextView) view.findViewById(R.id.textview_linkloss);
            // Only the Full layout has the type cells; in Mini mode these holder fields stay null,
            // and later code checks for null before touching the icon or its frame.
            if(listMode.value() == ListMode.Full.value()) {
                holder.layout_type = (RelativeLayout) view.findViewById(R.id.layout_type);
                holder.layout_background_type = (FrameLayout) view.findViewById(R.id.layout_background_type);
                // Left null so the first bind builds the icon view inside layout_type.
                holder.imageView_type = null;
            }

            // The gridline backgrounds are set once per inflated view; the setBackgroundColor
            // calls further down replace the row background on every bind.
            view.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
            ClearListViewOldRowBackgroundColor(holder);

            view.setTag(holder);

        } else {
            // Reused view: the holder stored at inflation comes back from the tag, and since
            // listMode cannot change it matches the layout.
            holder = (ViewHolder)view.getTag();
        }

        // Every bind rewrites all six cells, because a reused view still shows the previous row's
        // values.
        holder.textview_no.setText(gridItem.no);
        holder.textview_no.setTextSize(10);

        holder.textview_distance.setText(gridItem.distance);
        holder.textview_distance.setTextSize(10);

        holder.textview_spliceloss.setText(gridItem.spliceLoss);
        holder.textview_spliceloss.setTextSize(10);

        holder.textview_averageloss.setText(gridItem.averageLoss);
        holder.textview_averageloss.setTextSize(10);

        holder.textview_returnloss.setText(gridItem.returnLoss);
        holder.textview_returnloss.setTextSize(10);

        holder.textview_linkloss.setText(gridItem.linkLoss);
        holder.textview_linkloss.setTextSize(10);

        if(holder.layout_type!=null) {
            // First bind of a Full row: clear whatever layout_type holds, add a centered ImageView
            // with zero margins, and paint the frame black; later binds only swap the icon
            // drawable.
            if(holder.imageView_type==null) {
                holder.layout_type.removeAllViews();
                holder.imageView_type = new ImageView(holder.layout_type.getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(0, 0, 0, 0);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.imageView_type.setLayoutParams(params);
                holder.layout_type.addView(holder.imageView_type);

                holder.layout_background_type.setBackgroundColor(Color.BLACK);
                holder.layout_type.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
            }

            // The icon drawable is chosen by NEventIcon from the item's eventType on every bind.
            holder.imageView_type.setBackground(NEventIcon.getEventDataTypeImage(inflater.getContext(), gridItem.eventType));
        }

        // Checked rows get a purple (0x31004a) row and frame background with white text.
        if (this.lv.isItemChecked(position)) {
            view.setBackgroundColor(Color.argb(0xff,0x31,0x00,0x4a));
            holder.textview_no.setTextColor(Color.WHITE);
            holder.textview_distance.setTextColor(Color.WHITE);
            holder.textview_spliceloss.setTextColor(Color.WHITE);
            holder.textview_averageloss.setTextColor(Color.WHITE);
            holder.textview_returnloss.setTextColor(Color.WHITE);
            holder.textview_linkloss.setTextColor(Color.WHITE);
            if(holder.layout_background_type!=null)
                holder.layout_background_type.setBackgroundColor(Color.argb(0xff,0x31,0x00,0x4a));
        }
        else {
            // Unchecked rows: event type 12 gets dark grey (0x1b1b1b), all others black; text is
            // reset to white in both branches because a reused view may still carry red text from
            // an earlier failed row.
            if(gridItem.eventType==12)
                view.setBackgroundColor(Color.argb(0xff,0x1b,0x1b,0x1b));
            else
                view.setBackgroundColor(Color.BLACK);
            if(holder.layout_background_type!=null)
                holder.layout_background_type.setBackgroundColor(Color.BLACK);

            holder.textview_no.setTextColor(Color.WHITE);
            holder.textview_distance.setTextColor(Color.WHITE);
            holder.textview_spliceloss.setTextColor(Color.WHITE);
            holder.textview_averageloss.setTextColor(Color.WHITE);
            holder.textview_returnloss.setTextColor(Color.WHITE);
            holder.textview_linkloss.setTextColor(Color.WHITE);
        }

        // Highlight the columns that failed the decision check
        if(gridItem.resultFlag != DecisionFlag.Pass) {
            // One flag per item is applied: EventLossFail and ConnectorLossFail both mark the
            // splice loss column, each other single fail marks its own column, All marks the four
            // loss columns, and number and distance always stay white.
            if(gridItem.resultFlag == DecisionFlag.EventLossFail) {
                holder.textview_spliceloss.setTextColor(Color.RED);
            }
            else if(gridItem.resultFlag == DecisionFlag.AverageLossFail) {
                holder.textview_averageloss.setTextColor(Color.RED);
            }
            else if(gridItem.resultFlag == DecisionFlag.ReturnLossFail) {
                holder.textview_returnloss.setTextColor(Color.RED);
            }
            else if(gridItem.resultFlag == DecisionFlag.LinkLossFail) {
                holder.textview_linkloss.setTextColor(Color.RED);
            }
            else if(gridItem.resultFlag == DecisionFlag.ConnectorLossFail) {
                holder.textview_spliceloss.setTextColor(Color.RED);
            }
            else if(gridItem.resultFlag == DecisionFlag.All) {
                holder.textview_spliceloss.setTextColor(Color.RED);
                holder.textview_averageloss.setTextColor(Color.RED);
                holder.textview_returnloss.setTextColor(Color.RED);
                holder.textview_linkloss.setTextColor(Color.RED);
            }
        }

        return view;
    }

    /**
     * Called once per inflated row to give each cell, and in Full mode the type cell, the bottom
     * gridline drawable; text colors are left to getView.
     */
    private void ClearListViewOldRowBackgroundColor(ViewHolder holder) {
        holder.textview_no.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
        holder.textview_distance.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
        holder.textview_spliceloss.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
        holder.textview_averageloss.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
        holder.textview_returnloss.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
        holder.textview_linkloss.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
        if(holder.layout_type!=null)
            holder.layout_type.setBackground(inflater.getContext().getDrawable(R.drawable.drawable_gridline_bottom));
    }

    @Override
    public boolean isEnabled (int position)
    {
        // Every row is enabled, so every position can be clicked and checked.
        return true;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, cast to 26.
     */
    protected int dpToPX(float dps) {
        return (int) (dps * inflater.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * No rounding: 30 px at density 2.0 gives 15.0 dp.
     */
    protected float pxToDP(float px) {
        final float scale = inflater.getContext().getResources().getDisplayMetrics().density;
        return px / scale;
    }

    /**
     * Cell references for one inflated row, kept in its tag; the last three fields stay null in
     * Mini mode, and imageView_type is also null in Full mode until the first bind builds it.
     */
    public static class ViewHolder {
        public TextView textview_no;
        public TextView textview_distance;
        public TextView textview_spliceloss;
        public TextView textview_averageloss;
        public TextView textview_returnloss;
        public TextView textview_linkloss;
        public RelativeLayout layout_type;
        public ImageView imageView_type;
        public FrameLayout layout_background_type;
    }

}
