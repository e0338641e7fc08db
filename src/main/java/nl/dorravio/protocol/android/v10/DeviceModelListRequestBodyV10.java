/*
 * Paged request for device models filtered by classify identifier and select mode, built on
 * PageRequestBody. Each conversion runs the base step first.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PageRequestBody;

public class DeviceModelListRequestBodyV10 extends PageRequestBody {
    protected String classifyId;
    protected byte selectMode;

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public byte getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(byte selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        // A base failure is reported as 11, unlike the 10 used by DeviceFileListRequestBodyV10,
        // and stops before any of this class's keys are read.
        int ret = super.from(mapProtocol);
        if (ret != 0) {
            return 11;
        }
        // Both keys are required once the base check passes; a missing one returns 99.
        if (!mapProtocol.containsKey("classifyId") || !mapProtocol.containsKey("selectMode")) {
            return 99;
        }
        setClassifyId(mapProtocol.get("classifyId"));
        // selectMode must be decimal byte text: "-1" parses, "256" throws NumberFormatException.
        setSelectMode(Byte.parseByte(mapProtocol.get("selectMode")));
        return 0;
    }

    @Override
    public int toMap(Map<String, String> mapProtocol) throws Exception {
        int ret = super.toMap(mapProtocol);
        if (ret != 0) {
            return 11;
        }
        if(mapProtocol.containsKey("classifyId")){
            mapProtocol.remove("classifyId");
        }
        if(mapProtocol.containsKey("selectMode")){
            mapProtocol.remove("selectMode");
        }
        mapProtocol.put("classifyId", getClassifyId());
        mapProtocol.put("selectMode", Byte.toString(getSelectMode()));
        return 0;
    }
}
