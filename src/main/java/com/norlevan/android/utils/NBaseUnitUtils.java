/*
 * Formats distance values with a configurable number of decimals and converts them between km, kft
 * and mi, chosen by unit codes 0, 1 and 2 as in getRangUnit. formatValue switches to a finer
 * format for values below 10^-fixed, so small values do not print as zeros. setFixed keeps the two
 * precisions in step.
 */
package com.norlevan.android.utils;

/*
以公里为单位
 */
public class NBaseUnitUtils {
    public final static String unit_ns = "ns";//x轴单位
    public final static String unit_second = "s";//时间单位
    public final static String unit_dbm = "dBm";//y轴 单位
    public final static String unit_mw = "mw";
    public final static String unit_db = "dB";
    public final static String unit_m = "m";
    public final static String unit_kft = "kft";
    public final static String unit_km = "km";
    public final static String unit_khz = "kHz";//单位
    public final static String unit_mi = "mi";
    public final static String unit_db_km = "dB/km";
    public final static String unit_nm = "nm";

    //--------------------------------------------------------------------------------------

    //最小数值 以具体的千米单位为单位
    public double getMinFixedValue() {
        double v = 0;
        // fixed 3 gives 0.001; fixed 0 gives 1.
        v = Math.pow(10,fixed * -1);

        return v;
    }

    public String formatValue(float value) {
        String v = "";
        // Negative values are also below the threshold and use minFixed. Example after
        // setFixed(3): 0.0004 prints with %.5f as "0.00040", while 2.5 prints "2.500".
        if (value < getMinFixedValue() && fixed > 0 && this.enableMinFixed) {
            v = String.format(getFmt(minFixed), value);
        } else {
            v = String.format(getFmt(), value);
        }
        return v;
    }

    public String formatValue(double value) {
        String v = "";
        if (value < getMinFixedValue() && fixed > 0 && this.enableMinFixed) {
            v = String.format(getFmt(minFixed), value);
        } else {
            v = String.format(getFmt(), value);
        }

        return v;
    }

    protected String getFmt() {
        return getFmt(fixed);
    }

    protected String getFmt(int value) {
        // A digit count of zero or less falls back to %f, which prints six decimals.
        String s = "%f";
        if (value > 0) {
            s = "%." + String.format("%d", value) + "f";
        }
        return s;
    }

    protected int fixed = 3;//千米下精度
    /**
     * The default of 6 holds only until setFixed runs, which sets it to fixed+2, capped at 9.
     */
    protected int minFixed = 6;//千米以下精度所有数值为0.00_精确到小数位
    protected boolean enableMinFixed = true;

    public void setFixed(int value) {
        fixed = value;
        //检测minFixed的范围
        minFixed = Math.min(9,fixed + 2);
    }

    public int getFixed() {
        return fixed;
    }

    public double convertUnit(double value, int unit) {
        // Example: unit 0 scales by 1/1000, so 1500 becomes about 1.5.
        return value * xUnitToValue(unit);
    }

    public String convertUnitText(double value, int unit) {
        return formatValue(convertUnit(value, unit));
    }

    public void setEnableMinFixed(boolean value) {
        enableMinFixed  =value;
    }

    public double getKmToUnitValue(int unit) {
        // Codes 0, 1 and 2 pair with km, kft and mi in getRangUnit; any other code yields 1, the
        // same as km.
        double rc = 1;
        switch (unit) {
            case 0:
                rc = 1;
                break;
            case 1:
                rc = 3.2808399200439453;
                break;
            case 2:
                rc = 0.6213712096214294;
                break;
        }

        return rc;
    }

    public double xUnitToValue(int unit) {
        // Unknown codes keep the unit 0 factor.
        double rc = 1.0f / 1000;
        switch (unit) {
            case 0:
                rc = 1.0f / 1000;
                break;
            case 1:
                rc = 0.003280840115621686;
                break;
            case 2:
                rc = 0.0006214000168256462;
                break;

        }
        return rc;
    }

    public String getRangUnit(int unit) {
        String rc = unit_km;
        switch (unit) {
            case 0:
                rc = unit_km;
                break;
            case 1:
                rc = unit_kft;
                break;
            case 2:
                rc = unit_mi;
                break;

        }
        return rc;
    }
}
