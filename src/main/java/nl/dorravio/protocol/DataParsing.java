/*
 * Splits a received byte stream into whole protocol packets for a ParseEvent listener. Each
 * parseSource call puts any tail kept in half_package in front of the new data, checks the size
 * limit and the leading sync bytes, then walks the buffer. It uses Request.readHeader to get each
 * packet's content length and passes every complete packet (header, content and two-byte checksum)
 * as a ReadData event. An incomplete trailing packet waits in half_package for the next call, so
 * one instance must receive one stream's chunks in order.
 */
package nl.dorravio.protocol;

import nl.beldelix.BitConvert;

/// <summary>
/// 对数据进行粘包处理
/// 包头为 0x7e 0xe7 0x54 0x79
/// </summary>
public class DataParsing {
    private int maxRequestSize;
    private ParseEvent event;
    /**
     * Unconsumed tail from the previous parseSource call, null when there is none; it is the only
     * state kept between calls.
     */
    private byte[] half_package;

    /// <summary>
    /// 创建解析器
    /// </summary>
    /// <param name="maxRequestSize">当前可接收最大数据量,小于0表示不限制</param>
    public DataParsing(int maxRequestSize, ParseEvent event) {
        this.maxRequestSize = maxRequestSize;
        this.event = event;
        // A negative limit is stored as Integer.MAX_VALUE, so the size check in parseSource never
        // trips. setMaxRequestSize applies the same mapping.
        if (maxRequestSize < 0) {
            this.maxRequestSize = Integer.MAX_VALUE;
        }
        // 初始化保存半包的缓存区
        half_package = null;
    }

    /// <returns>0:正常,1:事件处理出错,99:没有事件监听</returns>
    private int OnEvent(ParseEventValues type, Object o) {
        // A listener exception is printed and reported to the same listener as Error; an exception
        // thrown from that Error call propagates. parseSource acts only on 99, so a failing
        // listener does not stop parsing.
        if (event != null) {
            try {
                event.OnEvent(type, o);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                event.OnEvent(ParseEventValues.Error, e);
                return 1;
            }
        }
        return 99;
    }

    /// <summary>
    /// 解析收到的数据,不完整的包缓存起来与下次的数据拼接
    /// </summary>
    /// <param name="data">收到的数据</param>
    /// <returns>0:正常,1:超过最大数据量,2:头信息不正确,99:没有事件监听</returns>
    public int parseSource(byte[] data) {
        // 先处理缓存中的半包
        if (half_package != null) {
            // The kept tail goes first so that a packet split across two chunks is rebuilt in
            // order.
            data = Request.Combine(half_package, data);
            half_package = null;
        }
        // The limit applies to the joined buffer; when it is exceeded, the joined data, including
        // any kept tail, goes to the event and is then dropped.
        if (data.length > getMaxRequestSize()) {
            OnEvent(ParseEventValues.RequestMaxSizeLimit, data);
            return 1;
        }
        // 头验证
        int size = Request.getBaseDataLength(); // 最短的数据包的长度
        // A buffer that does not start with the sync bytes is dropped whole, and nothing is kept
        // for the next call.
        if (!Request.Validate(data)) {
            return 2;
        }
        byte[] header = Request.def_header; // request头信息
        // 逐个查找request包的位置
        int i = 0;
        while (i < data.length) {
            // A trailing piece too short for a header read is cached when it starts like a header.
            if ((i + size) >= data.length && isHeaderPrefix(data, i, header)) {
                // For example, with 20 bytes and i = 10, bytes 10 to 19 are kept if bytes 10 to 13
                // match the sync; isHeaderPrefix checks only the bytes that exist, so a lone
                // trailing 0x7e is kept too.
                half_package = new byte[data.length - i];
                System.arraycopy(data, i, half_package, 0, half_package.length);
                break;
            }
            // The strict < means at least size + 1 bytes must remain.
            if ((i + size) < data.length
                    && data[i] == header[0]
                    && data[i + 1] == header[1]
                    && data[i + 2] == header[2]
                    && data[i + 3] == header[3]
                    ) {
                // 获取绝对包
                Request request = new Request();
                byte[] headerByte = new byte[Request.getBaseDataLength()];
                System.arraycopy(data, i, headerByte, 0, headerByte.length);
                // A nonzero result, such as a negative length field, falls through to i++, and
                // scanning moves on by one byte.
                if (request.readHeader(headerByte) == 0) {
                    // A packet needs 14 header bytes, length content bytes and 2 checksum bytes
                    // from i; with 20 bytes from i and a length of 10, 10 > 4, so all 20 bytes are
                    // kept and i jumps to the end.
                    if (request.getLength() > data.length - i - Request.getBaseDataLength() - 2) {
                        byte[] rest = new byte[data.length - i];
                        // 剩下的是其他包或者半包
                        half_package = rest;
                        System.arraycopy(data, i, rest, 0, rest.length);
                        i += rest.length;
                    } else {
                        // For example, i = 0 and a length of 4 give a packageLength of 20: bytes 0
                        // to 19 are delivered and scanning resumes at 20.
                        int packageLength = i + Request.getBaseDataLength() + request.getLength() + 2;
                        byte[] packageByte = new byte[packageLength - i];
                        System.arraycopy(data, i, packageByte, 0, packageByte.length);
                        if (OnEvent(ParseEventValues.ReadData, packageByte) == 99)
                            return 99;
                        // 下一个包紧接着当前包
                        i = packageLength;
                    }
                    continue;
                }
            }
            i++;
        }
        return 0;
    }

    public int getMaxRequestSize() {
        return maxRequestSize;
    }

    public void setMaxRequestSize(int maxRequestSize) {
        this.maxRequestSize = maxRequestSize < 0 ? Integer.MAX_VALUE : maxRequestSize;
    }

    private static boolean isHeaderPrefix(byte[] data, int from, byte[] header) {
        for (int k = 0; k < header.length && from + k < data.length; k++) {
            if (data[from + k] != header[k]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Serializes three connect requests whose content holds 0, 1 and 2, joins them into one buffer
     * and parses it, decoding each delivered packet with Request.From to print its content.
     */
    public static void main(String[] args) {
        Request[] reqs = {new Request(), new Request(), new Request()};
        for (int i = 0; i < reqs.length; i++) {
            reqs[i].setCmd(CommandType.c_connected);
            reqs[i].setContent(nl.beldelix.BitConvert.getBytes(i));
            System.out.println(String.format("test->%d", i));
        }
        byte[] bytes = null;
        try {
            bytes = Request.Combine(reqs[0].getBytes(), reqs[1].getBytes(), reqs[2].getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataParsing dp = new DataParsing(5 * 1024 * 1024, new ParseEvent() {

            @Override
            public void OnEvent(ParseEventValues type, Object e) {
                System.out.println(String.format("test.OnEvent->%s", type.toString()));
                if (type == ParseEventValues.ReadData) {
                    byte[] bytes = (byte[]) e;
                    Request request = new Request();
                    if (request.From(bytes) != 0) {
                        System.out.println("error");
                    } else {
                        System.out.println(String.format("test->content=%d", nl.beldelix.BitConvert.toInt32(request.getContent(), 0)));
                    }
                }
            }
        });
        int ret = dp.parseSource(bytes);
        System.out.println(String.format("test->ret=%d", ret));

    }

}
