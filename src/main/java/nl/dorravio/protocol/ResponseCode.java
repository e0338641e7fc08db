/*
 * Defines short status codes and turns them into lowercase English text through getMessage. The
 * codes fall into groups: general results from -1 to 5, a run from 99 to 115 with no gaps, the
 * pair 201 and 202, and 300. Codes without a case label come back as "unknown code=" followed by
 * the number.
 */
package nl.dorravio.protocol;

public class ResponseCode {
    /**
     * Every constant here is a case label in getMessage, and Java rejects duplicate labels, so
     * each value must stay distinct.
     */
    public static final short s_ok = 0x0000;
    /**
     * -1 as a short: getMessage(-1) gives "none", but the unsigned reading 65535 does not match,
     * so a raw 16-bit value must be cast to short first.
     */
    public static final short s_none = -1;
    public static final short s_error = 0x0001;
    public static final short s_fail = 0x0002;
    public static final short s_parameter_error = 0x0003;
    public static final short s_user_lock = 0x0004;
    public static final short s_parameter_valid_fail = 0x0005;

    /// 服务器拒绝
    public static final short s_server_refuse = 99;
    /// 没有登录
    public static final short s_no_login = 100;
    /// 没有命令
    public static final short s_no_command = 101;
    /// 找不到可以用的服务
    public static final short s_not_found = 102;
    /// 暂存空间有限
    public static final short s_storage_limited = 103;
    /// 报文格式不对
    public static final short s_data_format_error = 104;
    /// 数据已存在
    public static final short s_data_exist = 105;

    /// IOT注册设备失败
    public static final short s_iot_register_device_fail = 106;
    /// IOT修改设备信息失败
    public static final short s_iot_modify_device_info_fail = 107;
    /// IOT删除设备失败
    public static final short s_iot_delete_device_fail = 108;
    /// IOT登陆失败
    public static final short s_iot_login_fail = 109;
    /// IOT查询接入点信息失败
    public static final short s_iot_query_accessnumber_fail = 110;
    /// 数据不能删除
    public static final short s_data_not_delete = 111;
    /// 条件不满足
    public static final short s_condition_not_satisfied = 112;
    /// 数据的大小有限
    public static final short s_data_size_limited = 113;
    /// 用户掉线
    public static final short s_user_offline = 114;
    /// 超时
    public static final short s_timeout = 115;
    // Agency not existed
    public static final short s_agency_not_exist = 202;

    public static final short s_work_order_exist = 201;

    public static final short s_not_implemented = 300;

    /// 返回信息
    public static String getMessage(int code) {
        // The int parameter accepts these short constants as case labels because they widen; for
        // example, getMessage(104) gives "data format error". The empty initial value is always
        // replaced, since every path through the switch assigns ret.
        String ret = "";
        // Case order differs from declaration order, and matching depends only on the value.
        switch (code) {
            case s_none:
                ret = "none";
                break;
            case s_ok:
                ret = "ok";
                break;
            case s_error:
                ret = "error";
                break;
            case s_fail:
                ret = "fail";
                break;
            case s_parameter_error:
                ret = "parameter error";
                break;
            case s_user_lock:
                ret = "user lock";
                break;
            case s_parameter_valid_fail:
                ret = "parameter valid fail";
                break;
            case s_server_refuse:
                ret = "server refuse";
                break;
            case s_no_login:
                ret = "no login";
                break;
            case s_no_command:
                ret = "no command";
                break;
            case s_not_found:
                ret = "not found";
                break;
            case s_storage_limited:
                ret = "storage limited";
                break;
            case s_data_format_error:
                ret = "data format error";
                break;
            case s_data_exist:
                ret = "data exist";
                break;
            case s_work_order_exist:
                ret = "work order exist";
                break;
            case s_not_implemented:
                ret = "not implemented";
                break;
            case s_agency_not_exist:
                ret = "agency not exist";
                break;
            case s_iot_register_device_fail:
                ret = "iot register device fail";
                break;
            case s_iot_modify_device_info_fail:
                ret = "iot modify device info fail";
                break;
            case s_iot_delete_device_fail:
                ret = "iot delete device fail";
                break;
            case s_iot_login_fail:
                ret = "iot login fail";
                break;
            case s_iot_query_accessnumber_fail:
                ret = "iot query access number fail";
                break;
            case s_data_not_delete:
                ret = "data not delete";
                break;
            case s_condition_not_satisfied:
                ret = "condition not satisfied";
                break;
            case s_data_size_limited:
                ret = "data size limited";
                break;
            case s_user_offline:
                ret = "user offline";
                break;
            case s_timeout:
                ret = "timeout";
                break;

            // Codes without a case, such as 7, give "unknown code=7".
            default:
                ret = String.format("unknown code=%d",code);
                break;
        }
        return ret;
    }
}
