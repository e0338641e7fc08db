/*
 * Paged request for a device's file listing: PageRequestBody handles the paging entries and this
 * subclass adds device, enterprise, parent and delete-flag entries. from and toMap each run the
 * base step first and continue only when it returns 0.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PageRequestBody;

public class DeviceFileListRequestBodyV10 extends PageRequestBody {
    protected String deviceId;
    protected String enterpriseId;
    protected String parentId;
    protected byte deleteFlag;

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public byte getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(byte deleteFlag) {
        this.deleteFlag = deleteFlag;
    }


    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        // Any non-zero base result is reported as 10, so callers cannot tell which base check
        // failed. The null check on the map is left to the base class, because the lines below are
        // reached only after it returned 0.
        int ret = super.from(mapProtocol);
        if (ret != 0) {
            return 10;
        }
        // All four keys are required; if one is missing, 99 is returned and none of these four
        // fields is set.
        if (!mapProtocol.containsKey("deviceId") || !mapProtocol.containsKey("enterpriseId") || !mapProtocol.containsKey("parentId") || !mapProtocol.containsKey("deleteFlag")) {
            return 99;
        }
        setDeviceId(mapProtocol.get("deviceId"));
        setEnterpriseId(mapProtocol.get("enterpriseId"));
        setParentId(mapProtocol.get("parentId"));
        // deleteFlag must be decimal byte text such as "1"; other text, or a null value, throws
        // NumberFormatException out of from.
        setDeleteFlag(Byte.parseByte(mapProtocol.get("deleteFlag")));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        // The base paging entries are written before this class's entries; a base failure returns
        // 10 and writes none of the four.
        int ret = super.toMap(mapProtocol);
        if (ret != 0) {
            return 10;
        }
        if(mapProtocol.containsKey("deviceId")){
            mapProtocol.remove("deviceId");
        }
        if(mapProtocol.containsKey("enterpriseId")){
            mapProtocol.remove("enterpriseId");
        }
        if(mapProtocol.containsKey("parentId")){
            mapProtocol.remove("parentId");
        }
        if(mapProtocol.containsKey("deleteFlag")){
            mapProtocol.remove("deleteFlag");
        }
        mapProtocol.put("deviceId", getDeviceId());
        mapProtocol.put("enterpriseId", getEnterpriseId());
        mapProtocol.put("parentId", getParentId());
        mapProtocol.put("deleteFlag", Byte.toString(getDeleteFlag()));
        return 0;
    }
}
