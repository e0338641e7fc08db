/*
 * Carries a downstream 4G message: the fields of Base4GUp plus a publish id and a receipt flag
 * byte.
 */
package nl.dorravio.protocol.mqtt;

public class Down4G extends Base4GUp {
	protected String id;// 4g发布的id
	protected byte receiptFlag;// 回执标记

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte getReceiptFlag() {
		return receiptFlag;
	}

	public void setReceiptFlag(byte receiptFlag) {
		this.receiptFlag = receiptFlag;
	}

}
