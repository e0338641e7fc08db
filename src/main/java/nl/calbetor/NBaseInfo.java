/*
 * Base record for project items, holding an id, name, creation time and description. It also
 * provides static helpers that write typed values to dom4j element attributes and read them back.
 * setAttribute writes the four fields and getAttribute restores them; subclasses override both and
 * call super first. Readers return the caller's default when an attribute is missing or blank, and
 * also when parsing fails, after printing the stack trace. Integers are written with %d, floats
 * and doubles with %f, and booleans as 1 or 0.
 */
package nl.calbetor;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import nl.beldelix.DateTime;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class NBaseInfo {
	private String id;
	private String name;
	private Date createTime;
	private String description;
	
	/**
	 * Starts with empty strings and the current UTC time, so a new object has no null fields until
	 * a setter assigns one.
	 */
	public NBaseInfo() {
		this.setId("");
		this.setName("");
		this.setCreateTime(DateTime.UTCNow());
		this.setDescription("");
	}
	
	protected void print(String s) {
		System.out.println(String.format("%s->%s", this.getClass().getSimpleName(),s));
	}
	
	/**
	 * Returns the exception rather than throwing it, so the caller must throw it; the overload
	 * below also attaches an error code.
	 */
	public static NProjectException createException(String format,Object...objects) {
		return new NProjectException(String.format(format, objects));
	}
	
	public static NProjectException createException(int errorCode,String format,Object...objects) {
		return new NProjectException(String.format(format, objects),errorCode);
	}
	
	/**
	 * Empty and null strings are written as "", so all four attributes are present in the output.
	 */
	public void setAttribute(Element element) {
		setString(element,"id",getId());
		setString(element,"name",getName());
		setDate(element,"createTime",getCreateTime());
		setString(element,"description",getDescription());		
	}
	
	public void getAttribute(Element element) throws Exception {
		setId(getString(element,"id",""));
		setName(getString(element,"name",""));
		// A missing or blank createTime reads back as null, unlike the constructor, which sets the
		// current time.
		setCreateTime(getDate(element,"createTime",null));
		setDescription(getString(element,"description",""));
	}
	
	public static void setString(Element element, String name, String value) {
		// The blank check trims, so "  " is stored as "", but non-blank values are stored
		// untrimmed.
		if(isNullOrEmpty(value)) {
			element.addAttribute(name, "");
		}else {
			element.addAttribute(name, value);
		}
	}
	
	public static void setBoolean(Element element, String name, boolean value) {
		int i = value ? 1:0;
		element.addAttribute(name, String.format("%d", i));
	}
	
	public static void setByte(Element element, String name, byte value) {
		element.addAttribute(name, String.format("%d", value));
	}
	
	public static void setInt(Element element, String name, int value) {
		element.addAttribute(name, String.format("%d", value));
	}
	
	public static void setShort(Element element, String name, short value) {
		element.addAttribute(name, String.format("%d", value));
	}
	
	public static void setLong(Element element, String name, long value) {
		element.addAttribute(name, String.format("%d", value));
	}
	
	public static void setFloat(Element element, String name, float value) {
		// Locale.ROOT keeps "." as the decimal separator so Float.parseFloat can read the value
		// back; %f keeps six decimals, e.g. 0.25f is written as "0.250000" and 1e-7f as
		// "0.000000".
		element.addAttribute(name, String.format(Locale.ROOT, "%f", value));
	}
	
	public static void setDouble(Element element, String name, double value) {
		element.addAttribute(name, String.format(Locale.ROOT, "%f", value));
	}
	
	public static void setDate(Element element, String name, Date value) {
		if(value == null) {
			element.addAttribute(name, "");
		}else {
			String s = DateTime.toString(null, value);
			element.addAttribute(name, s);
		}
	}
	
	/**
	 * Unlike the typed readers, this has no blank check, so an attribute that is present but empty
	 * returns "" rather than the default.
	 */
	public static String getString(Element element, String name,String defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		return attr.getText();
	}
	
	public static boolean getBoolean(Element element, String name,boolean defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		// Only exactly 1 is true. "2" gives false, and unparsable text such as "yes" makes getInt
		// return -1, which also gives false.
		int i = getInt(element, name, -1);
		return i == 1 ? true:false;
	}
	
	public static byte getByte(Element element, String name,byte defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		try {
			// Values outside -128..127, e.g. "200", throw; the exception is caught and the default
			// returned.
			defaultValue = Byte.parseByte(attr.getText(),10); 
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static int getInt(Element element, String name, int defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		try {
			// The blank check trims but parsing does not, so " 5" fails to parse and yields the
			// default.
			defaultValue = Integer.parseInt(attr.getText());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static short getShort(Element element, String name, short defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		try {
			defaultValue = Short.parseShort(attr.getText());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static long getLong(Element element, String name,long defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		try {
			defaultValue = Long.parseLong(attr.getText());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static float getFloat(Element element, String name,float defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		try {
			defaultValue = Float.parseFloat(attr.getText());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static double getDouble(Element element, String name,double defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		try {
			defaultValue = Double.parseDouble(attr.getText());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static Date getDate(Element element, String name,Date defaultValue) {
		Attribute attr = element.attribute(name);
		if(attr == null) return defaultValue;
		if(isNullOrEmpty(attr.getText())) return defaultValue;
		try {
			// A ParseException is caught and the default is returned, so a malformed date never
			// reaches the caller.
			defaultValue = DateTime.toDate(null, attr.getText());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static boolean isNullOrEmpty(String s) {
		// Whitespace-only text counts as empty.
		return s == null || s.trim().equals("");
	}
	
	public static String getString(String s) {
		return s == null ? "":s.trim();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Fields are joined with spaces; a null createTime gives an empty last part, and a null
		// string field is appended as "null".
		sb.append(getId())
		.append(" ")
		.append(getName())
		.append(" ")
		.append(getDescription())
		.append(" ")
		.append(getCreateTime() == null ? "":DateTime.toString(null, getCreateTime()));
		return sb.toString();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
