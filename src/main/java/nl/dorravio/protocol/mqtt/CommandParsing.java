/*
 * Turns incoming MQTT topics and JSON payloads into CommandData objects and passes them to a
 * CommandEvent, and builds outgoing JSON payloads and topics. add splits the topic on "/", takes
 * the second segment as the channel code and the last as the client id, turns known nested JSON
 * objects into typed classes by their key through getObject, then calls event.onCommand. The
 * outgoing helpers wrap one object in a single-key map through toJson, and getTopic builds topics
 * as service/channel/rest. main runs both directions with sample 4G payloads and prints the
 * decoded fields.
 */
package nl.dorravio.protocol.mqtt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.dorravio.protocol.mqtt.service.ServiceNotification;
import nl.beldelix.BitConvert;
import nl.beldelix.DateTime;
import nl.beldelix.Guid;

public class CommandParsing {
	/**
	 * Channel codes are matched against the second topic segment (index 1 after the split); ct_all
	 * is the MQTT multi-level wildcard that getTopic appends when no topic is given.
	 */
	public static final String ct_4g = "4g";
	public static final String ct_ws = "ws";
	public static final String ct_sw = "sw";
	public static final String ct_cs = "cs";
	public static final String ct_sc = "sc";
	public static final String ct_wapi_wapp = "wapiwapp";
	public static final String ct_wapi_server = "wapiserver";
	public static final String ct_notification = "notification";
	public static final String ct_all = "#";

	/**
	 * These keys come from class simple names, so renaming Authorization, Response or Notification
	 * changes the JSON keys written and matched.
	 */
	public static final String c_authorizion_code = Authorization.class.getSimpleName();
	public static final String c_response = Response.class.getSimpleName();
	public static final String c_notification = Notification.class.getSimpleName();

	/**
	 * Top-level JSON keys for 4G messages; getObject maps Up, Down and Receipt to Up4G, Down4G and
	 * Receipt4G, and login4gResponse uses Login as the command name.
	 */
	public static final String c_down = "Down";
	public static final String c_up = "Up";
	public static final String c_receipt = "Receipt";
	public static final String c_login = "Login";
	public static final String c_query = "Query";
	public static final String c_logout = "Logout";

	/**
	 * May be null, in which case add still parses and validates and returns 0 but dispatches
	 * nothing.
	 */
	private CommandEvent event;

	public CommandParsing(CommandEvent event) {
		this.event = event;
	}

