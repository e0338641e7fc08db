/*
 * Identifies one file on one device within an enterprise. from and toMap move it between the
 * object and a protocol map under the keys deviceId, enterpriseId and fileId.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceFileRequestBodyV10 implements PropertyLoaderHandler {
    protected String deviceId;
    protected String enterpriseId;
    protected String fileId;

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

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // All three keys must be present; otherwise 99 is returned before any field is assigned,
        // so a partial map never leaves the object half-updated.
        if (!mapProtocol.containsKey("deviceId") || !mapProtocol.containsKey("enterpriseId") || !mapProtocol.containsKey("fileId")) {
            return 99;
        }
        setDeviceId(mapProtocol.get("deviceId"));
        setEnterpriseId(mapProtocol.get("enterpriseId"));
        setFileId(mapProtocol.get("fileId"));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // Each key is removed and then put again, so the three keys end up holding the current
        // field values, null for unset ones, while other map entries are left alone.
        if(mapProtocol.containsKey("deviceId")){
            mapProtocol.remove("deviceId");
        }
        if(mapProtocol.containsKey("enterpriseId")){
            mapProtocol.remove("enterpriseId");
        }
        if(mapProtocol.containsKey("fileId")){
            mapProtocol.remove("fileId");
        }
        mapProtocol.put("deviceId", getDeviceId());
        mapProtocol.put("enterpriseId", getEnterpriseId());
        mapProtocol.put("fileId", getFileId());
        return 0;
    }
}
