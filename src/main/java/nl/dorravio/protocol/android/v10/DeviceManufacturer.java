package nl.dorravio.protocol.android.v10;

/**
 * A device manufacturer; its id is the enterpriseId of its categories, models and devices.
 */
public class DeviceManufacturer {
    protected String id;
    protected String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
