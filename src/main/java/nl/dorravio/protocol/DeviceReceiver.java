package nl.dorravio.protocol;

import java.util.List;

/**
 * A device's data notification: what happened (notifyType), from which device, and the services
 * that carry the data.
 */
public class DeviceReceiver {
    private String notifyType;
    private String deviceId;
    private String appId;
    private String enterpriseId;
    private String token;
    private List<DeviceServiceReceiver> services;

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<DeviceServiceReceiver> getServices() {
        return services;
    }

    public void setServices(List<DeviceServiceReceiver> services) {
        this.services = services;
    }
}
