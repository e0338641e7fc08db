package nl.dorravio.protocol.android.v10;

/**
 * A device category of a manufacturer (enterpriseId).
 */
public class DeviceClassify {
    protected String id;
    protected String enterpriseId;
    protected String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
