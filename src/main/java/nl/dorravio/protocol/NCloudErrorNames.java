package nl.dorravio.protocol;

/// <summary>
/// 异常的名称定义
/// </summary>
public class NCloudErrorNames {

    /// 协议错误
    public static final String protocol_error = "protocol error";
    /// 编码错误
    public static final String charset_error = "charset error";
}
