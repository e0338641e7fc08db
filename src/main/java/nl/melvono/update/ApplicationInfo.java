/*
 * Converts one application version entry to and from the attributes of an XML element.
 * getAttribute fills the fields from the element, and setAttribute writes them back under the same
 * attribute names. The two are meant to round-trip, since each passes the same null format
 * argument to DateTime. The remaining methods are plain accessors over the fields.
 */
package nl.melvono.update;

import java.util.Date;

import nl.calbetor.NBaseInfo;
import nl.beldelix.DateTime;

import org.dom4j.Element;

public class ApplicationInfo
{
	
	
	private String name;//自定义名称，比如一些描述: app,mcu,core等
	private String versionName;
	private int	versionCode;
	private Date updateTime;
	
	private String packageFileName;//当前版本的安装包相对与服务器的路径
	
	private String hashCode;

	private String relativePath;//当前版本的相对路径
	/**
	 * Reads each attribute by name through dom4j, which returns null for an absent attribute, so a
	 * missing name makes getText throw. A non-numeric versionCode makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void getAttribute(Element node)  throws Exception 
	{
		setName(node.attribute("name").getText());
		setVersionName(node.attribute("versionName").getText());
		setVersionCode(Integer.parseInt(node.attribute("versionCode").getText()));
		setRelativePath(node.attribute("relativePath").getText());
		String stime =  node.attribute("updateTime").getText();
		// An empty updateTime is skipped, leaving the field as it was (null on a new object), so
		// an "" written by setAttribute reads back as null.
		if(!NBaseInfo.isNullOrEmpty(stime))
		{
			setUpdateTime(DateTime.toDate(null, stime));
		}

		setPackageFileName(node.attribute("packageFileName").getText());
		setHashCode(node.attribute("hashCode").getText());
	}
	
	/**
	 * Writes every field, including an empty updateTime, so getAttribute can later find each
	 * attribute it requires.
	 */
	public void setAttribute(Element node)  
	{
		node.addAttribute("name", getName());
		node.addAttribute("versionName", getVersionName());
		node.addAttribute("versionCode", Integer.toString(getVersionCode()));
		node.addAttribute("relativePath", getRelativePath());
		// A null date is stored as "" rather than omitted, because getAttribute calls getText on
		// the attribute unconditionally.
		if(getUpdateTime()==null)
		{
			node.addAttribute("updateTime", "");
		}
		else
		{
			node.addAttribute("updateTime", DateTime.toString(null, getUpdateTime()));
		}
		node.addAttribute("packageFileName", getPackageFileName());
		node.addAttribute("hashCode", getHashCode());
	}


	
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getPackageFileName() {
		return packageFileName;
	}
	public void setPackageFileName(String packageFileName) {
		this.packageFileName = packageFileName;
	}
	public String getHashCode() {
		return hashCode;
	}
	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRelativePath() {
		return relativePath;
	}
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}
	
}
