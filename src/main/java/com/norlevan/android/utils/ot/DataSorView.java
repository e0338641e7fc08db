package com.norlevan.android.utils.ot;

import android.content.Context;

import com.norlevan.android.utils.R;

/**
 * A loaded trace with the file name it is shown under, and the lookups between the fiber type and
 * current data flag codes of a trace and their display texts.
 */
public class DataSorView {
    // Fiber type codes (ITU-T G.651 to G.657), in the order of R.array.sor_fiber_ft_array.
    private static final int[] FIBER_FT_VALUES = {651, 652, 653, 654, 655, 656, 657};
    // Current data flag codes, in the order of R.array.sor_fiber_cdf_array.
    private static final String[] FIBER_CDF_VALUES = {"BC", "CC", "RC", "OT"};

    private DataSor dataSor;
    private String fileName;

    public DataSorView(DataSor dataSor, String fileName) {
        this.dataSor = dataSor;
        this.fileName = fileName;
    }

    public DataSor getDataSor() {
        return dataSor;
    }

    public void setDataSor(DataSor dataSor) {
        this.dataSor = dataSor;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public static String[] getFiberFTArray(Context context) {
        return context.getResources().getStringArray(R.array.sor_fiber_ft_array);
    }

    /**
     * Position of the fiber type in the display array; an unknown type gives 0.
     */
    public static int getOpticalFiberTypeIndex(int FT) {
        for (int i = 0; i < FIBER_FT_VALUES.length; i++) {
            if (FIBER_FT_VALUES[i] == FT) {
                return i;
            }
        }
        return 0;
    }

    public static int getOpticalFiberTypeValue(int index) {
        if (index < 0 || index >= FIBER_FT_VALUES.length) {
            return FIBER_FT_VALUES[0];
        }
        return FIBER_FT_VALUES[index];
    }

    /**
     * Display text of a fiber type, or the bare number when the array has none for it.
     */
    public static String getOpticalFiberType(String[] array, int FT) {
        for (int i = 0; i < FIBER_FT_VALUES.length; i++) {
            if (FIBER_FT_VALUES[i] == FT && array != null && i < array.length) {
                return array[i];
            }
        }
        return String.valueOf(FT);
    }

    public static String[] getFiberDataFlagArray(Context context) {
        return context.getResources().getStringArray(R.array.sor_fiber_cdf_array);
    }

    /**
     * Position of the flag code in the display array; an unknown code gives 0.
     */
    public static int getFiberDataFlagIndex(Context context, String CDF) {
        for (int i = 0; i < FIBER_CDF_VALUES.length; i++) {
            if (FIBER_CDF_VALUES[i].equals(CDF)) {
                return i;
            }
        }
        return 0;
    }

    public static String getFiberDataFlagValue(int index) {
        if (index < 0 || index >= FIBER_CDF_VALUES.length) {
            return FIBER_CDF_VALUES[0];
        }
        return FIBER_CDF_VALUES[index];
    }

    /**
     * Display text of a flag code, or the code itself when it is unknown.
     */
    public static String getFiberDataFlag(Context context, String CDF) {
        for (int i = 0; i < FIBER_CDF_VALUES.length; i++) {
            if (FIBER_CDF_VALUES[i].equals(CDF)) {
                return getFiberDataFlagArray(context)[i];
            }
        }
        return CDF == null ? "" : CDF;
    }

    /**
     * Longitude and latitude of the test, or null when the trace has no position.
     */
    public static double[] getGPS(DataSor dataSor) {
        if (dataSor == null || (dataSor.headElse.D_Longitude == 0 && dataSor.headElse.D_Latitude == 0)) {
            return null;
        }
        return new double[]{dataSor.headElse.D_Longitude, dataSor.headElse.D_Latitude};
    }
}
