/*
 * Response carrying a configuration string and a one-byte type as plain fields with no checks;
 * type is 0 until set.
 */
package nl.dorravio.protocol.android.v10;

public class DeviceModelConfigResponseBodyV10 {
    protected String config;
    protected byte type;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
