package nl.dorravio.protocol.android.v10;

import java.util.Date;

/**
 * An entry of a device's cloud drive. fileType: 1 folder, 2 sor, 3 image, 4 project (127 marks the
 * screen's parent-folder entry); size in bytes; fullName is the '/'-separated path.
 */
public class FileInformation {
    protected String id;
    protected String alias;
    protected String fullName;
    protected byte fileType;
    protected long size;
    protected Date lastModifiedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public byte getFileType() {
        return fileType;
    }

    public void setFileType(byte fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
