/*
 * Holds twelve numeric header values and maps them one-to-one onto attributes of a given XML
 * element. setAttribute writes each field under its own name and getAttribute reads each one back.
 * The constructor and getAttribute both use zero as the empty value, so a missing attribute and a
 * fresh object look the same. NProjectSorFile calls both methods on its own root element, so these
 * attributes sit beside its other fields.
 */
package nl.calbetor;

import org.dom4j.Element;

/**
 * 描述open sor文件头
 *
 */
public class NSorHead {
	private long dataNum;
	private int waveLength;
	private double range;
	private int pulseWidth;
	private long testTime;
	private double ior;
	private double deltDis;
	private int  lenUnit;
	private long dts;
	private float spAnaThre;
	private float returnLossThre;
	private float endLossThre;
	//
	public NSorHead() {
		this.setDataNum(0);
		this.setWaveLength(0);
		this.setRange(0.0);
		this.setPulseWidth(0);
		this.setTestTime(0);
		this.setIor(0.0);
		this.setDeltDis(0.0);
		this.setLenUnit(0);
		this.setDts(0);
		this.setSpAnaThre(0.0f);
		this.setReturnLossThre(0.0f);
		this.setEndLossThre(0.0f);
	}
	/**
	 * 此方法不生成name、id、description字段
	 */
	public void setAttribute(Element root) {
		NBaseInfo.setLong(root, "dataNum", this.dataNum);
		NBaseInfo.setInt(root, "waveLength", this.waveLength);
		NBaseInfo.setDouble(root, "range", this.range);
		NBaseInfo.setInt(root, "pulseWidth", this.pulseWidth);
		NBaseInfo.setLong(root, "testTime", this.testTime);
		NBaseInfo.setDouble(root, "ior", this.ior);
		NBaseInfo.setDouble(root, "deltDis", this.deltDis);
		NBaseInfo.setInt(root, "lenUnit", this.lenUnit);
		NBaseInfo.setLong(root, "dts", this.dts);
		NBaseInfo.setFloat(root, "spAnaThre", this.spAnaThre);
		NBaseInfo.setFloat(root, "returnLossThre", this.returnLossThre);
		NBaseInfo.setFloat(root, "endLossThre", this.endLossThre);
	}
	/**
	 * 此方法不取name、id、description字段
	 */
	public void getAttribute(Element root) throws Exception {
		this.setDataNum(NBaseInfo.getLong(root, "dataNum", 0));
		this.setWaveLength(NBaseInfo.getInt(root, "waveLength", 0));
		this.setRange(NBaseInfo.getDouble(root, "range", 0));
		this.setPulseWidth(NBaseInfo.getInt(root, "pulseWidth", 0));
		this.setTestTime(NBaseInfo.getLong(root, "testTime", 0));
		this.setIor(NBaseInfo.getDouble(root, "ior", 0));
		this.setDeltDis(NBaseInfo.getDouble(root, "deltDis", 0));
		this.setLenUnit(NBaseInfo.getInt(root, "lenUnit", 0));
		this.setDts(NBaseInfo.getLong(root, "dts", 0));
		this.setSpAnaThre(NBaseInfo.getFloat(root, "spAnaThre", 0.0f));
		this.setReturnLossThre(NBaseInfo.getFloat(root, "returnLossThre", 0.0f));
		this.setEndLossThre(NBaseInfo.getFloat(root, "endLossThre", 0.0f));
	}
	/**
	 * Values are separated by spaces in declaration order and carry no field names. A fresh head
	 * prints 0 0 0.0 0 0 0.0 0.0 0 0 0.0 0.0 0.0, since its doubles and floats print with a
	 * decimal point.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.dataNum);
		sb.append(" ");
		sb.append(this.waveLength);
		sb.append(" ");
		sb.append(this.range);
		sb.append(" ");
		sb.append(this.pulseWidth);
		sb.append(" ");
		sb.append(this.testTime);
		sb.append(" ");
		sb.append(this.ior);
		sb.append(" ");
		sb.append(this.deltDis);
		sb.append(" ");
		sb.append(this.lenUnit);
		sb.append(" ");
		sb.append(this.dts);
		sb.append(" ");
		sb.append(this.spAnaThre);
		sb.append(" ");
		sb.append(this.returnLossThre);
		sb.append(" ");
		sb.append(this.endLossThre);
		return sb.toString();
	}
	
	public long getDataNum() {
		return dataNum;
	}
	public void setDataNum(long dataNum) {
		this.dataNum = dataNum;
	}
	public int getWaveLength() {
		return waveLength;
	}
	public void setWaveLength(int waveLength) {
		this.waveLength = waveLength;
	}
	public double getRange() {
		return range;
	}
	public void setRange(double range) {
		this.range = range;
	}
	public int getPulseWidth() {
		return pulseWidth;
	}
	public void setPulseWidth(int pulseWidth) {
		this.pulseWidth = pulseWidth;
	}
	public long getTestTime() {
		return testTime;
	}
	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}
	public double getIor() {
		return ior;
	}
	public void setIor(double ior) {
		this.ior = ior;
	}
	public double getDeltDis() {
		return deltDis;
	}
	public void setDeltDis(double deltDis) {
		this.deltDis = deltDis;
	}
	public int getLenUnit() {
		return lenUnit;
	}
	public void setLenUnit(int lenUnit) {
		this.lenUnit = lenUnit;
	}
	public long getDts() {
		return dts;
	}
	public void setDts(long dts) {
		this.dts = dts;
	}
	public float getSpAnaThre() {
		return spAnaThre;
	}
	public void setSpAnaThre(float spAnaThre) {
		this.spAnaThre = spAnaThre;
	}
	public float getReturnLossThre() {
		return returnLossThre;
	}
	public void setReturnLossThre(float returnLossThre) {
		this.returnLossThre = returnLossThre;
	}
	public float getEndLossThre() {
		return endLossThre;
	}
	public void setEndLossThre(float endLossThre) {
		this.endLossThre = endLossThre;
	}
}