	/**
	 * 解析主题和消息并分发命令，成功返回0，否则返回错误码
	 * 
	 * @param topic   主题
	 * @param payload 消息内容
	 */
	@SuppressWarnings("unchecked")
	public int add(String topic, String payload) {
		// Return codes: -1 empty topic or payload, -2 nothing parsed or fewer than two segments, 1
		// ws/sw whose last segment is not "notification", 10 unknown channel on a 4G topic, 11
		// fourth segment not "4g", 12 unknown channel, 0 dispatched.
		if (topic == null || topic.isEmpty() || payload == null || payload.isEmpty())
			return -1;
		NMessageType type = NMessageType.none;

		Map<String, Object> map = new HashMap<String, Object>();
		// map.getClass() only supplies HashMap as the target type; map itself is then reused as
		// the output container filled by the loop below.
		Map<String, Object> newMap = JSON.parseObject(payload, map.getClass());

		// "acmecloud/sc/nk8000/800119080001" gives four segments, channel "sc" and client id
		// "800119080001"; clientId is read before the length check, so a topic with no "/" is
		// whole-topic id and is then rejected as too short.
		String[] subArr = topic.split("/");
		String clientId = subArr[subArr.length - 1];

		if (newMap == null || newMap.size() == 0 || subArr == null || subArr.length < 2)
			return -2;
		Object value;
		// Each entry is copied into map; a JSONObject value with a known key becomes a typed
		// instance, and strings, arrays and objects under other keys are copied unchanged.
		for (String key : newMap.keySet()) {
			value = newMap.get(key);
			if (value != null && value instanceof JSONObject) {
				value = getObject(key, (JSONObject) value);
			}
			map.put(key, value);
		}

		CommandData cd = new CommandData();
		String ct = subArr[1];
		// Five segments mean a 4G topic service/channel/x/4g/clientId, e.g.
		// "acmecloud/sc/nk8000/4g/800119080001" gives ServerToClient4G with id "800119080001";
		// only sc and cs are accepted here.
		if (subArr.length == 5) {
			String client_code = subArr[3]; // 模块类型
			if (!client_code.equals(CommandParsing.ct_4g))
				return 11;
			if (ct.equals(CommandParsing.ct_sc)) {
				cd.setMessageType(NMessageType.ServerToClient4G);
				cd.setId(clientId);
				cd.setMap(map);
			} else if (ct.equals(CommandParsing.ct_cs)) {
				type = NMessageType.Client4GToServer;
				cd.setId(clientId);
				cd.setMessageType(type);
				cd.setMap(map);
			} else {
				return 10;
			}
		} else {
			// Any other segment count lands here; ws and sw pass only when the last segment is
			// "notification" and set no id, while the other channels store the last segment as the
			// id.
			if (ct.equals(CommandParsing.ct_ws)) {// server/wapp
				type = NMessageType.webAppToServer;
				if (clientId.equals(CommandParsing.ct_notification)) {

				} else {
					return 1;
				}

				cd.setMessageType(type);
				cd.setMap(map);
			} else if (ct.equals(CommandParsing.ct_sw)) {// server/wapp
				if (clientId.equals(CommandParsing.ct_notification)) {

				} else {
					return 1;
				}
				// The sw channel is reported as none rather than serverToWebApp.
				cd.setMessageType(NMessageType.none);
				cd.setMap(map);
			} else if (ct.equals(CommandParsing.ct_sc)) {// server/client
				type = NMessageType.ServerToClient;
				cd.setId(clientId);
				cd.setMessageType(type);
				cd.setMap(map);
			} else if (ct.equals(CommandParsing.ct_cs)) { // server/client
				type = NMessageType.ClientToServer;
				cd.setId(clientId);
				cd.setMessageType(type);
				cd.setMap(map);
			} else if (ct.equals(CommandParsing.ct_wapi_wapp)) {
				type = NMessageType.webApiToWebApp;
				cd.setId(clientId);
				cd.setMessageType(type);
				cd.setMap(map);
			} else if (ct.equals(CommandParsing.ct_wapi_server)) {
				type = NMessageType.webApiToServer;
				cd.setId(clientId);
				cd.setMessageType(type);
				cd.setMap(map);
			} else {
				return 12;
			}
		}
		// The handler also receives the original topic and raw payload so it can log or re-parse
		// them.
		if (event != null)
			event.onCommand(cd, topic, payload);

		return 0;
	}

	/**
	 * Re-serialises the JSONObject to text and parses it into the class chosen by key, e.g.
	 * {"Up":{"data":...}} yields an Up4G; keys with no match return the JSONObject itself.
	 */
	private Object getObject(String key, JSONObject value) {
		Object result = value;

		if (key.equals(Response.class.getSimpleName())) {
			result = JSONObject.parseObject(value.toString(), Response.class);
		} else if (key.equals(Notification.class.getSimpleName())) {
			result = JSONObject.parseObject(value.toString(), Notification.class);
		} else if (key.equals(Authorization.class.getSimpleName())) {
			result = JSONObject.parseObject(value.toString(), Authorization.class);
		} else if (key.equals(ServiceNotification.class.getSimpleName())) {
			result = JSONObject.parseObject(value.toString(), ServiceNotification.class);
		} else if (key.equals(Login4GResponse.class.getSimpleName())) {
			result = JSONObject.parseObject(value.toString(), Login4GResponse.class);
		} else if (key.equals(CommandParsing.c_up)) {
			result = JSONObject.parseObject(value.toString(), Up4G.class);
		} else if (key.equals(CommandParsing.c_down)) {
			result = JSONObject.parseObject(value.toString(), Down4G.class);
		} else if (key.equals(CommandParsing.c_receipt)) {
			result = JSONObject.parseObject(value.toString(), Receipt4G.class);
		}

		return result;
	}

