/*
 * Holds a list of ApplicationInfo entries and saves or loads it as an XML document through an
 * NXmlHandler. The handler is created in the constructor with this object as its callback. It goes
 * through onSetAttribute and onGetAttribute, which delegate to the private setAttribute and
 * getAttribute. These write one ApplicationItem child per entry, or rebuild the list from the
 * root's children. The static generate methods build entries for packages on disk and hash each
 * file. They save the manifest, then reload it into a fresh instance and print the result as a
 * check.
 */
package nl.melvono.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import nl.calbetor.NBaseInfo;
import nl.calbetor.NXmlHandler;
import nl.beldelix.DateTime;
import nl.beldelix.EncoderHandler;

import org.dom4j.Element;

public class ApplicationManifest implements NXmlHandler.NXmlParserHandler 
{
	/**
	 * Root element name passed to NXmlHandler; def_item names each written child, but reading
	 * accepts children of any name.
	 */
	final String def_root = "ApplicationManifest";
	final String def_item = "ApplicationItem";
	
	/**
	 * Shared by both directions: reading replaces its contents, writing walks it in order.
	 */
	private List<ApplicationInfo> info = null;
	

	@Override
	public void onSetAttribute(Element node)  throws Exception  {
		setAttribute( node);
	}

	@Override
	public void onGetAttribute(Element node)  throws Exception  {
		getAttribute(node);
	}

	private NXmlHandler xmlHandler = null;
	/**
	 * Returns the handler's status code; the callers here treat any non-zero value as failure.
	 */
	public int load(String path)
	{
		return xmlHandler.load(path);
	}
	
	public int save(String path)
	{
		return xmlHandler.save(path);
	}
	
	/**
	 * The list is created before the handler so that a callback always finds a non-null list.
	 */
	public ApplicationManifest()
	{
		setInfo(new ArrayList<ApplicationInfo>());
		xmlHandler = new NXmlHandler(def_root, this);
	}
			
	/**
	 * Clears first so a reload does not append to earlier entries. If one child fails to parse,
	 * the exception leaves the list holding only the entries before it.
	 */
	private void getAttribute(Element pNode) throws Exception 
	{
		info.clear();
	    
		Element elem = null;
		for (final Iterator<?> it = pNode.elementIterator(); it.hasNext();) 
		{
			elem = ((Element) it.next());
			ApplicationInfo item = new ApplicationInfo();
			item.getAttribute(elem);
			info.add(item);
		}
		
		// A root with no children counts as an error, not an empty manifest.
		if(info.size()==0)
		{
			throw NBaseInfo.createException("getAttribute->info size is 0");
		}

	}
	
	private void setAttribute(Element pNode)  throws Exception
	{
		// Refuses to write a document with no entries, matching the read side's rejection of zero
		// children.
		if(info==null || info.size()==0)
		{
			throw NBaseInfo.createException("setAttribute->info size is 0");
		}
		
		Element ent = null;
		for(ApplicationInfo it:info)
		{
			ent = pNode.addElement(def_item);
			it.setAttribute(ent);
		}
	}
	
	
	
	/**
	 * Appends without any duplicate check; entries are written in insertion order.
	 */
	public void addApplicationInfo(ApplicationInfo item)
	{
		info.add(item);
	}
	
	
	/**
	 * Returns the live list, so changes by the caller affect what is saved next.
	 */
	public List<ApplicationInfo> getInfo() {
		return info;
	}

