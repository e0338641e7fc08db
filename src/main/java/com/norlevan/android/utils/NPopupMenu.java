/*
 * Builds an androidx PopupMenu anchored to view v, inflates the menu resource into it, attaches
 * the item click listener and, when one is given, the dismiss listener, then shows it at once; no
 * reference to the menu is kept afterwards.
 */
package com.norlevan.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

public class NPopupMenu {
    public static void showPopupMenu(Context context, View v, int menuLayoutResId, Point point,
                                     PopupMenu.OnMenuItemClickListener onMenuItemClick,
                                     PopupMenu.OnDismissListener onDismissListener) {
        PopupMenu popupMenu = new PopupMenu(context,v);
        popupMenu.getMenuInflater().inflate(menuLayoutResId,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(onMenuItemClick);
        if(onDismissListener!=null){
            popupMenu.setOnDismissListener(onDismissListener);
        }
        popupMenu.show();
    }
}
