/*
 * Integer codes naming IoT command types; each constant holds a distinct value from 1 to 4.
 */
package nl.dorravio.protocol.iot;

public class IotCommandType {
    public final static int c_settings_fush_interval= 0x01;        //修改IOT设备的缓存刷新时间参数
    public final static int c_iot_service_power = 0x02;
    public final static int c_device_service_notification = 0x03;
    public final static int c_device_module_status = 0x04;
}
