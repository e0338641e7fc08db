/*
 * Mutable holder for one view slot, holding a work type, a data object, a result object and a
 * refresh flag that callers set and clear.
 */
package com.bradafen.iot.otdrlibrary.view;

public class NBaseViewParameter {
    protected NOTWorkType type;
    protected Object data;
    protected Object result;
    protected boolean refresh;

    //c:Constructor
    public NBaseViewParameter() {
        //i:Init
        clear();
    }

    //m:Clear
    public void clear() {
        //i:Init
        setType(NOTWorkType.None);
        // clear() resets the type to None and nulls the data and result, but it leaves the refresh
        // flag alone. That flag starts out false only by Java's field default.
        setData(null);
        setResult(null);
    }

    //r:Type
    public NOTWorkType getType() {
        return type;
    }
    public void setType(NOTWorkType value) {
        this.type = value;
    }

    //r;Data
    public Object getData() {
        return data;
    }
    public void setData(Object value) {
        this.data = value;
    }

    //r:Result
    public Object getResult() {
        return result;
    }
    public void setResult(Object value) {
        this.result = value;
    }

    //r:Refresh
    public boolean isRefresh() {
        return refresh;
    }
    /**
     * Outside this package and its subclasses, the refresh flag can only be changed through
     * refresh() and clearRefresh().
     */
    protected void setRefresh(boolean value) {
        this.refresh = value;
    }

    //m:Refresh
    public void clearRefresh() {
        setRefresh(false);
    }
    public void refresh() {
        setRefresh(true);
    }
}
