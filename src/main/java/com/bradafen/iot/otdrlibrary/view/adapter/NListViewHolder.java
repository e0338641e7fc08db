/*
 * Wraps one inflated list row. get either inflates a new row and stores the holder in its tag, or
 * recovers the holder from a reused convertView's tag. getView caches findViewById results in a
 * SparseArray keyed by view id, and the typed getters and the chained setters all go through that
 * cache.
 */
package com.bradafen.iot.otdrlibrary.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class NListViewHolder {

    private SparseArray<View> mViews;
    private View mConvertView;
    private Context context;

    /**
     * Inflates against parent without attaching, so the parent's layout params apply while the
     * list still adds the row itself; the tag is how get finds this holder again.
     */
    private NListViewHolder(Context context,ViewGroup parent,int layoutId)
    {
        this.mViews =new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,false);
        mConvertView.setTag(this);
        this.context =context;
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static NListViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId)
    {
        // A non-null convertView must have come from this class, since its tag is cast to
        // NListViewHolder.
        if (convertView == null) {
            return new NListViewHolder(context, parent, layoutId);
        }else{
            return(NListViewHolder) convertView.getTag();
        }
    }


    public <T extends View> T getView(int viewId) {

        // A missing id stores null, which reads back as a miss, so findViewById runs again on each
        // later call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller's assignment.
        return (T)view;
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    public TextView getTextView(int id)
    {
        // Throws ClassCastException if the id names a view that is not a TextView; the other typed
        // getters behave the same way.
        return (android.widget.TextView)getView(id);
    }

    public ConstraintLayout getConstraintLayout(int id)
    {
        return (androidx.constraintlayout.widget.ConstraintLayout)getView(id);
    }

    public Button getButton(int id)
    {
        return (android.widget.Button)getView(id);
    }

    public ImageView getImageView(int id)
    {
        return (android.widget.ImageView)getView(id);
    }

    public CheckBox getCheckBox(int id)
    {
        return (android.widget.CheckBox)getView(id);
    }

    public ImageButton getImageButton(int id)
    {
        return (android.widget.ImageButton)getView(id);
    }

    public LinearLayout getLinearLayout(int id)
    {
        return (android.widget.LinearLayout)getView(id);
    }

    /**
     * Returns this so several setters can be chained on one row.
     */
    public NListViewHolder setText(int viewId, String text)
    {
        TextView view =getTextView(viewId);
        view.setText(text);
        return this;
    }

    public NListViewHolder setCheckBoxText(int viewId, String text)
    {
        CheckBox checkBox =(CheckBox)getView(viewId);
        checkBox.setText(text);
        return this;
    }


}
