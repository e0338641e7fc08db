/*
 * Carries a single device model identifier between the object and a protocol map under the key
 * deviceModelId.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceModelRequestBodyV10 implements PropertyLoaderHandler {
    protected String deviceModelId;

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // A missing key returns 99 and leaves the field untouched; a null map returns 1 first.
        if (!mapProtocol.containsKey("deviceModelId")) {
            return 99;
        }
        setDeviceModelId(mapProtocol.get("deviceModelId"));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // The entry is rewritten from the field, so an unset identifier replaces any earlier value
        // with null.
        if(mapProtocol.containsKey("deviceModelId")){
            mapProtocol.remove("deviceModelId");
        }
        mapProtocol.put("deviceModelId", getDeviceModelId());
        return 0;
    }
}
