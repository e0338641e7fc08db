/*
 * Service states of a device, each paired with the byte code returned by value(); declaration
 * order matches codes 0 to 4.
 */
package nl.dorravio.protocol.iot;

public enum DeviceServiceStatus {
    StopService((byte) 0),
    Sample((byte) 1),
    ActivedForMonth((byte) 2),
    ActivedForDay((byte) 3),
    DeviceLock((byte) 4);

    private byte value;
    private DeviceServiceStatus(byte v)
    {
        this.value = v;
    }

    public byte value()
    {
        return this.value;
    }


}
