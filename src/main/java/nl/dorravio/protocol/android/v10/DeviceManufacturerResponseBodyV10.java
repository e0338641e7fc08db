/*
 * Response holder for a list of DeviceManufacturer entries; the list reference is stored and
 * returned as given, and it stays null until set.
 */
package nl.dorravio.protocol.android.v10;

import java.util.List;

public class DeviceManufacturerResponseBodyV10 {
    protected List<DeviceManufacturer> list;

    public List<DeviceManufacturer> getList() {
        return list;
    }

    public void setList(List<DeviceManufacturer> list) {
        this.list = list;
    }
}
