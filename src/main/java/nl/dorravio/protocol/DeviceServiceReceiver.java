package nl.dorravio.protocol;

import java.util.Map;

/**
 * One service entry of a DeviceReceiver, its values as a string map.
 */
public class DeviceServiceReceiver {
    private String serviceId;
    private String serviceType;
    private Map<String, String> data;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
