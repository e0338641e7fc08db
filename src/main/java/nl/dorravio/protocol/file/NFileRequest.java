/*
 * Empty base type for file protocol requests, which the file request factory builds and
 * serializes.
 */
package nl.dorravio.protocol.file;

public abstract class NFileRequest {
}
