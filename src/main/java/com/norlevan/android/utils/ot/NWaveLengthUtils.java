/*
 * Maps a module id to the wavelengths it supports and lists the module ids it recognizes. get
 * returns pairs whose key is the wavelength followed by nm and whose value is the same wavelength
 * as an int. NDecisionConditionConfig reads these values into its waveLengthArray.
 */
package com.norlevan.android.utils.ot;

import com.norlevan.android.utils.NKeyValuePair;

public class NWaveLengthUtils {

    /**
     * Trimmed once in the constructor, so " 2001 " matches like "2001"; stays null when null is
     * passed.
     */
    private String moduleId;

    public NWaveLengthUtils(String moduleId) {
        if (moduleId != null) {
            this.moduleId = moduleId.trim();
        }
    }

    /**
     * A null id gives null, and an unrecognized id gives an empty pair, which callers see as no
     * supported wavelengths. Each recognized id adds one to three pairs; 3001, for example, gives
     * 1310, 1550 and 1625. Ids 10xx and 12xx with the same last two digits give the same
     * wavelengths, as do 2001 and 2201, and 2012 and 2212.
     */
    public NKeyValuePair get() {
        if (moduleId == null)
            return null;

        NKeyValuePair keyValuePair = new NKeyValuePair();

        // Matching is exact and case-sensitive on the trimmed id, so an id such as "1001a" falls
        // through every branch and leaves the pair empty.
        if (moduleId.equals("1001")) {
            keyValuePair.put("1310nm", 1310);
        } else if (moduleId.equals("1002")) {
            keyValuePair.put("1550nm", 1550);
        } else if (moduleId.equals("1003")) {
            keyValuePair.put("1490nm", 1490);
        } else if (moduleId.equals("1004")) {
            keyValuePair.put("1650nm", 1650);
        } else if (moduleId.equals("1005")) {
            keyValuePair.put("1625nm", 1625);
        } else if (moduleId.equals("1016")) {
            keyValuePair.put("850nm", 850);
        } else if (moduleId.equals("1017")) {
            keyValuePair.put("1300nm", 1300);
        } else if (moduleId.equals("1201")) {
            keyValuePair.put("1310nm", 1310);
        } else if (moduleId.equals("1202")) {
            keyValuePair.put("1550nm", 1550);
        } else if (moduleId.equals("1203")) {
            keyValuePair.put("1490nm", 1490);
        } else if (moduleId.equals("1204")) {
            keyValuePair.put("1650nm", 1650);
        } else if (moduleId.equals("1205")) {
            keyValuePair.put("1625nm", 1625);
        } else if (moduleId.equals("1216")) {
            keyValuePair.put("850nm", 850);
        } else if (moduleId.equals("1217")) {
            keyValuePair.put("1300nm", 1300);
        } else if (moduleId.equals("2001")) {
            keyValuePair.put("1310nm", 1310);
            keyValuePair.put("1550nm", 1550);
        } else if (moduleId.equals("2012")) {
            keyValuePair.put("850nm", 850);
            keyValuePair.put("1300nm", 1300);
        } else if (moduleId.equals("2201")) {
            keyValuePair.put("1310nm", 1310);
            keyValuePair.put("1550nm", 1550);
        } else if (moduleId.equals("2212")) {
            keyValuePair.put("850nm", 850);
            keyValuePair.put("1300nm", 1300);
        } else if (moduleId.equals("3001")) {
            keyValuePair.put("1310nm", 1310);
            keyValuePair.put("1550nm", 1550);
            keyValuePair.put("1625nm", 1625);
        } else if (moduleId.equals("3002")) {
            keyValuePair.put("1310nm", 1310);
            keyValuePair.put("1550nm", 1550);
            keyValuePair.put("1490nm", 1490);
        }

        return keyValuePair;
    }

    /**
     * Lists the same twenty ids that get recognizes, each used as both key and value; an id added
     * to get appears here only if it is added to this list too.
     */
    public static NKeyValuePair getModuleIdKeyValuePair() {
        NKeyValuePair keyValuePair = new NKeyValuePair();

        keyValuePair.put("1001", "1001");
        keyValuePair.put("1002", "1002");
        keyValuePair.put("1003", "1003");
        keyValuePair.put("1004", "1004");
        keyValuePair.put("1005", "1005");
        keyValuePair.put("1016", "1016");
        keyValuePair.put("1017", "1017");
        keyValuePair.put("1201", "1201");
        keyValuePair.put("1202", "1202");
        keyValuePair.put("1203", "1203");
        keyValuePair.put("1204", "1204");
        keyValuePair.put("1205", "1205");
        keyValuePair.put("1216", "1216");
        keyValuePair.put("1217", "1217");
        keyValuePair.put("2001", "2001");
        keyValuePair.put("2012", "2012");
        keyValuePair.put("2201", "2201");
        keyValuePair.put("2212", "2212");
        keyValuePair.put("3001", "3001");
        keyValuePair.put("3002", "3002");

        return keyValuePair;
    }

}