	public void setInfo(List<ApplicationInfo> info) {
		this.info = info;
	}
	// Writes app.xml for the app and mcu packages, then reloads it and prints the entries
	static void generate_android43()
	{
	    ApplicationManifest manifest = new ApplicationManifest();
	    String xmlFileName = String.format("%s\\app.xml", "D:\\dev\\release\\android4_3");
	    
	    String hash = null;
	    FileInputStream input = null;
	    // One timestamp is taken and shared by both entries.
	    Date date = DateTime.UTCNow();
	    
	    String relativePath = String.format("/%s/", "1_0_0");
	    String mcurelativePath = String.format("/mcu/%s/", "1_3");
	    
	    ApplicationInfo appInfo= new ApplicationInfo();
	    appInfo.setName("app");
	    appInfo.setVersionCode(1);
	    appInfo.setVersionName("1.0.1");
	    appInfo.setUpdateTime(date);
	    appInfo.setRelativePath(relativePath);
	    appInfo.setPackageFileName("otdr.apk");
	    
	    String fileName  = String.format("%s\\%s\\otdr.apk", "D:\\dev\\release\\android4_3", "1_0_0");
	    File file = new File(fileName);
	    try {
			input = new FileInputStream(file);
            // The buffer is sized from the file length cast to int. It is filled by one read, and
            // md5ByBuffer is applied to it for the hash code.
            byte[] buffer = new byte[(int)file.length()];
            input.read(buffer);
            hash = EncoderHandler.md5ByBuffer(buffer);
            appInfo.setHashCode(hash);
            
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any failure to open or read the package stops the method before a manifest is
			// written.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}finally
		{
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	    
	    ApplicationInfo mcuInfo= new ApplicationInfo();
	    mcuInfo.setName("mcu");
	    mcuInfo.setVersionCode(1);
	    mcuInfo.setVersionName("1.3");
	    mcuInfo.setUpdateTime(date);
	    mcuInfo.setRelativePath(mcurelativePath);
	    mcuInfo.setPackageFileName("mcu.bin");
	    

	    String mcufileName  = String.format("%s\\mcu\\%s\\mcu.bin", "D:\\dev\\release\\android4_3", "1_3");
	    File mcufile = new File(mcufileName);
	    try {
			// Reuses the input variable; the stream from the previous block was already closed in
			// its finally.
			input = new FileInputStream(mcufile);
            byte[] buffer = new byte[(int)mcufile.length()];
            input.read(buffer);
            hash = EncoderHandler.md5ByBuffer(buffer);
            mcuInfo.setHashCode(hash);
            
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}finally
		{
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    
	    // Order of addition is the order of the ApplicationItem children in the saved file.
	    manifest.addApplicationInfo(appInfo);
	    manifest.addApplicationInfo(mcuInfo);
	    int ret = manifest.save(xmlFileName);
	    
	    if(ret!=0){
	    	System.out.println(String.format("save fail,%d", ret));
	    	return;
	    }
	    
	    // A separate instance reloads the saved file, so the printout reflects what was actually
	    // written.
	    ApplicationManifest  pack1  = new ApplicationManifest ();
	    ret = pack1.load(xmlFileName);
	    if(ret!=0){
	    	System.out.println(String.format("load fail,%d", ret));
	    	return;
	    }
	    
	    for(int i=0;i<pack1.getInfo().size();i++)
	    {
	    	ApplicationInfo item = pack1.getInfo().get(i);
	    	System.out.println(String.format("name=%s,versionName=%s,versionCode=%d,updateTime=%s,packageFileName=%s,hashCode=%s", 
	    			item.getName(),item.getVersionName(),item.getVersionCode(),DateTime.toString(null, item.getUpdateTime()),item.getPackageFileName(),item.getHashCode()));
	    }
	    
	}

	
	/**
	 * Same save-then-reload flow as generate_android43, for a single app entry; main does not call
	 * it.
	 */
	static void generate_android_app()
	{
		ApplicationManifest manifest = new ApplicationManifest();
		String xmlFileName = "D:\\dev\\release\\android_app\\app.xml";
		String relativePath = String.format("/%s/", "1_0_13");
		String hashCode = null;
		String fileName  = String.format("D:\\dev\\release\\android_app\\%s\\fiber-iot.apk", "1_0_13");
		    
		ApplicationInfo item = new ApplicationInfo();
		item.setName("app");
		item.setVersionCode(1);
		item.setVersionName("1.0.13");
		item.setRelativePath(relativePath);
		item.setUpdateTime(DateTime.UTCNow());
		item.setPackageFileName("fiber-iot.apk");
		    
		FileInputStream input = null;
		File file = new File(fileName);
		try {
			input = new FileInputStream(file);
			byte[] buffer = new byte[(int)file.length()];
			input.read(buffer);
			hashCode = EncoderHandler.md5ByBuffer(buffer);
			item.setHashCode(hashCode);      
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}finally
		{
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}    
		    
		manifest.addApplicationInfo(item);
		
	    int ret = manifest.save(xmlFileName);
	    
	    if(ret!=0){
	    	System.out.println(String.format("save fail,%d", ret));
	    	return;
	    }
	    
	    ApplicationManifest  pack1  = new ApplicationManifest ();
	    ret = pack1.load(xmlFileName);
	    if(ret!=0){
	    	System.out.println(String.format("load fail,%d", ret));
	    	return;
	    }
	    
	    for(int i=0;i<pack1.getInfo().size();i++)
	    {
	    	ApplicationInfo item1 = pack1.getInfo().get(i);
	    	System.out.println(String.format("name=%s,versionName=%s,versionCode=%d,relativePath=%s,updateTime=%s,packageFileName=%s,hashCode=%s",
	    			item1.getName(),item1.getVersionName(),item1.getVersionCode(),item1.getRelativePath(),
	    					DateTime.toString(null, item1.getUpdateTime()),
	    					item1.getPackageFileName(),item1.getHashCode()));
	    }
	}
	
	/**
	 * Only generate_android43 runs; command-line arguments are ignored.
	 */
	public static void main(String args[])
	{
		generate_android43();
	}

}
