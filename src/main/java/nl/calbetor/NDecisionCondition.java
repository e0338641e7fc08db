package nl.calbetor;

import org.dom4j.Element;

/**
 * Loss limits for one wavelength, stored as attributes of a dom4j Element. App adds one condition
 * per wavelength.
 */
public class NDecisionCondition {
	protected int waveLength;	        // 波长
	protected float spliceLoss;         // 平均熔接衰减
	protected float totalLoss;          // 链路总损耗
	protected float splitter2;          // 1*2分光器衰减
	protected float splitter4;          // 1*4分光器衰减
	protected float splitter8;          // 1*8分光器衰减
	protected float splitter16;         // 1*16分光器衰减
	protected float splitter32;         // 1*32分光器衰减
	protected float splitter64;         // 1*64分光器衰减
	protected float connectorLoss;      // 连接器衰减
	protected float averageLoss;        // 平均衰减系数
	protected float curvedLoss;        // 每弯衰减
	protected float returnLoss;        // 回波衰减（db），默认40
	
	/**
	 * Every field starts at zero except returnLoss, which starts at 40.
	 */
	public NDecisionCondition() {
		setWaveLength(0);
		setSpliceLoss(0.0f);
		setTotalLoss(0.0f);
		setSplitter2(0.0f);
		setSplitter4(0.0f);
		setSplitter8(0.0f);
		setSplitter16(0.0f);
		setSplitter32(0.0f);
		setSplitter64(0.0f);
		setConnectorLoss(0.0f);
		setAverageLoss(0.0f);
		setCurvedLoss(0.0f);
		setReturnLoss(40.0f);
	}
	
	/**
	 * Attribute names here must match those in getAttribute, or that field no longer loads from
	 * saved files. Floats are written with %f, so 16.5f is stored as "16.500000".
	 */
	public void setAttribute(Element element) {
		NBaseInfo.setInt(element, "waveLength", waveLength);
		NBaseInfo.setFloat(element, "spliceLoss", spliceLoss);
		NBaseInfo.setFloat(element, "totalLoss", totalLoss);
		NBaseInfo.setFloat(element, "splitter2", splitter2);
		NBaseInfo.setFloat(element, "splitter4", splitter4);
		NBaseInfo.setFloat(element, "splitter8", splitter8);
		NBaseInfo.setFloat(element, "splitter16", splitter16);
		NBaseInfo.setFloat(element, "splitter32", splitter32);
		NBaseInfo.setFloat(element, "splitter64", splitter64);
		NBaseInfo.setFloat(element, "connectorLoss", connectorLoss);
		NBaseInfo.setFloat(element, "averageLoss", averageLoss);
		NBaseInfo.setFloat(element, "curvedLoss", curvedLoss);
		NBaseInfo.setFloat(element, "returnLoss", returnLoss);
	}
	
	public void getAttribute(Element element) throws Exception {
		// A missing, blank or malformed attribute loads as 0 for every field.
		setWaveLength(NBaseInfo.getInt(element, "waveLength", 0));
		setSpliceLoss(NBaseInfo.getFloat(element, "spliceLoss", 0.0f));
		setTotalLoss(NBaseInfo.getFloat(element, "totalLoss", 0.0f));
		setSplitter2(NBaseInfo.getFloat(element, "splitter2", 0.0f));
		setSplitter4(NBaseInfo.getFloat(element, "splitter4", 0.0f));
		setSplitter8(NBaseInfo.getFloat(element, "splitter8", 0.0f));
		setSplitter16(NBaseInfo.getFloat(element, "splitter16", 0.0f));
		setSplitter32(NBaseInfo.getFloat(element, "splitter32", 0.0f));
		setSplitter64(NBaseInfo.getFloat(element, "splitter64", 0.0f));
		setConnectorLoss(NBaseInfo.getFloat(element, "connectorLoss", 0.0f));
		setAverageLoss(NBaseInfo.getFloat(element, "averageLoss", 0.0f));
		setCurvedLoss(NBaseInfo.getFloat(element, "curvedLoss", 0.0f));
		setReturnLoss(NBaseInfo.getFloat(element, "returnLoss", 0.0f));
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(waveLength)
		.append(" ")
		.append(spliceLoss)
		.append(" ")
		.append(totalLoss)
		.append(" ")
		.append(connectorLoss)
		.append(" ")
		.append(averageLoss)
		.append(" ")
		.append(curvedLoss)
		.append(" ")
		.append(returnLoss)
		.append(" ")
		.append(splitter2)
		.append(" ")
		.append(splitter4)
		.append(" ")
		.append(splitter8)
		.append(" ")
		.append(splitter16)
		.append(" ")
		.append(splitter32)
		.append(" ")
		.append(splitter64)
		.append(" ");
		return sb.toString();
	}
	
