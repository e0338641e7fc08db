/*
 * Carries an enterprise identifier and a one-byte select mode to and from a string map. from
 * parses the mode text into a byte, and toMap writes it back as decimal text.
 */
package nl.dorravio.protocol.android.v10;

import java.util.Map;

import nl.dorravio.protocol.android.PropertyLoaderHandler;

public class DeviceClassifyListRequestBodyV10 implements PropertyLoaderHandler {
    protected String enterpriseId;
    protected byte selectMode;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public byte getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(byte selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int from(Map<String, String> mapProtocol) throws Exception {
        if (mapProtocol == null) {
            return 1;
        }
        // A missing key returns 99 before any field changes; a null map has already returned 1.
        if (!mapProtocol.containsKey("enterpriseId") || !mapProtocol.containsKey("selectMode")) {
            return 99;
        }
        setEnterpriseId(mapProtocol.get("enterpriseId"));
        // Byte.parseByte accepts only decimal text within -128..127, so "200", "abc" or a null
        // value throws NumberFormatException, which propagates instead of becoming a return code.
        setSelectMode(Byte.parseByte(mapProtocol.get("selectMode")));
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
        if(mapProtocol.containsKey("selectMode")){
            mapProtocol.remove("selectMode");
        }
        mapProtocol.put("enterpriseId", getEnterpriseId());
        mapProtocol.put("selectMode", Byte.toString(getSelectMode()));
        return 0;
    }
}