	/**
	 * Produces {"Response":{...}} carrying the command name and code, for replies to a parsed
	 * command.
	 */
	public String response(String name, int code) {
		Response d = new Response();
		d.setCommandName(name);
		d.setCode(code);
		return toJson(Response.class, d);
	}

	/**
	 * The command name is always c_login, so this only answers 4G logins; count is sent alongside
	 * the code.
	 */
	public String login4gResponse(int code, int count) {
		Login4GResponse d = new Login4GResponse();
		d.setCommandName(CommandParsing.c_login);
		d.setCode(code);
		d.setCount(count);
		return toJson(Login4GResponse.class, d);
	}

	public String authorization_code(String code, int expires_in) {
		Authorization ac = new Authorization();
		ac.setCode(code);
		ac.setExpiresIn(expires_in);
		return toJson(Authorization.class, ac);
	}

	public String notification(Notification d) {
		return toJson(Notification.class, d);
	}

	public String serviceNotification(ServiceNotification d) {
		return toJson(ServiceNotification.class, d);
	}

	public String down4G(Down4G d) {
		return toJson(Down4G.class, d);
	}

	public String up4G(Up4G d) {
		return toJson(Up4G.class, d);
	}

	public String receipt4G(Receipt4G d) {
		return toJson(Receipt4G.class, d);
	}

	/**
	 * The single key is the class simple name, so down4G, up4G and receipt4G write "Down4G",
	 * "Up4G" and "Receipt4G", which differ from c_down, c_up and c_receipt; main puts Down4G and
	 * Receipt4G under c_down and c_receipt directly.
	 */
	private String toJson(Class<?> clazz, Object obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(clazz.getSimpleName(), obj);
		return JSON.toJSONString(map);
	}

