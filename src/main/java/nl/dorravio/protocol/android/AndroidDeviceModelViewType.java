/*
 * Plain holder of two int arrays and two bytes, exposed through getters and setters without
 * checks; the setters keep the given array references as they are.
 */
package nl.dorravio.protocol.android;

public class AndroidDeviceModelViewType {
	protected int[] dcn;//设备列表编号
	protected int[] ecn;//设备操作扩展编号
	protected byte dt;//设备标识类型
	protected byte vn;//视图模板编号
	public byte getDt() {
		return dt;
	}
	public void setDt(byte dt) {
		this.dt = dt;
	}
	public byte getVn() {
		return vn;
	}
	public void setVn(byte vn) {
		this.vn = vn;
	}
	public int[] getDcn() {
		return dcn;
	}
	public void setDcn(int[] dcn) {
		this.dcn = dcn;
	}
	public int[] getEcn() {
		return ecn;
	}
	public void setEcn(int[] ecn) {
		this.ecn = ecn;
	}
	
}
