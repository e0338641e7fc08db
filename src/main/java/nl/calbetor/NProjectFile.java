/*
 * Abstract base for project files that carry a name, length, type code and last update time,
 * written to and read from a dom4j element through the inherited NBaseInfo helpers. setAttribute
 * stores the inherited fields and then these four, and getAttribute reads them back in the same
 * order. It also has helpers that create, test and delete paths on disk, and a space-separated
 * toString.
 */
package nl.calbetor;

import java.io.File;
import java.util.Date;

import nl.beldelix.DateTime;
import nl.beldelix.Tools;

import org.dom4j.Element;

public abstract class NProjectFile extends NBaseInfo {
	private String fileName;
	private Date lastUpdateTime;
	private long length;
	private byte fileType;

	@Override
	public void setAttribute(Element parent) {
		super.setAttribute(parent);
		setString(parent, "fileName", getFileName());
		setDate(parent, "lastUpdateTime", getLastUpdateTime());
		setLong(parent, "length", getLength());
		setByte(parent, "fileType", getFileType());
	}

	@Override
	public void getAttribute(Element parent) throws Exception {
		super.getAttribute(parent);
		setFileName(getString(parent, "fileName", ""));
		setLastUpdateTime(getDate(parent, "lastUpdateTime", null));
		setLength(getLong(parent, "length",  0));
		// A stored fileType overwrites the code a subclass constructor preset, and None's code is
		// used when the element holds none.
		setFileType(getByte(parent, "fileType", NProjectFileType.None.value()));
	}

	/**
	 * Returns 0, 1 when mode 1 or 2 finds the path already there, or 2 when mkdir fails. Mode 1
	 * only checks and never creates, mode 2 creates but reports an existing path, and any other
	 * mode creates only if absent. Example: mode 2 on an existing directory returns 1 and leaves
	 * it alone. mkdir makes only the last path element, so a missing parent gives 2.
	 */
	public static int createDirectory(String path, int mode) {
		int result = 0;
		File file = new File(path);
		switch (mode) {
		case 1:
			if(file.exists()) {
				result = 1;
			}
			break;
		case 2:
			if(file.exists()) {
				result = 1;
			}
			else {
				if(!file.mkdir()) result = 2;
			}
			break;
		default:
			if(!file.exists()) {
				if(!file.mkdir()) result = 2;
			}
			break;
		}

		return result;
	}

	/**
	 * The path is passed in and not derived from fileName, so the caller decides which file goes.
	 */
	public boolean delete(String path) {
		return Tools.deleteFile(path);
	}

	public boolean exists(String path) {
		boolean result = true;
		File file = new File(path);
		result = file.exists();
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append(" ");
		builder.append(getFileName());
		builder.append(" ");
		builder.append(getLength());
		builder.append(" ");
		builder.append(getFileType());
		builder.append(" ");
		// A null update time becomes an empty string instead of being formatted.
		builder.append(getLastUpdateTime() == null ? "" : DateTime.toString(null, getLastUpdateTime()));

		return builder.toString();
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the lastUpdateTime
	 */
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * @return the length
	 */
	public long getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * @return the fileType
	 */
	public byte getFileType() {
		return fileType;
	}

	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(byte fileType) {
		this.fileType = fileType;
	}
}
