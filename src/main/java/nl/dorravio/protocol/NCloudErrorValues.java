package nl.dorravio.protocol;

/// <summary>
/// 异常的类型定义
/// </summary>
public class NCloudErrorValues {

    /// 协议错误
    public static final int protocol_error =  100;
    /// 编码错误
    public static final int charset_error = 101;
}
