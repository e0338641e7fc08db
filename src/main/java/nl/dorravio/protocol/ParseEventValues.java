/*
 * Event kinds DataParsing reports: whole packet, listener exception, oversized input.
 */
package nl.dorravio.protocol;

public enum  ParseEventValues {
    ReadData,
    Error,
    RequestMaxSizeLimit
}
