/*
 * Callback through which DataParsing reports packets, listener errors and oversized input.
 */
package nl.dorravio.protocol;

/**
 * 解析数据时的事件
 */
public interface ParseEvent {
    void OnEvent(ParseEventValues type, Object Value);
}
