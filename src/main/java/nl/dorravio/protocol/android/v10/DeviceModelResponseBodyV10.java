/*
 * Response holder for a single DeviceModel, stored and returned by reference.
 */
package nl.dorravio.protocol.android.v10;

public class DeviceModelResponseBodyV10 {
    protected DeviceModel deviceModel;

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }
}
