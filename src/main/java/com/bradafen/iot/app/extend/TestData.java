/*
 * Plain mutable holder for a long, an int and a ten-byte message buffer.
 */
package com.bradafen.iot.app.extend;

public class TestData {

    public long lval;

    public int ival;

    public byte[] msg = new byte[10];
}
