package com.bradafen.iot.otdrlibrary.view.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bradafen.iot.otdrlibrary.R;

/**
 * Maps event type codes to drawables; types 2 and 3 share the reflect icon.
 */
public class NEventIcon {
    /**
     * Style 0 selects the white icon and any other style the black one. An unknown typeId returns
     * -1, which is not a valid resource id, so callers must check for it.
     */
    public static int getEventDataTypeResourceId(Context context, int typeId, int style) {
        int id = -1;
        switch (typeId) {
            case 0:
                id = (style == 0) ? R.drawable.ic_event_down_white : R.drawable.ic_event_down_black;
                break;
            case 1:
                id = (style == 0) ? R.drawable.ic_event_up_white : R.drawable.ic_event_up_black;
                break;
            case 2:
                id = (style == 0) ? R.drawable.ic_event_reflect_white : R.drawable.ic_event_reflect_black;
                break;
            case 3:
                id = (style == 0) ? R.drawable.ic_event_reflect_white : R.drawable.ic_event_reflect_black;
                break;
            case 4:
                id = (style == 0) ? R.drawable.ic_event_end_white : R.drawable.ic_event_end_black;
                break;
            case 10:
                id = (style == 0) ? R.drawable.ic_event_start_white : R.drawable.ic_event_start_black;
                break;
            case 11:
                id = (style == 0) ? R.drawable.ic_event_end_reflect_white : R.drawable.ic_event_end_reflect_black;
                break;
            case 12:
                id = (style == 0) ? R.drawable.ic_event_selection_white : R.drawable.ic_event_selection_black;
                break;
        }
        return id;
    }

    /**
     * Always returns the white variant; an unknown typeId returns null.
     */
    public static Drawable getEventDataTypeImage(Context context, int typeId) {
        Drawable drawable = null;
        switch (typeId) {
            case 0:
                drawable = context.getDrawable(R.drawable.ic_event_down_white);
                break;
            case 1:
                drawable = context.getDrawable(R.drawable.ic_event_up_white);
                break;
            case 2:
                drawable = context.getDrawable(R.drawable.ic_event_reflect_white);
                break;
            case 3:
                drawable = context.getDrawable(R.drawable.ic_event_reflect_white);
                break;
            case 4:
                drawable = context.getDrawable(R.drawable.ic_event_end_white);
                break;
            case 10:
                drawable = context.getDrawable(R.drawable.ic_event_start_white);
                break;
            case 11:
                drawable = context.getDrawable(R.drawable.ic_event_end_reflect_white);
                break;
            case 12:
                drawable = context.getDrawable(R.drawable.ic_event_selection_white);
                break;
        }
        return drawable;
    }

    /**
     * These shortcuts use the same type codes as the switch above.
     */
    public static Drawable getStart(Context context) {
        return getEventDataTypeImage(context, 10);
    }

    public static Drawable getEndReflect(Context context) {
        return getEventDataTypeImage(context, 11);
    }

    public static Drawable getEnd(Context context) {
        return getEventDataTypeImage(context, 4);
    }

    public static Drawable getSelection(Context context) {
        return getEventDataTypeImage(context, 12);
    }
}
