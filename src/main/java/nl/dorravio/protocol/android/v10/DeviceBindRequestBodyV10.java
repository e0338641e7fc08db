/*
 * Holds the enterprise and device identifiers for a bind request and copies them between the
 * object and a string-keyed protocol map. from reads both keys into the fields and toMap writes
 * both fields back.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceBindRequestBodyV10 implements PropertyLoaderHandler {
    protected String enterpriseId;
    protected String deviceId;

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // Both keys must be present or 99 is returned with no field set. A key that is present but
        // maps to null still passes and leaves a null field.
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
        if(mapProtocol.containsKey("enterpriseId")){
            mapProtocol.remove("enterpriseId");
        }
        if(mapProtocol.containsKey("deviceId")){
            mapProtocol.remove("deviceId");
        }
        // Unset fields are written as null values, which a map that does not permit nulls rejects
        // with an exception.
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
