/*
 * Lays out tabs in a horizontal row of equal-width views inflated from layouts. Each tab's view id
 * is 10000 plus its child index at the time it is added, so a click recovers the index by
 * subtracting that base. A tag map links each tag to its view id, and getCurrentTabTag reverses
 * that lookup. The selection starts at -1, meaning none. The listener fires only when the selected
 * index actually changes, whether the change comes from a click or from setCurrentTab.
 */
package com.norlevan.android.utils.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class NTabControl extends LinearLayout implements View.OnClickListener {

    public interface NTabControlChangedListener {
        void onNTabChanged(int tabIndex);
    }

    protected NTabControlChangedListener listener;
    protected int currentTab;
    protected Map<String, Integer> tagMap;
    /**
     * This is the base for tab view ids. addTab uses the literal 10000, which must stay equal to
     * this for the click and tag lookups to line up.
     */
    final int def_start_view_id = 10000;

    public NTabControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onClick(View v) {
        // For example, the third tab has id 10002, which maps to index 2.
        onNTabChanged(v.getId() - def_start_view_id);
    }

    protected void onNTabChanged(int tabIndex) {
        // Selecting the tab that is already current does nothing and does not notify the listener.
        if (currentTab == tabIndex)
            return;

        this.currentTab = tabIndex;

        if (listener != null)
            listener.onNTabChanged(tabIndex);
    }

    protected void init() {
        super.setOrientation(HORIZONTAL);
        // -1 marks that no tab is selected, so getCurrentTabTag returns null until a tab is
        // chosen.
        currentTab=-1;
        tagMap = new HashMap<>();
    }

    public View addTab(int layoutId, String tag) {
        // Tags must be unique, and adding a duplicate tag throws before any view is added.
        if (tagMap.containsKey(tag))
            throw new InvalidParameterException(String.format("tag %s exist", tag));

        // The id is taken from the child count before addView, so the first tab gets 10000, the
        // second 10001, and so on.
        int id = getChildCount() + 10000;
        View v = LayoutInflater.from(getContext()).inflate(layoutId, null);
        v.setClickable(true);
        v.setOnClickListener(this);
        v.setId(id);
        // Width 0 with weight 1 splits the row equally among all tabs.
        v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(v);
        tagMap.put(tag, id);
        return v;
    }

    public View getTab(int index) {
        // An index past the last tab gives null instead of throwing.
        if(index>=getChildCount())
            return null;

        return getChildAt(index);
    }

    public int size() {
        return getChildCount();
    }

    public void setNTabControlChangedListener(NTabControlChangedListener l) {
        listener = l;
    }

    public void setCurrentTab(int tabIndex) {
        // Indexes outside 0..size()-1 are ignored. A valid change notifies the listener just as a
        // click would.
        if (tabIndex >= 0 && tabIndex < getChildCount())
            onNTabChanged(tabIndex);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * The map is keyed by tag, so this scans every entry for the id equal to currentTab + 10000.
     */
    public String getCurrentTabTag() {
        if (currentTab == -1)
            return null;

        // tab views are registered with id = index + def_start_view_id
        for (String t : tagMap.keySet())
            if (tagMap.get(t) == currentTab + def_start_view_id)
                return t;

        return null;
    }
}
