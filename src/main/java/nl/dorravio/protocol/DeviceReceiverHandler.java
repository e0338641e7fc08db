/*
 * Dispatches a DeviceReceiver notification to a HandlerListener and builds such notifications.
 * receiver first validates the device. For the deviceDataChanged notify type it calls
 * deviceDataChanged once and walks the services, sending each Location service's parsed latitude
 * and longitude to deviceLocation; any other notify type goes to deviceDataUnKnown.
 * createDeviceDataChanged and createLocation produce objects in the shape receiver reads.
 */
package nl.dorravio.protocol;

import java.util.HashMap;
import java.util.Map;

/// <summary>
/// 解析DeviceReceiver
/// </summary>
public class DeviceReceiverHandler {

    public interface HandlerListener {
        // 与设备相关的数据变换
        int deviceDataChanged(DeviceReceiver device);

        // 地理位置
        int deviceLocation(DeviceReceiver device, DeviceServiceReceiver service, double lat, double lon);

        // 未知数据
        int deviceDataUnKnown(DeviceReceiver device);
    }

    private HandlerListener listener;

    /// <summary>
    /// 装载handle监听器
    /// </summary>
    /// <param name="listener"></param>
    public DeviceReceiverHandler(HandlerListener listener) {
        this.listener = listener;
    }

    /// <summary>
    /// 解析DeviceReceiver,根据相关的事件状态返回最终处理结果
    /// </summary>
    ///
    /// <param name="device">设备传过来的数据</param>
    /// <returns>处理成功的service个数,1: deviceReceiver无效,10: 没有监听器</returns>
    public int receiver(DeviceReceiver device) {
        // Invalid input is rejected before the listener check, so a null device returns 1 even
        // when there is no listener.
        if (device == null
                || device.getNotifyType() == null
                || device.getServices() == null
                || device.getServices().size() == 0) {
            return 1;
        }
        int ret = 0;
        if (listener == null) {
            return 10;
        }
        // deviceDataChanged runs before any service is examined, and its return value is ignored.
        if (device.getNotifyType().equals(DeviceReceiverHandler.method_device_data_changed)) {
            // 调动接口通知上层应用
            listener.deviceDataChanged(device);
            // 逐个解析services
            for (int i = 0; i < device.getServices().size(); i++) {
                DeviceServiceReceiver service = device.getServices().get(i);
                if (service.getServiceId() == null) {
                    continue;
                }
                // Only Location services change serviceRet, and only a result of 0 is counted; for
                // example, a valid Location whose listener returns 0, a Location without longitude
                // (10) and a service with another id give 1.
                int serviceRet = -1;
                if (service.getServiceId().equals(DeviceReceiverHandler.service_location)) {
                    serviceRet = onLocation(device, service);
                }
                if (serviceRet != -1) {
                    if (serviceRet == 0) {
                        ret++;
                    }
                }
            }
        } else {
            // Unknown notify types still reach the listener, and the method returns 0 for them.
            listener.deviceDataUnKnown(device);

        }
        return ret;
    }

    private int onLocation(DeviceReceiver device, DeviceServiceReceiver service) {
        Map<String, String> data = service.getData();
        // Missing keys give 10 without calling the listener; a value that is not a number makes
        // Double.parseDouble throw NumberFormatException, which receiver does not catch.
        if (!data.containsKey("latitude") || !data.containsKey("longitude")) {
            return 10;
        }
        double latitude = Double.parseDouble(data.get("latitude"));
        double longitude = Double.parseDouble(data.get("longitude"));
        return listener.deviceLocation(device, service, latitude, longitude);
    }

    public static final String method_device_data_changed = "deviceDataChanged";
    public static final String service_location = "Location";

    /// <summary>
    /// 创建deviceDataChanged
    /// </summary>
    /// <param name="deviceId">设备id</param>
    /// <param name="appId">appid信息</param>
    /// <param name="token">验证token</param>
    /// <returns></returns>
    public DeviceReceiver createDeviceDataChanged(String deviceId, String appId, String enterpriseId, String token) {
        // No services are set here; receiver returns 1 for a device whose service list is null or
        // empty, so services must be added before calling it.
        DeviceReceiver receiver = new DeviceReceiver();
        receiver.setNotifyType(DeviceReceiverHandler.method_device_data_changed);
        receiver.setDeviceId(deviceId);
        receiver.setAppId(appId);
        receiver.setEnterpriseId(enterpriseId);
        receiver.setToken(token);
        return receiver;
    }

    /// <summary>
    /// location事件
    /// </summary>
    /// <param name="lat">纬度</param>
    /// <param name="lon">经度</param>
    /// <returns></returns>
    public DeviceServiceReceiver createLocation(double lat, double lon) {
        // The keys match the ones onLocation reads, and Double.toString output parses back with
        // Double.parseDouble; for example, 52.1 becomes "52.1".
        Map<String, String> data = new HashMap<>();
        data.put("latitude", Double.toString(lat));
        data.put("longitude", Double.toString(lon));
        DeviceServiceReceiver receiver = new DeviceServiceReceiver();
        receiver.setServiceId(DeviceReceiverHandler.service_location);
        receiver.setServiceType(DeviceReceiverHandler.service_location);
        receiver.setData(data);
        return receiver;
    }

}
