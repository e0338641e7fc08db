package com.bradafen.iot.otdrlibrary.view.pdf;

/**
* PDF 报表内容图片是否显示
*/
public class NPDFShowFlag {
    /**
     * 控制标志
     */
    private boolean[] flag;

    /**
     * @return the flag
     */
    public boolean[] getFlag() {
        return flag;
    }

    /**
     * @param flag the flag to set
     */
    public void setFlag(boolean[] flag) {
        this.flag = flag;
    }

    /**
     * 重置属性
     */
    public void reset() {
        // The default state is "show": every flag set to true.
        if (getFlag() == null || getFlag().length == 0) {
            return;
        }
        for (int i = 0; i < getFlag().length; i++) {
            getFlag()[i] = true;
        }
    }

    /**
     * 创建
      * @param size 大小
     */
    public void create(int size) {
        // A size of zero or less keeps the current array. A new array starts with every flag true.
        if (size <= 0) {
            return;
        }
        this.flag =new boolean[size];
        reset();
    }



    /**
     * 获取属性
      * @param i 序号
     * @return 是否显示
     */
   public boolean get(int i) {
        if (getFlag() == null) {
            return false;
        }
        // An index at or past the end reads as hidden.
        if (i < getFlag().length) {
            return  flag[i];
        }
        return false;
    }

    /**
     * 设置
     * @param i     序号
     * @param value 是否显示
     */
    public void set(int i, boolean value) {
        if (getFlag() == null) {
            return;
        }

        // Writes at or past the end are ignored.
        if (i < getFlag().length) {
            flag[i] = value;
        }
    }

    /**
     * 设置所有的值
     * @param value 是否显示
     */
    public void setAll(boolean value) {
        if (getFlag() == null || getFlag().length == 0) {
            return;
        }

        for (int i = 0; i < getFlag().length; i++) {
             flag[i] = value;
        }
    }

    /**
     * 是否启用
     * @return 是否启用
     */
    public boolean isEnable() {
        if (getFlag() == null || getFlag().length == 0) {
            return false;
        }

        for (int i = 0; i < getFlag().length; i++) {
            if (getFlag()[i]) {
                return true;
            }
        }
        return  false;
     }

    /**
     * 获取可显示的数量
     * @return 可显示的数量
     */
    public int getCount() {
        // Needs flag to be set by create or setFlag first. Unlike the other methods, this one
        // reads flag.length with no null check.
        return getCount(0, flag.length);
    }

    /**
     * 获取可显示的数量
     * @param from 起始时的索引值
     * @param to   截止索引值
     * @return 可显示的数量
     */
    public int getCount(int from, int to) {
        if (getFlag() == null || getFlag().length == 0) {
            return 0;
        }

        int count = 0;
        // Counts the range from "from" up to, but not including, "to", cut off at the array
        // length. For example, length 5 with from 2 and to 10 counts indexes 2 to 4.
        for (int i = from; i < getFlag().length && i < to; i++) {
            if (getFlag()[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取长度
     * @return 标志的长度
     */
    public int size() {
           // Needs flag to be set, as getCount() does.
           return flag.length;
    }
}
