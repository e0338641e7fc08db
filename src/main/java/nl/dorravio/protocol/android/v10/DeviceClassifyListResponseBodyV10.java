/*
 * Response holder for a list of DeviceClassify entries; the list reference is stored and returned
 * as given.
 */
package nl.dorravio.protocol.android.v10;

import java.util.List;

public class DeviceClassifyListResponseBodyV10 {
    protected List<DeviceClassify> list;

    public List<DeviceClassify> getList() {
        return list;
    }

    public void setList(List<DeviceClassify> list) {
        this.list = list;
    }
}
