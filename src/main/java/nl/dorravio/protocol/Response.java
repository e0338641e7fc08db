package nl.dorravio.protocol;

/// <summary>
/// 回复包
/// </summary>
public class Response extends Request {


}
