/*
 * Reads the first content byte of a Request as an operation flag and, for the upload flag, builds
 * an NFileUploadRequest that parses the rest of the content. In the other direction getBytes
 * serializes an upload request with that same flag byte as its header, so the flag comes first on
 * the wire.
 */
package nl.dorravio.protocol.file;

import nl.dorravio.protocol.NProtocolException;
import nl.dorravio.protocol.Request;

/**
 * 文件请求工厂
 *
 */
public class NFileRequestFactory {
    public final static byte flag_upload = 0x00;

    private byte operateFlag;
    private Request request;

    /**
     * Throws NProtocolException when the first content byte is not the upload flag.
     */
    public NFileRequestFactory(Request req) throws NProtocolException {
        if (req == null || req.getContent() == null) {
            throw new NullPointerException("request is null");
        }
        this.request = req;
        if (read() != 0) {
            throw new NProtocolException(100, "protocol error");
        }
    }

    public NFileRequestFactory() {
    }

    private int read() {
        byte[] data = request.getContent();
        operateFlag = data[0];
        if (checkFlag() != 0) {
            return 1;
        }
        return 0;
    }

    private int checkFlag() {
        if (operateFlag != flag_upload) {
            return 99;
        }
        return 0;
    }

    /**
     * Parsing starts at index 1, right after the flag byte; any flag other than upload yields
     * null.
     */
    public NFileRequest Create() throws NProtocolException {
        NFileRequest result = null;
        if (operateFlag == flag_upload) {
            result = new NFileUploadRequest(this.request, 1);
        }
        return result;
    }

    /**
     * Returns null for any request type other than NFileUploadRequest.
     */
    public byte[] getBytes(NFileRequest req) {
        byte[] result = null;
        if (req instanceof NFileUploadRequest) {
            result = ((NFileUploadRequest) req).getBytes(new byte[]{flag_upload});
        }
        return result;
    }


}
