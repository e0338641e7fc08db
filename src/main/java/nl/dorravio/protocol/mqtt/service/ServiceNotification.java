/*
 * A Notification subtype for service messages that adds enterprise and device ids. It defines
 * integer type codes 10 to 12 for binding and remote-control responses, and 100 and 101 for file
 * uploads and work orders. Both constructors pass their arguments straight to Notification.
 */
package nl.dorravio.protocol.mqtt.service;

import java.util.Date;
import java.util.Map;

import nl.dorravio.protocol.mqtt.Notification;

public class ServiceNotification extends Notification {
	public static final int t_user_bind_device_result = 10;// 用户绑定设备结果
	public static final int t_remote_control_response = 11; // 远程控制回应
	public static final int t_remote_control_command_response = 12; // 远程控制命令回应
	public static final int t_upload_file = 100;// 上传文件
	public static final int t_remote_assistance_work_order = 101;// 远程协助工单

	private String enterprise_id;// 企业id
	private String device_id;// 设备id

	public ServiceNotification() {
		super();
	}

	public ServiceNotification(String header, Map<String, String> props, int length, Date time, byte qoslevel) {
		super(header, props, length, time, qoslevel);
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
}
