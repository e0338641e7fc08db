/*
 * Holds a notification with id, integer type, time in epoch seconds, string map data and a receipt
 * flag byte. The public int constants sit beside the type field, but setType accepts any int.
 */
package nl.dorravio.protocol.mqtt;

import java.util.Date;
import java.util.Map;

public class Notification {
	public static final int t_user_bind_device=10;
	public static final int t_remote_control=11;
	public static final int t_remote_control_command=12;
	public static final int t_remote_control_command_cancel=13;
	public static final int t_remote_control_command_finish=14;
	public static final int t_remote_control_command_exit=15;
	public static final int t_push_device_service=20;
	public static final int t_heartbeat=500;
	
	protected String id;
	protected int type;
	protected long utc_time;
	protected Map<String, String> data;
	protected byte receipt_flag;
	
	public Notification() {
		
	}
	
	public Notification(String id, Map<String, String> data,int type, Date utc_time,byte receipt_flag) {
		setId(id);
		setData(data);
		setType(type);
		// Milliseconds are divided by 1000 and truncated to whole seconds, so 1500 ms becomes 1. A
		// null date throws NullPointerException.
		setUtc_time(utc_time.getTime()/1000);				
		setReceipt_flag(receipt_flag);		
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getUtc_time() {
		return utc_time;
	}
	public void setUtc_time(long utc_time) {
		this.utc_time = utc_time;
	}
	public Map<String, String> getData() {
		return data;
	}
	public void setData(Map<String, String> data) {
		this.data = data;
	}

	public byte getReceipt_flag() {
		return receipt_flag;
	}

	public void setReceipt_flag(byte receipt_flag) {
		this.receipt_flag = receipt_flag;
	}
	
}
