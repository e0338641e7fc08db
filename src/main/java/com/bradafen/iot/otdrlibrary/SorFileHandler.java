/*
 * Declares the SOR file operations that NSorLoader relies on: checking, reading and writing a
 * trace file, and querying its sample count.
 */
package com.bradafen.iot.otdrlibrary;

import com.norlevan.android.utils.ot.DataSor;

public interface SorFileHandler {
    public int IsSor(String pSorFile);

    public int NWriteSor(String pSorFile, DataSor data, int dataLen);

    public int NReadSor(String pSorFile, DataSor data, int dataLen);

    public int getSorDataPointCount(String fileName);
}
