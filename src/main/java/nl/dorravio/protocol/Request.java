/*
 * Models one protocol packet: 4 sync bytes, a 2-byte command, a 4-byte version, a 4-byte content
 * length, the content and a 2-byte checksum. getBytes fills in length and checksum and serializes
 * the fields in that order. readHeader parses the first 14 bytes, and From also takes the content
 * and the trailing checksum; IsChecked then compares that checksum with one recomputed from the
 * fields. DataParsing uses Validate, readHeader and getBaseDataLength to find packet boundaries.
 */
package nl.dorravio.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import nl.dorravio.protocol.file.NFileRequestFactory;
import nl.dorravio.protocol.file.NFileUploadRequest;
import nl.beldelix.BitConvert;

public class Request {


    /**
     * sync refers to the shared def_header array rather than a copy, and version starts at
     * current_version, which is 1.
     */
    public Request() {
        setSync(def_header);
        setVersion(current_version);
    }

    /**
     * Builds a fixed-width field with the platform default charset: shorter text is zero-padded
     * and longer text is cut, so "abc" with maxLength 5 gives a, b, c, 0, 0. Null or empty text
     * gives all zeros, and maxLength <= 0 gives null.
     */
    public static byte[] getBytesFromString(String src, int maxLength) {
        if (maxLength <= 0) {
            return null;
        }

        if ((src == null) || (src.isEmpty())) {
            return new byte[maxLength];
        }
        byte[] data = src.getBytes();
        byte[] ret = new byte[maxLength];
        System.arraycopy(data, 0, ret, 0, Math.min(maxLength, data.length));
        return ret;
    }

    /**
     * Returns null when the range falls outside data or count is not positive; decodes with the
     * platform default charset.
     */
    public static String getStringFromData(byte[] data, int index, int count) {
        if (data == null || (index < 0)
                || (data.length < (index + count))
                || (count <= 0)) {
            return null;
        }
        byte[] tmp = new byte[count];
        System.arraycopy(data, index, tmp, 0, count);
        return new String(tmp);
    }

    /// 是否是安全的包
    public boolean IsChecked() {
        return checkCode == GetCheckSum();
    }

    /// 计算校验码(不包含校验码位)
    public short GetCheckSum() {
        // Content is summed as 16-bit words with wrap-around, and an odd last byte is paired with
        // a zero as the second byte. The header fields are added and the total is negated, so cmd
        // + version + length + content sum + checksum is 0 modulo 65536; for example, cmd 1,
        // version 1 and no content give (1 + 1 + 0) * -1 = -2.
        short sum = 0;
        if (content != null) {
            int step = 2;
            int endIndex = (content.length % step) == 0 ? content.length : (content.length - 1);
            for (int i = 0; i < endIndex; i += step) {
                sum += BitConvert.toInt16(content, i);
            }
            if ((content.length % step) != 0) {
                byte hight = 0;
                hight = content[endIndex];
                byte[] tmp = {hight, 0};// 低字节
                sum += BitConvert.toInt16(tmp, 0);
            }
        }
        sum = (short) ((cmd + version + length + sum) * -1);
        return sum;
    }

    /// 序列化成字节数组
    public byte[] getBytes() throws Exception {
        short checkSum = 0;
        // length must be set before the checksum because GetCheckSum adds it; for example, 3
        // content bytes give length 3 and a packet of 14 + 3 + 2 = 19 bytes.
        setLength(content == null ? 0 : content.length);
        checkSum = GetCheckSum();
        setCheckCode(checkSum);
        byte[] sync = def_header;
        byte[] cmds = BitConvert.getBytes(cmd);
        byte[] versions = BitConvert.getBytes(version);
        byte[] lengths = BitConvert.getBytes(length);
        byte[] checkcodes = BitConvert.getBytes(checkCode);
        byte[] ret;
        // With no content, only the header and checksum are joined.
        if (length > 0) {
            ret = Combine(sync, cmds, versions, lengths, content,
                    checkcodes);
        } else {
            ret = Combine(sync, cmds, versions, lengths,
                    checkcodes);
        }
        return ret;
    }

    /**
     * Returns 1 for null, 2 for fewer than 14 bytes, and 3 for a wrong sync or a negative length;
     * the checksum bytes need not be present, so a header can be read before the whole packet has
     * arrived.
     */
    public int readHeader(byte[] bytes) {
        if (bytes == null) {
            return 1;
        }
        if (bytes.length < getBaseDataLength()) {
            return 2;
        }
        if (!Request.Validate(bytes)) {
            return 3;
        }
        // 同步
        sync = new byte[def_header.length];
        System.arraycopy(bytes, 0, sync, 0, def_header.length);
        int index = def_header.length; // 跳过头

        // 系列1: 指令
        cmd = BitConvert.toInt16(bytes, index);
        index += 2;// int16 type

        // 版本信息
        version = BitConvert.toInt32(bytes, index);
        index += 4;// int32 type

        // 内容长度
        length = BitConvert.toInt32(bytes, index);
        if (length < 0) {
            return 3;
        }

        return 0;
    }