	/**
	 * @return the spliceLoss
	 */
	public float getSpliceLoss() {
		return spliceLoss;
	}
	/**
	 * @param spliceLoss the spliceLoss to set
	 */
	public void setSpliceLoss(float spliceLoss) {
		this.spliceLoss = spliceLoss;
	}
	/**
	 * @return the totalLoss
	 */
	public float getTotalLoss() {
		return totalLoss;
	}
	/**
	 * @param totalLoss the totalLoss to set
	 */
	public void setTotalLoss(float totalLoss) {
		this.totalLoss = totalLoss;
	}
	/**
	 * @return the splitter2
	 */
	public float getSplitter2() {
		return splitter2;
	}
	/**
	 * @param splitter2 the splitter2 to set
	 */
	public void setSplitter2(float splitter2) {
		this.splitter2 = splitter2;
	}
	/**
	 * @return the splitter4
	 */
	public float getSplitter4() {
		return splitter4;
	}
	/**
	 * @param splitter4 the splitter4 to set
	 */
	public void setSplitter4(float splitter4) {
		this.splitter4 = splitter4;
	}
	/**
	 * @return the splitter8
	 */
	public float getSplitter8() {
		return splitter8;
	}
	/**
	 * @param splitter8 the splitter8 to set
	 */
	public void setSplitter8(float splitter8) {
		this.splitter8 = splitter8;
	}
	/**
	 * @return the splitter16
	 */
	public float getSplitter16() {
		return splitter16;
	}
	/**
	 * @param splitter16 the splitter16 to set
	 */
	public void setSplitter16(float splitter16) {
		this.splitter16 = splitter16;
	}
	/**
	 * @return the splitter32
	 */
	public float getSplitter32() {
		return splitter32;
	}
	/**
	 * @param splitter32 the splitter32 to set
	 */
	public void setSplitter32(float splitter32) {
		this.splitter32 = splitter32;
	}
	/**
	 * @return the splitter64
	 */
	public float getSplitter64() {
		return splitter64;
	}
	/**
	 * @param splitter64 the splitter64 to set
	 */
	public void setSplitter64(float splitter64) {
		this.splitter64 = splitter64;
	}
	/**
	 * @return the connectorLoss
	 */
	public float getConnectorLoss() {
		return connectorLoss;
	}
	/**
	 * @param connectorLoss the connectorLoss to set
	 */
	public void setConnectorLoss(float connectorLoss) {
		this.connectorLoss = connectorLoss;
	}
	/**
	 * @return the averageLoss
	 */
	public float getAverageLoss() {
		return averageLoss;
	}
	/**
	 * @param averageLoss the averageLoss to set
	 */
	public void setAverageLoss(float averageLoss) {
		this.averageLoss = averageLoss;
	}
	/**
	 * @return the curvedLoss
	 */
	public float getCurvedLoss() {
		return curvedLoss;
	}
	/**
	 * @param curvedLoss the curvedLoss to set
	 */
	public void setCurvedLoss(float curvedLoss) {
		this.curvedLoss = curvedLoss;
	}

	/**
	 * @return the waveLength
	 */
	public int getWaveLength() {
		return waveLength;
	}

	/**
	 * @param waveLength the waveLength to set
	 */
	public void setWaveLength(int waveLength) {
		// Wavelength as a whole number, e.g. 1310 or 1550 as used in App.
		this.waveLength = waveLength;
	}

	/**
	 * @return the returnLoss
	 */
	public float getReturnLoss() {
		return returnLoss;
	}

	/**
	 * @param returnLoss the returnLoss to set
	 */
	public void setReturnLoss(float returnLoss) {
		this.returnLoss = returnLoss;
	}

	
}
