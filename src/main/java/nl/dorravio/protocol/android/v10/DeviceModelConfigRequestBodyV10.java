/*
 * Request for a device model's configuration, keyed by a model identifier and a one-byte type.
 * from parses type from text, and toMap writes it back with Byte.toString.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceModelConfigRequestBodyV10 implements PropertyLoaderHandler {
    protected String deviceModelId;
    protected byte type;

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // Both keys are required and a missing one returns 99; a null map has already returned 1.
        if (!mapProtocol.containsKey("deviceModelId") || !mapProtocol.containsKey("type")) {
            return 99;
        }
        setDeviceModelId(mapProtocol.get("deviceModelId"));
        // type must be decimal text within -128..127; text such as "128" throws
        // NumberFormatException out of from.
        setType(Byte.parseByte(mapProtocol.get("type")));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        if(mapProtocol.containsKey("deviceModelId")){
            mapProtocol.remove("deviceModelId");
        }
        if(mapProtocol.containsKey("type")){
            mapProtocol.remove("type");
        }
        mapProtocol.put("deviceModelId", getDeviceModelId());
        // An unset type is written as "0", the default byte value, rather than being left out.
        mapProtocol.put("type", Byte.toString(getType()));
        return 0;
    }
}
