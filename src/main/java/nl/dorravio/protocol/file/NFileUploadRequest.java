/*
 * Models a file upload message laid out as a type byte, a two-byte name length, the UTF-8 full
 * name, an eight-byte modification time and then the file body. One constructor builds an outgoing
 * request from values, and getBytes writes them behind a caller-supplied header. The other parses
 * a received Request from an offset. It copies the body only when getData is first called and then
 * keeps that copy.
 */
package nl.dorravio.protocol.file;

import java.io.File;
import java.io.UnsupportedEncodingException;

import nl.dorravio.protocol.NProtocolException;
import nl.dorravio.protocol.Request;
import nl.beldelix.BitConvert;

/**
 * 上传文件接口
 *
 */
public class NFileUploadRequest extends NFileRequest {
    /**
     * Only accepted file type; checkFileType rejects every other value.
     */
    public final static byte file_type_sor = 0x00;

    private Request request;

    private byte fileType;

    private short fullNameLength;
    private String fullName;

    private long lastModifiedTime;

    private int size;

    private byte[] data;

    /**
     * Offset where parsing starts; after readHeader it holds the offset of the file body.
     */
    private int beginIndex;

    /**
     * Offset of the body in the request content, or -1 when no parsed content backs this object.
     */
    private int fileIndex;


    /**
     * fullNameLength is not set here; getBytes computes it from the encoded name. size stays 0.
     */
    public NFileUploadRequest(byte fileType, String fullName, long lastModifiedTime, byte[] data) throws NProtocolException {
        this.fileType = fileType;
        if (checkFileType() != 0) {
            throw new NProtocolException(100, "protocol error");
        }
        this.fullName = fullName;
        this.lastModifiedTime = lastModifiedTime;
        this.data = data;
    }

    /**
     * Parses the header now; the body stays in the request content until getData copies it.
     */
    public NFileUploadRequest(Request req, int beginIndex) throws NProtocolException {
        if (req == null || req.getContent() == null) {
            throw new NullPointerException("req is null");
        }
        this.request = req;
        this.beginIndex = beginIndex;
        this.fileIndex = -1;
        this.data = null;
        if (readHeader() != 0) {
            throw new NProtocolException(100, "protocol error");
        }
    }

    /**
     * Returns 0 on success and a distinct nonzero code per failed check. Example: beginIndex 1, a
     * 5-byte name and 20 content bytes put the type at 1, the length at 2-3, the name at 4-8 and
     * the time at 9-16, leaving size 20 - 17 = 3.
     */
    private int readHeader() throws NProtocolException {
        byte[] data = this.request.getContent();
        // 11 is the smallest header: one type byte, two length bytes and eight time bytes, with an
        // empty name.
        if (data.length - beginIndex < 11) {
            return 1;
        }
        int index = beginIndex;
        fileType = data[index++];
        if (checkFileType() != 0) {
            return 2;
        }
        fullNameLength = BitConvert.toInt16(data, index);
        index += 2;
        // Checking the length before copying keeps arraycopy inside the content; a negative short
        // is rejected as well.
        if (fullNameLength < 0 || fullNameLength > data.length - index) {
            return 3;
        }
        // A zero length leaves fullName null.
        if (fullNameLength > 0) {
            byte[] fileNameBytes = new byte[fullNameLength];
            System.arraycopy(data, index, fileNameBytes, 0, fullNameLength);
            index += fullNameLength;
            try {
                fullName = new String(fileNameBytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new NProtocolException(101, "charset error");
            }
        }
        if (index + 8 > data.length) {
            return 3;
        }
        lastModifiedTime = BitConvert.toInt64(data, index);
        index += 8;
        // From here beginIndex and fileIndex both mark the body, which runs to the end of the
        // content.
        beginIndex = index;
        fileIndex = beginIndex;
        size = data.length - beginIndex;
        if (size < 0) {
            return 4;
        }
        return 0;
    }

    public byte getFileType() {
        return fileType;
    }

    public String getFullName() {
        return fullName;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns supplied or cached data first. Otherwise it copies the parsed body once and caches
     * it, and it returns null when the body is empty or there is no parsed content.
     */
    public byte[] getData() {
        if (this.data != null) {
            return this.data;
        }
        if (this.fileIndex != -1 && this.size > 0) {
            this.data = new byte[this.size];
            byte[] byConent = this.request.getContent();
            System.arraycopy(byConent, this.fileIndex, this.data, 0, this.data.length);
            return this.data;
        }
        return null;
    }

    /**
     * Returns the text after the last platform separator, or the whole name if there is none; with
     * '/' as separator, 'a/b/c.sor' gives 'c.sor'.
     */
    public String getName() {
        int index = this.fullName.lastIndexOf(File.separator);
        if (index == -1) {
            return this.fullName;
        }
        return this.fullName.substring(index + 1);
    }

    /**
     * Returns the text before the last separator, or null if the name has none; 'a/b/c.sor' gives
     * 'a/b'.
     */
    public String getPath() {
        int index = this.fullName.lastIndexOf(File.separator);
        if (index == -1) {
            return null;
        }
        return this.fullName.substring(0, index);
    }

    private int checkFileType() {
        if (fileType != file_type_sor) {
            return 99;
        }
        return 0;
    }

    @Override
    public String toString() {
        return fileType + "," + fullNameLength + "," + fullName + "," + lastModifiedTime + "," + size;
    }

    /**
     * Writes header, type byte, name length, UTF-8 name, time and any data in the layout
     * readHeader reads. It also stores the computed fullNameLength. Returns null when the encoded
     * name is longer than Short.MAX_VALUE bytes, since the length must fit a signed short.
     */
    public byte[] getBytes(byte[] header) {
        byte[] fullnameTmpByte;
        try {
            fullnameTmpByte = this.fullName.getBytes("utf-8");
            if (fullnameTmpByte.length > Short.MAX_VALUE) {
                return null;
            }
            fullNameLength = (short) fullnameTmpByte.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        byte[] fullNameLengthByteArray = BitConvert.getBytes(fullNameLength);
        byte[] lastTimeByteArray = BitConvert.getBytes(lastModifiedTime);
        byte[] byteReq = null;
        // For a parsed request data stays null until getData is called, so without that call the
        // body is left out.
        if (this.data != null) {
            byteReq = Request.Combine(header, new byte[]{fileType}, fullNameLengthByteArray, fullnameTmpByte, lastTimeByteArray, this.data);
        } else {
            byteReq = Request.Combine(header, new byte[]{fileType}, fullNameLengthByteArray, fullnameTmpByte, lastTimeByteArray);
        }
        return byteReq;
    }
}
