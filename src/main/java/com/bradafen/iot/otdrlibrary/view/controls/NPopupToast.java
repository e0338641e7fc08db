/*
 * Reuses one Toast to show caller-supplied views near the top of the screen across its full width;
 * inflate builds such views from a layout using the stored context.
 */
package com.bradafen.iot.otdrlibrary.view.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class NPopupToast {
    protected Context context;
    protected Toast toast;
    public NPopupToast(Context context){
        this.context=context;
        this.toast=Toast.makeText(context, "", Toast.LENGTH_LONG);
    }
    public void show(View view){
        this.show(view,Toast.LENGTH_LONG);
    }

    public void show(View view,int duration){
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 10);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
    public View inflate(int layout){
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout parameters on the layout's root element are not applied.
        return inflater.inflate(layout,null);
    }
}
