/*
 * One menu row: a button showing the item text, with a separator line below that can be hidden.
 * The id is set on the inner button, and button clicks are forwarded to the listener stored by
 * setOnClickListener, with the button as the view.
 */
package com.bradafen.iot.otdrlibrary.view.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradafen.iot.otdrlibrary.R;

public class NMenuItem extends LinearLayout implements View.OnClickListener {
    private Button buttonMenuItem;
    private View viewSeparator;
    private int id;
    private String text;
    private OnClickListener event;
    public NMenuItem(Context context, String text, int id,boolean showSeparator) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_item_simple,this,true);
        this.buttonMenuItem = findViewById(R.id.buttonMenuItem);
        this.viewSeparator = findViewById(R.id.viewSeparator);
        this.buttonMenuItem.setId(id);
        this.buttonMenuItem.setOnClickListener(this);
        this.buttonMenuItem.setText(text);
        this.text = text;
        this.id = id;

        if(!showSeparator){
            // INVISIBLE keeps the separator's space, so the last row has the same height as the
            // others.
            this.viewSeparator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Stores the listener instead of registering it on this row, so only button clicks reach
        // it.
        this.event = onClickListener;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void onClick(View view) {
        if(this.event != null){
            this.event.onClick(view);
        }
    }
}
