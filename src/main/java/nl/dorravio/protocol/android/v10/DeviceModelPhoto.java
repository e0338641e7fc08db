package nl.dorravio.protocol.android.v10;

/**
 * A picture of a device model: its id, its server-relative url and its type (0 the main picture).
 */
public class DeviceModelPhoto {
    protected String id;
    protected String url;
    protected byte type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
