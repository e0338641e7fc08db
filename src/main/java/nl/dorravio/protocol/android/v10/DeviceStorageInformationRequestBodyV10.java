/*
 * Request for a device's storage figures, identified by device and enterprise. from reads both
 * identifiers from a protocol map and toMap writes them back.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceStorageInformationRequestBodyV10 implements PropertyLoaderHandler {
    protected String deviceId;
    protected String enterpriseId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // If either key is missing, 99 is returned with no field changed; a null map returns 1.
        if (!mapProtocol.containsKey("deviceId") || !mapProtocol.containsKey("enterpriseId")) {
            return 99;
        }
        setDeviceId(mapProtocol.get("deviceId"));
        setEnterpriseId(mapProtocol.get("enterpriseId"));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // Old entries are cleared before the put calls. The two keys then hold the current field
        // values, null where unset, and other map entries are kept.
        if(mapProtocol.containsKey("deviceId")){
            mapProtocol.remove("deviceId");
        }
        if(mapProtocol.containsKey("enterpriseId")){
            mapProtocol.remove("enterpriseId");
        }
        mapProtocol.put("deviceId", getDeviceId());
        mapProtocol.put("enterpriseId", getEnterpriseId());
        return 0;
    }
}
