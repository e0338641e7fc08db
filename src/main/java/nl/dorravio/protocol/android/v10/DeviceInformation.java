package nl.dorravio.protocol.android.v10;

import java.util.Date;

/**
 * One of the user's devices as the device list sends it. position is {longitude, latitude}, or null
 * while the device has reported none.
 */
public class DeviceInformation {
    protected String id;
    protected String enterpriseId;
    protected String deviceModelId;
    protected String moduleId;
    protected String version;
    protected Date productionTime;
    protected Date expireDate;
    protected Date serviceExpireDate;
    protected Date lastLoginTime;
    protected double[] position;
    protected boolean online;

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

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getProductionTime() {
        return productionTime;
    }

    public void setProductionTime(Date productionTime) {
        this.productionTime = productionTime;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Date getServiceExpireDate() {
        return serviceExpireDate;
    }

    public void setServiceExpireDate(Date serviceExpireDate) {
        this.serviceExpireDate = serviceExpireDate;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public double[] getPosition() {
        return position;
    }

    public void setPosition(double[] position) {
        this.position = position;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
