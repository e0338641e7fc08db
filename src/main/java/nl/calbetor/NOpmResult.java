/*
 * Extends the base record with a double value, which is written as a "value" attribute after the
 * base attributes and read back as 0.0 when missing, blank or unparsable.
 */
package nl.calbetor;

import org.dom4j.Element;

public class NOpmResult extends NBaseInfo{
	private double value;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString())
		.append(" ")
		.append(value);
		return sb.toString();
	}
	
	@Override
	public void setAttribute(Element element) {
		super.setAttribute(element);
		NBaseInfo.setDouble(element, "value", getValue());
	}
	
	@Override
	public void getAttribute(Element element) throws Exception {
		super.getAttribute(element);
		setValue(NBaseInfo.getDouble(element, "value", 0.0));
	}
	
	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}
	
	
}