	/**
	 * 获取主题
	 * 
	 * @param ServiceName 服务名
	 * @param type        消息类型
	 * @param topic       主题，若不为空则表示指定
	 */
	public String getTopic(String ServiceName, NMessageType type, String topic) {
		// Example: ("acmecloud", Client4GToServer, "nk8000/4g/800119080001") gives
		// "acmecloud/cs/nk8000/4g/800119080001"; a null topic gives "acmecloud/cs/#"; type none
		// appends no channel, giving "acmecloud//#" when topic is null.
		StringBuilder sb = new StringBuilder();
		sb.append(ServiceName);
		sb.append("/");
		switch (type) {
		case ServerToClient:
			sb.append(CommandParsing.ct_sc);
			break;
		// TCP and 4G types share the cs and sc codes; add tells them apart only by segment count
		// and the "4g" segment.
		case ClientToServer:// TCP
			sb.append(CommandParsing.ct_cs);
			break;
		case serverToWebApp:
			sb.append(CommandParsing.ct_sw);
			break;
		case webAppToServer:
			sb.append(CommandParsing.ct_ws);
			break;
		case webApiToWebApp:
			sb.append(CommandParsing.ct_wapi_wapp);
			break;
		case webApiToServer:
			sb.append(CommandParsing.ct_wapi_server);
			break;
		case Client4GToServer:// TCP
			sb.append(CommandParsing.ct_cs);
			break;
		case ServerToClient4G:
			sb.append(CommandParsing.ct_sc);
			break;
		default:
			break;
		}
		// A leading "/" on topic is kept as the separator so the result never gets a doubled slash
		// at this point.
		if (topic == null) {
			sb.append("/");
			sb.append(CommandParsing.ct_all);
		} else {
			if (topic.startsWith("/")) {
				sb.append(topic);
			} else {
				sb.append("/");
				sb.append(topic);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Copies len bytes from startIndex into a new array and passes that copy to
	 * BitConvert.reverse, so the source buffer is not touched; System.arraycopy throws
	 * IndexOutOfBoundsException if startIndex + len runs past the end.
	 */
	public static byte[] getBuffer(byte[] buffer,int startIndex,int len) {
		byte[] _buf = new byte[len];
		System.arraycopy(buffer, startIndex, _buf, 0, len);
		BitConvert.reverse(_buf);
		return _buf;
	}
	
	/**
	 * 获取模块操作标签
	 * @param module 模块id
	 * @param status 模块状态
	 */
	public static String getModuleStatusTag(byte module,int status) {
		// The byte is formatted as a signed value, so module (byte) 0xFF gives "-1,..." and (3, 1)
		// gives "3,1".
		return String.format("%d,%d", module,status);
	}

	/**
	 * Demo only: registers a handler that decodes Up records by their first byte, feeds sample
	 * topics through add, then prints serialised outgoing messages and some date and byte
	 * conversions.
	 */
	public static void main(String[] args) {
		Map<String, Object> map = new HashMap<>();
		Map<String, String> data = new HashMap<>();
		Date now = DateTime.UTCNow();

		Response _r = new Response();
		_r.setCommandName(CommandParsing.c_login);
		_r.setCode(0);

		CommandParsing cp = new CommandParsing(new CommandEvent() {

			@Override
			public void onCommand(CommandData cmd, String topic, String data) {
				Map<String, Object> map = cmd.getMap();
				// Checks are exclusive, so a payload with both Up and Receipt is handled only as
				// Up; the final type line prints for every command.
				if (map.containsKey(CommandParsing.c_up)) {
					Object obj = map.get(CommandParsing.c_up);
					if (obj != null && (obj instanceof Up4G)) {
						System.out.println(String.format("onCommand->up data=%s", ((Up4G) obj).getData()));
						byte[] buffer = ((Up4G) obj).getBytes();
						// buffer[0] selects the record type 1 to 9; each multi-byte field is cut
						// out with getBuffer and read at offset 0 of the copy.
						if (buffer[0] == 0x01) {
							// 定位
							byte location = buffer[1];// 定位类型，1 为 GPS 定位，2 为基站定位
							// Type 1 layout: location type at 1, latitude in bytes 2–5, flag at 6,
							// longitude in bytes 7–10, subtype at 11, so it needs 12 bytes.
							int latitude = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 2, 4), 0);// 纬度
							byte flag = buffer[6];
							int longitude = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 7, 4), 0);// 经度
							byte type = buffer[11]; // 当定位类型为 1 时：1 正在移动
													// 2 静止
													// 3 发补传包 4 第一个点 5 最后一个点
													// 当定位类型为 2 时：1 为 LBS 定位方式
													// 2 为 WIFI 定位方式

							System.out.println(String.format("onCommand->up location=%d,%d,%d,%d,%d", location,
									latitude, longitude, flag, type));
						} else if (buffer[0] == 0x02) {
							// 电池电量
							int Voltage = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 1, 2), 0);
							int Level = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 3, 2), 0);
							System.out.println(String.format("onCommand->up setBatteryStatus=%d,%d", Voltage, Level));
						} else if (buffer[0] == 0x03) {
							// 设备统计信息
							int LocationsNum = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 1, 2), 0); // 上传总定位总条数
							int SentByBatteryCapacity = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 3, 2), 0); // 电池低电量 发送次数
							long TotalTimeOfLocation = BitConvert.toUInt32(CommandParsing.getBuffer(buffer, 5, 4), 0); // 获取定位总耗时
										// 数值的单位为
										// 秒
							long TotalMileage = BitConvert.toUInt32(CommandParsing.getBuffer(buffer, 9, 4), 0); // 获取总里程
										//数值的单位为
										//米
							int PowerOnTimes = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 13, 2), 0); // 开机次数
							long TimeProvidingService = BitConvert.toUInt32(CommandParsing.getBuffer(buffer, 15, 4), 0); // 总提供服务时间
										//数值的单位为
										//秒
							long TotalNumberOfSecondsWorkingAbnormally = BitConvert
									.toUInt32(CommandParsing.getBuffer(buffer, 19, 4), 0); // 数值的单位为秒
							System.out.println(String.format("onCommand->up setDeviceStatisticsInformation=%d,%d,%d,%d,%d,%d,%d",
										LocationsNum, SentByBatteryCapacity, TotalTimeOfLocation, TotalMileage,
										PowerOnTimes, TimeProvidingService, TotalNumberOfSecondsWorkingAbnormally));
						}
						else if (buffer[0] == 0x04) {
							// 设备时间
							int DeviceTime = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 1, 4), 0);// 设备本地时间戳
							// Both device times are read as signed 32-bit values.
							int SetupTime = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 5, 4), 0);// 设备安装时间 设备入库
																									// 调试时间
							System.out.println(String.format("onCommand->up device time=%d,%d", DeviceTime, SetupTime));
						}
						else if (buffer[0] == 0x05) {
							// 设备状态
							byte lastStatus = buffer[1];// 打开/关闭状态
							byte wakeFromSleep = buffer[2]; // 休眠状态

							System.out.println(String.format("onCommand->up device status=%d,%d", lastStatus, wakeFromSleep));
						}
						else if (buffer[0] == 0x06) {
							// 6. 设备版本
							int start_device_time = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 1, 4), 0);
							int up_device_time = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 5, 4), 0);
							int program_version = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 9, 4), 0);// ASCII
																											// 码显示
							int os_version = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 13, 4), 0); // ASCII
																								// 码显示
							int kernel_version = BitConvert.toInt32(CommandParsing.getBuffer(buffer, 17, 4), 0); // ASCII
																								// 码显示
							System.out.println(String.format(
									"onCommand->up device version=%d,%d,%d,%d,%d", start_device_time,
									up_device_time, program_version, os_version, kernel_version));

						}
						else if (buffer[0] == 0x07) {
							// 7. 设备拆移
							int unpackStatus = buffer[1];// 1 已拆移，否则未拆移
							System.out.println(String.format("onCommand->up device unpack=%d", unpackStatus));
						}
						else if (buffer[0] == 0x08) {
							// 8. 外部电压
							int unpackStatus = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 1, 2), 0);// mV
							System.out.println(String.format("onCommand->up device voltage=%d", unpackStatus));
						}
						else if (buffer[0] == 0x09) {
							// 9. 设备存储
							byte unsend = buffer[1];// 未上发的包条数
							// Type 9 layout: unsent count at 1, write index in bytes 2–3, flash
							// format count in bytes 4–5.
							int writeIdx = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 2, 2), 0);//当前的写入位置
							int voltage = BitConvert.toUInt16(CommandParsing.getBuffer(buffer, 4, 2), 0);//格式化闪存次数
							System.out.println(String.format("onCommand->up device stroage=%d,%d,%d", unsend,writeIdx,voltage));
						}
						
					}
				} else if (map.containsKey(CommandParsing.c_receipt)) {
					Object obj = map.get(CommandParsing.c_receipt);
					if (obj != null && (obj instanceof Receipt4G)) {
						System.out.println(String.format("onCommand->receipt id=%s", ((Receipt4G) obj).getId()));
					}
				} else if (map.containsKey(CommandParsing.c_query)) {
					System.out.println(String.format("onCommand->query"));
				}
				System.out.println(String.format("onCommand->type=%s,%s", cmd.getMessageType().toString(), data));
			}
		});

		// Four segments with channel sc: add returns 0 and dispatches ServerToClient with the
		// Login value left as an empty string.
		int id = cp.add("acmecloud/sc/nk8000/800119080001", "{\"Login\":\"\"}");

		System.out.println(String.format("cp.add=%d", id));

		// Five segments with "4g" at index 3: returns 0 and dispatches ServerToClient4G.
		int id2 = cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Login\":\"\"}");

		System.out.println(String.format("cp.add=%d", id2));

		cp.add("acmecloud/sc/nk8000/4g/800119080001",
				"{\"Up\":{\"data\":\"0100156323214E4785AC2745\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Up\":{\"data\":\"02246D0785\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001",
				"{\"Up\":{\"data\":\"0300C18EC80001F9840056077C0512000026955FEC7785\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Up\":{\"data\":\"045FED22975FED22BD\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Up\":{\"data\":\"051301\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Up\":{\"data\":\"0600030427000103010000010B0001020000010040\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Up\":{\"data\":\"0700\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Up\":{\"data\":\"0809E6\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Up\":{\"data\":\"09000400017C\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Receipt\":{\"id\":\"8e35564b-cb93-40ac-8133-ca74fdcfe7bb\"}}");
		cp.add("acmecloud/sc/nk8000/4g/800119080001", "{\"Query\":\"\"}");
		
		// Prints "acmecloud/cs/nk8000/4g/800119080001".
		String topic = cp.getTopic("acmecloud", NMessageType.Client4GToServer, "nk8000/4g/800119080001");
		System.out.println(topic);

		map.put(CommandParsing.c_login, "");
		String s1 = JSON.toJSONString(map);
		System.out.println(s1);

		map.clear();
		map.put(Response.class.getSimpleName(), _r);
		s1 = JSON.toJSONString(map);
		System.out.println(s1);

		data.put("user_id", "6E4A1757-D8EA-4C28-8EA1-FCBF33667553");
		data.put("name", "Sample User");
		data.put("phone", "10000000000");
		Notification _nt = new Notification("A2B03ADC-2E6A-4A60-A0FC-46AA78AC1A33", data, 10, now,
				(byte) 1);
		map.clear();
		map.put(Notification.class.getSimpleName(), _nt);
		s1 = JSON.toJSONString(map);
		System.out.println(s1);

		data.clear();
		data.put("errorCode", "1");
		NotificationResponse _ntrs = new NotificationResponse("", data, 11, 1, now);
		map.clear();
		map.put(NotificationResponse.class.getSimpleName(), _ntrs);
		s1 = JSON.toJSONString(map);
		System.out.println(s1);

		Login4GResponse _Login4GResponse = new Login4GResponse();
		_Login4GResponse.setCommandName(CommandParsing.c_login);
		_Login4GResponse.setCode(0);
		_Login4GResponse.setCount(10);
		map.clear();
		map.put(Login4GResponse.class.getSimpleName(), _Login4GResponse);
		s1 = JSON.toJSONString(map);
		System.out.println(s1);

		// 4G数据
		Down4G _Down4G = new Down4G();
		_Down4G.setData("810000003B");
		_Down4G.setId(Guid.newGuid());
		_Down4G.setReceiptFlag((byte) 1);
		map.clear();
		map.put(CommandParsing.c_down, _Down4G);
		s1 = JSON.toJSONString(map);
		System.out.println(s1);

		Receipt4G _Receipt4G = new Receipt4G();
		_Receipt4G.setId(Guid.newGuid());
		map.clear();
		map.put(CommandParsing.c_receipt, _Receipt4G);
		s1 = JSON.toJSONString(map);
		System.out.println(s1);

		// Seconds since the epoch, narrowed to int.
		int tt = (int) (now.getTime() / 1000l);
		System.out.println(Long.toString(tt));

		// 4294967295 is the largest unsigned 32-bit value, multiplied by 1000 to give
		// milliseconds.
		long v = 4294967295L * 1000;
		Date _date = DateTime.getDate(v);

		int t = 720;
		System.out.println(String.format("now=%s,lt=%d,llt=%d", DateTime.toString(null, _date), t, 4294967295L));

		byte[] bytes = BitConvert.getBytes(4294967295L);
		System.out.println(BitConvert.toString(bytes));

		bytes = BitConvert.getBytes(720);
		System.out.println(BitConvert.toString(bytes));

	}

	/**
	 * Shared by add, which picks a value from the topic, and getTopic, which maps it back to a
	 * channel code; none is the starting value in add and what the sw channel reports.
	 */
	public enum NMessageType {
		/**
		 * ws webApp->Server
		 */
		webAppToServer,
		/**
		 * sw Server->webApp
		 */
		serverToWebApp,
		/**
		 * wapiwapp WebApi->webApp
		 */
		webApiToWebApp,
		/**
		 * wapiserver webApi->Server
		 */
		webApiToServer,
		/**
		 * sc Server->Tcp Client
		 */
		ServerToClient,
		/**
		 * cs Tcp Client->Server
		 */
		ClientToServer,
		/**
		 * sc Server->4G Tcp Client
		 */
		ServerToClient4G,
		/**
		 * cs 4G Tcp Client->Server
		 */
		Client4GToServer,

		none
	}

}
