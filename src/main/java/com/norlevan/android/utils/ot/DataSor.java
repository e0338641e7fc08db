package com.norlevan.android.utils.ot;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * One OTDR trace as the native .sor reader (NNdkJni.NReadSor) fills it and the writer
 * (NNdkJni.NWriteSor) stores it: test parameters (head), instrument (host), fiber identification
 * (fiber), event table (event) and the trace points (buffer). Text fields are fixed-size byte
 * arrays, zero padded.
 */
public class DataSor implements Serializable {

    /**
     * Test parameters.
     */
    public static class Head implements Serializable {
        public int D_ValWave;       // wavelength, nm
        public int D_ValPulse;      // pulse width, ns
        public double D_ValRange;   // acquisition range, m
        public double D_DeltDis;    // distance between two data points, m
        public double D_Ior;        // index of refraction (group index)
        public int D_DataNum;       // number of data points
        public int D_DTS;           // test date, seconds since 1970-01-01 UTC
        public int D_LenUnit;       // NBaseOTParameter.LengthUnitDefine value
        public int D_TestTime;      // averaging time, s
    }

    /**
     * Test settings the .sor standard blocks do not hold, and the test position.
     */
    public static class HeadElse implements Serializable {
        public int D_Mode;          // NBaseOTParameter.TestModeDefine value
        public int D_ValAtt;        // attenuation setting
        public double D_Longitude;  // test position; 0 and 0 when unknown
        public double D_Latitude;
    }

    /**
     * Instrument (supplier parameters).
     */
    public static class Host implements Serializable {
        public byte[] H_SN = new byte[20];     // supplier name
        public byte[] H_MFID = new byte[20];   // mainframe id
        public byte[] H_OMID = new byte[20];   // optical module id
        public byte[] H_SR = new byte[20];     // software revision
    }

    /**
     * Fiber identification (general parameters).
     */
    public static class Fiber implements Serializable {
        public byte[] F_CID = new byte[40];       // cable id
        public byte[] F_FID = new byte[40];       // fiber id
        public int F_FT = 652;                    // fiber type, ITU-T G.65x number
        public byte[] F_OL = new byte[40];        // originating location
        public byte[] F_TL = new byte[40];        // terminating location
        public byte[] F_CCode = new byte[40];     // cable code
        public byte[] F_CDF = new byte[2];        // current data flag: BC, CC, RC or OT
        public byte[] F_Operator = new byte[40];  // operator
        public byte[] F_CMT = new byte[100];      // comment
    }

    /**
     * Event table; every array holds E_Num entries.
     */
    public static class Event implements Serializable {
        public int E_Num;
        public int[] E_Index = new int[0];            // data point of the event
        public int[] E_Type = new int[0];             // 0 loss, 1 gain, 2 reflective, 3 saturated reflective
        public float[] E_Distance = new float[0];     // km
        public float[] E_SpliceLoss = new float[0];   // event loss, dB
        public float[] E_ReturnLoss = new float[0];   // reflectance, dB
        public float[] E_LinkLoss = new float[0];     // cumulative loss up to and with the event, dB
        public float[] E_AverageLoss = new float[0];  // attenuation of the fiber before the event, dB/km
    }

    public Head head = new Head();
    public HeadElse headElse = new HeadElse();
    public Host host = new Host();
    public Fiber fiber = new Fiber();
    public Event event = new Event();
    public int[] buffer = new int[0];  // trace points, dB x 1000

    /**
     * Text of a zero-padded field, up to the first zero byte and trimmed.
     */
    public String getString(byte[] data) {
        if (data == null) {
            return "";
        }
        int length = 0;
        while (length < data.length && data[length] != 0) {
            length++;
        }
        return new String(data, 0, length, StandardCharsets.UTF_8).trim();
    }

    /**
     * The text as a zero-padded field of the given size; longer text is cut at a character
     * boundary.
     */
    public byte[] getBytes(String text, int size) {
        byte[] field = new byte[size];
        if (text == null) {
            return field;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int length = Math.min(data.length, size);
        while (length < data.length && length > 0 && (data[length] & 0xC0) == 0x80) {
            length--;
        }
        System.arraycopy(data, 0, field, 0, length);
        return field;
    }
}
