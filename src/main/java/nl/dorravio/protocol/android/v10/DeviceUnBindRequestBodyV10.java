/*
 * Holds the enterprise and device identifiers for an unbind request. It converts them to and from
 * a protocol map with the same keys and return codes as DeviceBindRequestBodyV10.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceUnBindRequestBodyV10 implements PropertyLoaderHandler {
    protected String enterpriseId;
    protected String deviceId;

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // Both keys are required: a missing one returns 99 before any field is set, and a null map
        // has already returned 1.
        if (!mapProtocol.containsKey("enterpriseId") || !mapProtocol.containsKey("deviceId")) {
            return 99;
        }
        setEnterpriseId(mapProtocol.get("enterpriseId"));
        setDeviceId(mapProtocol.get("deviceId"));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // Existing entries are removed and then both fields are put, null ones included, so unset
        // fields overwrite earlier values.
        if(mapProtocol.containsKey("enterpriseId")){
            mapProtocol.remove("enterpriseId");
        }
        if(mapProtocol.containsKey("deviceId")){
            mapProtocol.remove("deviceId");
        }
        mapProtocol.put("enterpriseId", getEnterpriseId());
        mapProtocol.put("deviceId", getDeviceId());
        return 0;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
