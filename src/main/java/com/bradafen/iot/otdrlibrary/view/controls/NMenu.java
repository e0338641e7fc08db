/*
 * Shows a menu in a full-width popup anchored to the bottom of the screen, built either from a
 * caller's layout or from an array of id and text pairs turned into NMenuItem rows. Both
 * constructors set the view and then call init, which wraps that view in the popup, so the view
 * must exist before init runs. Callers look up items by id to attach listeners or to enable and
 * disable them. They then open the menu with PopupToBottom and dismiss it with close.
 */
package com.bradafen.iot.otdrlibrary.view.controls;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.bradafen.iot.otdrlibrary.R;

public class NMenu {

    /**
     * Holds the id and label for one generated menu row; the id becomes the id of that row's
     * button.
     */
    public static class NMenuItemData{
        private String text;
        private int id;

        public NMenuItemData(int id,String text){
            this.setText(text);
            this.setId(id);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    private View view;
    private PopupWindow popupWindow;
    private AppCompatActivity activity;
    public NMenu(AppCompatActivity activity,int layout){
        this.activity = activity;
        this.view = View.inflate(activity.getApplicationContext(),layout,null);

        this.init();

    }
    public NMenu(AppCompatActivity activity,NMenuItemData[] menuItemDataList){
        this.activity = activity;
        this.view = View.inflate(activity.getApplicationContext(),R.layout.menu_simple,null);
        LinearLayout layoutMenu = (LinearLayout) this.view.findViewById(R.id.layoutMenu);
        for(int i =0 ;i<menuItemDataList.length;i++){
            NMenuItemData nMenuItemData = menuItemDataList[i];
            // Every row but the last shows a separator: three items give separators under the
            // first and second.
            layoutMenu.addView(this.createMenuItem(nMenuItemData,(i+1)!=menuItemDataList.length));
        }
        this.init();
    }
    private NMenuItem createMenuItem(NMenuItemData itemData,boolean showSeparator){
        return new NMenuItem(this.view.getContext(), itemData.getText(), itemData.getId(),showSeparator);
    }

    public View findViewById(int id){
        return this.view.findViewById(id);
    }
    /**
     * Swaps the item's background drawable to match the new state before setting the enabled flag.
     */
    public void setEnable(int id,boolean b){
        View v = this.view.findViewById(id);
        if(!b){
            v.setBackground(this.activity.getDrawable(R.drawable.drawable_button_enable_menu_item));
        }else{
            v.setBackground(this.activity.getDrawable(R.drawable.drawable_button_menu_item));
        }
        v.setEnabled(b);
    }
    private void init(){
        this.popupWindow = new PopupWindow(this.view);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup can take focus away from the activity while it is shown.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable( activity.getResources().getColor(R.color.colorBlack) ));
    }
    public void PopupToBottom(View v,int x,int y){
        this.popupWindow.setAnimationStyle(R.style.AnimBottom);
        this.popupWindow.showAtLocation(v, Gravity.BOTTOM, x, y);

    }
    public void close(){
        // Dismissing only when showing makes close harmless to call repeatedly.
        if(this.popupWindow.isShowing()){
            this.popupWindow.dismiss();
        }
    }
}
