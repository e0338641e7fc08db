/*
 * Response with total and used storage sizes as doubles, both 0.0 until set. The setters accept
 * any value, so nothing keeps used at or below total.
 */
package nl.dorravio.protocol.android.v10;

public class DeviceStorageInformationResponseBodyV10 {
    protected double totalStorageSize;
    protected double usedStorageSize;

    public double getTotalStorageSize() {
        return totalStorageSize;
    }

    public void setTotalStorageSize(double totalStorageSize) {
        this.totalStorageSize = totalStorageSize;
    }

    public double getUsedStorageSize() {
        return usedStorageSize;
    }

    public void setUsedStorageSize(double usedStorageSize) {
        this.usedStorageSize = usedStorageSize;
    }
}
