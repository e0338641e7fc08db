/*
 * Maps each login kind to a byte code; valueOf(byte) reverses the mapping.
 */
package nl.dorravio.protocol;

/// <summary>
/// 登陆类型
/// </summary>
public enum LoginType {
    /// 设备登陆
    device((byte) 0),
    /// 用户登陆
    user((byte) 1),
    /// 4G模块登陆
    mcu4G((byte) 2);

    private byte value;

    LoginType(byte value) {
        this.value = value;
    }

    public byte value() {
        return value;
    }

    /**
     * Unknown codes fall back to device; for example, valueOf((byte) 7) returns device.
     */
    public static LoginType valueOf(byte value) {
        switch (value) {
            case 0:
                return device;
            case 1:
                return user;
            case 2:
                return mcu4G;
        }
        return device;
    }
}