    /// 由字节序列解析
    /// 0表示正常,1表示无数据,2数据没有达到最小长度,3头信息不正确,20缺少校验码
    public int From(byte[] bytes) {
        int ret = 0;
        // 判断头是否正确
        ret = readHeader(bytes) ;
        if(ret != 0)
            return ret;
        // At least the header plus the two checksum bytes must be present.
        if (bytes.length < (getBaseDataLength() + 2)) {
            return 20;
        }
        if (length > bytes.length - getBaseDataLength() - 2) {
            return 2;
        }
        // The checksum is taken from the array's last two bytes, so bytes must hold exactly one
        // packet, as DataParsing delivers it; From does not compare the checksum, which is
        // IsChecked's job.
        int index = bytes.length - 2; // 移到末尾取checkSum
        checkCode = BitConvert.toInt16(bytes, index);
        // Content starts right after the 14-byte header; with length 0 nothing is copied, and
        // content keeps its earlier value, which is null on a new Request.
        index = getBaseDataLength(); // 跳过头
        // 内容
        if (length > 0) {
            content = new byte[length];
            System.arraycopy(bytes, index, content, 0, length);
        }

        return 0;
    }

    /// <summary>
    /// 拼装字节数组
    /// </summary>
    /// <param name="srcs"></param>
    /// <returns></returns>
    public static byte[] Combine(byte[]... srcs) {
        // Joins the arrays in argument order; every argument must be non-null, and a call with no
        // arguments gives an empty array.
        byte[] result = { };
        int length = 0;
        for (int i = 0; i < srcs.length; i++) {
            length += srcs[i].length;
        }
        result = new byte[length];
        int pos = 0;
        for (int i = 0; i < srcs.length; i++) {
            System.arraycopy(srcs[i], 0, result, pos,
                    srcs[i].length);
            pos += srcs[i].length;
        }

        return result;
    }

    /// 验证是否正确请求
    public static boolean Validate(byte[] data) {
        // Only the four sync bytes are checked, and input shorter than four bytes is rejected.
        if (data == null || data.length < 4) {
            return false;
        }
        return data[0] == def_header[0]
                && data[1] == def_header[1]
                && data[2] == def_header[2]
                && data[3] == def_header[3];
    }

    /// 获取包头的长度(不含内容和校验和)
    public static int getBaseDataLength() {
        // 同步4
        // 指令2
        // 版本4
        // 内容长度4
        return 14;
    }

    /// 指定内容长度
    public void setLength(int length) {

        this.length = length;
    }

    /// 获取内容的长度
    public int getLength() {
        return length;
    }

    /// 同步标志
    public byte[] getSync() {
        return sync;
    }

    private void setSync(byte[] sync) {
        this.sync = sync;
    }

    public short getCmd() {
        return this.cmd;
    }

    /// 指令
    public void setCmd(short c) {
        this.cmd = c;
    }

    public byte[] getContent() {
        return this.content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public short getCheckCode() {
        return checkCode;
    }

    private void setCheckCode(short c) {
        checkCode = c;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    protected byte[] sync;
    protected short cmd;
    protected byte[] content;
    protected int length;
    protected short checkCode;
    protected int version;

    /// 请求/回复头的字符信息 7e e7 54 79
    public static final byte[] def_header = {(byte) 0x7e, (byte) 0xe7, (byte) 0x54, 0x79};

    public final short short_max = 32767;
    public final short short_min = -32768;
    public final int ushort_max = 65535;
    // 协议版本
    public final int current_version = 1;

    /**
     * Builds a file-operation request whose content is a two-byte device type, the UTF-8 path's
     * byte count as a short, the path, the time and a text. It serializes and parses the request
     * back, checks the checksum and hands the parsed request to NFileRequestFactory.
     */
    public static void main(String[] args) {
        Request req = new Request();
        req.cmd = CommandType.f_device_file_operate;
        java.util.Date dt = new java.util.Date();
        byte[] old_device_type = {0x0, 0x0};
        byte[] time = BitConvert.getBytes(dt.getTime());
        byte[] opera_content = "自动adk哈哈21".getBytes();

        String oldFile = "D:\\media\\mmcblk0p3\\1_1_模块1_测试1_5.sor";
        byte[] ofBits = null;
        byte[] ofLength = null;
        try {
            ofBits = oldFile.getBytes("utf-8");
            ofLength = BitConvert.getBytes((short) ofBits.length);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        req.setContent(Combine(old_device_type, ofLength, ofBits, time, opera_content));
        byte[] b = null;
        try {
            b = req.getBytes();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Request rs = new Request();
        int ret = rs.From(b);
        if (ret != 0) {
            System.out.println("error");
        } else {
            System.out.println(String.format("0x%x length=%d %b,content=%s", rs.cmd, rs.length,
                    rs.IsChecked(), BitConvert.toString(rs.content)));
            System.out.println("ok");
        }
        System.out.println(BitConvert.toString(b));
        try {
            NFileUploadRequest fq = (NFileUploadRequest) (new NFileRequestFactory(rs)).Create();
            System.out.println(fq.toString());
            System.out.println(fq.getPath());
            System.out.println(fq.getName());
            String ftp_name = (new String(fq.getData()));
            System.out.println(ftp_name);
        } catch (NProtocolException e) {
            e.printStackTrace();
        }
    }

}
