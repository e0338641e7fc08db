package nl.dorravio.protocol;

/// <summary>
/// 命令类型
/// </summary>
public class CommandType {
    // 连接服务器
    public static final short c_connected = 0x0001;
    // 登录
    public static final short c_login = 0x0002;
    // 心跳
    public static final short c_heartbeat = 0x0003;
    // 回复的标识
    public static final short c_result = 0x2000;

    /// 刷新设备上的文件列表
    public static final short f_flush_device_file = 0x3002;
    /// 获取FTP服务器的配置信息
    public static final short f_get_ftp_info = 0x4001;
    /// 绑定设备的使用者
    public static final short f_device_bind_user = 0x3003;
    /// 设置设备的信息
    public static final short f_set_device_info = 0x3004;
    /// 设备操作文件，如删除，重命名等
    public static final short f_device_file_operate = 0x3005;

    /// 通知uc-web服务器使用者与设备绑定的状态
    public static final short f_notice_user_bind_device = 0x6001;
    /// 通知uc-web服务器使用者退出
    public static final short f_notice_user_logout = 0x6002;

    /// 通知uc-web服务器发送ftp服务器配置信息
    public static final short f_send_ftp_info = 0x5001;

}
