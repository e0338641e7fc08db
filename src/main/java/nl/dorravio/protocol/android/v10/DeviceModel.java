package nl.dorravio.protocol.android.v10;

import java.util.List;

/**
 * A device model. viewType is the JSON of an AndroidDeviceModelViewType; the photo of type 0 is the
 * model's main picture.
 */
public class DeviceModel {
    protected String id;
    protected String enterpriseId;
    protected String code;
    protected String name;
    protected String description;
    protected String viewType;
    protected List<DeviceModelPhoto> photoList;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public List<DeviceModelPhoto> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<DeviceModelPhoto> photoList) {
        this.photoList = photoList;
    }
}
