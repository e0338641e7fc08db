package nl.beldelix;

public class BitConvert {
    public static String byteToHex(byte b){
        // Masking makes the byte 0..255, and there is no zero padding, so 10 gives "a".
        return Integer.toHexString(b & 0xFF);
    }
/**
 * 将 byte[] 中从 pos 开始的四个字节按高字节在前的顺序转成无符号的 32 位值。
 * byte 扩展为 int 时会用最高位补齐高位，所以每个字节都要先与 0xff 相与。
 */
    public static long unsigned4BytesToInt(byte[] buf, int pos) {
        int firstByte = 0;
        int secondByte = 0;
        int thirdByte = 0;
        int fourthByte = 0;
        int index = pos;
        firstByte = (0x000000FF & ((int)buf[index]));
        secondByte = (0x000000FF & ((int)buf[index+1]));
        thirdByte = (0x000000FF & ((int)buf[index+2]));
        fourthByte = (0x000000FF & ((int)buf[index+3]));
        // A first byte of 0x80 or more makes the int negative; the long mask clears the sign
        // extension, so FF 00 00 01 gives 4278190081.
        return ((long) (firstByte << 24
                | secondByte << 16
                | thirdByte << 8
                | fourthByte))&0xFFFFFFFFL;
    }
    public static byte[] getBytes(short s) {
        // 低字节在前
        byte[] buf = new byte[2];
        for (int offset = 0; offset < buf.length; offset++) {
            int i = offset;
            // Index k takes the byte shifted right by k*8, so 0x1234 becomes {0x34, 0x12}.
            buf[1 - i] = (byte) ((s >>> (1 - i) * 8) & 0x000000FF);
        }
        return buf;
    }
    public static byte[] getBytes(int s) {
        // 低字节在前
        byte[] buf = new byte[4];

        for (int offset = 0; offset < buf.length; offset++) {
            int i = offset;
            buf[3 - i] = (byte) ((s >>> (3 - i) * 8) & 0x000000FF);
        }
        return buf;
    }
    public static byte[] getBytes(float data) {
        int intBits = Float.floatToIntBits(data);
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            // bytes is filled high byte first (1.0f, bits 0x3F800000, gives 3F 80 00 00); the swap
            // below yields 00 00 80 3F, the order toSingle reads.
            bytes[i] = (byte)(intBits >> (24 - i * 8));
        }
        byte[] swapBytes = new byte[4];
        System.arraycopy(bytes, 0, swapBytes, 0, bytes.length);
        // 倒序，得到低字节在前
        for(int i=0;i<swapBytes.length/2;i++){
            byte tmp = swapBytes[i];
            swapBytes[i]=swapBytes[swapBytes.length-i-1];
            swapBytes[swapBytes.length-i-1]=tmp;
        }
        return swapBytes;
    }
    public static byte[]  getBytes(long s) {
        // 低字节在前
        byte[] buf = new byte[8];
              for (int offset = 0; offset < buf.length; offset++) {
                int i = offset;
                buf[7 - i] = (byte) ((s >>> ((7 - i) * 8)) & 0x000000FF);
            }
        return buf;
    }
    public static byte[]  getBytes(double data) {
        // 高字节在前
        byte[] bytes = new byte[8];
        long intBits = Double.doubleToRawLongBits(data);
        for (int i = 0; i < bytes.length; i++) {

            bytes[7 - i]=(byte)( (intBits >> (  i*8)) & 0x000000FF);
        }
        return bytes;
    }
    /**
     * The short cast makes values from 0x8000 up negative: FF FF gives -1 here and 65535 from
     * toUInt16.
     */
    public static short toInt16(byte[] b, int off) {
        return (short) (b[off] & 0x00FF |
                ((b[off + 1] << 8) & 0x0000FF00)
        );
    }
    public static int toUInt16(byte[] b, int off) {
        return b[off] & 0x00FF |
                ((b[off + 1] << 8) & 0x0000FF00)
                ;
    }
    /**
     * Each shifted byte is masked to drop the sign extension of negative bytes, so 78 56 34 12
     * gives 0x12345678.
     */
    public static int toInt32(byte[] data, int offset) {
        return data[offset + 0] & 0x000000FF |
                ((data[offset + 1] << 8) & 0x0000FF00) |
                ((data[offset + 2] << 16) & 0x00FF0000) |
                ((data[offset + 3] << 24) & 0xFF000000);
    }
    /**
     * The int is sign-extended to long before the mask, so FF FF FF FF gives 4294967295, not -1.
     */
    public static long toUInt32(byte[] data, int offset) {
        return (data[offset + 0] & 0x000000FF |
                ((data[offset + 1] << 8) & 0x0000FF00) |
                ((data[offset + 2] << 16) & 0x00FF0000) |
                ((data[offset + 3] << 24) & 0xFF000000)) & 0xFFFFFFFFL;
    }

    /**
     * Walks from offset+7 down, shifting earlier values up, so data[offset] ends least
     * significant; this inverts getBytes(long).
     */
    public static long toInt64(byte[] data, int offset) {
        long b = 0;

        for (int i = 0; i < 8; i ++) {
            b <<= 8;
            b |= data[7 - i + offset] & 0xff;
        }

        return b;

    }
    /**
     * Byte offset+i is shifted by 8*i, so 00 00 80 3F rebuilds the bits of 1.0f.
     */
    public static float toSingle(byte[] bytes,int offset){
        int intBits=0;
        for (int i = 0; i < 4; i++) {
            intBits|=(bytes[i+offset]&0xff)
                    <<8*i;
        }
        float value= Float.intBitsToFloat(intBits);
        return value;
    }
    public static double toDouble(byte[] data,int offset){
        long plusD=0;
        for (int i = 0; i < 8; i++) {
            // The long cast is needed because an int shift uses only five bits of its distance,
            // and data[offset] needs a shift of 56.
            plusD |= (long)(data[7-i+offset] & 0xff) << (8 * i);
        }
        double value= Double.longBitsToDouble(plusD);
        return value;
    }
    public static void reverse(byte[] data)
    {
        final int len=data.length-1;
        int i = 0;
        int j = len;
        byte tmp;
        while(i < j)
        {
            tmp = data[i];
            data[i] = data[j];
            data[j] = tmp;
            i++;
            j--;
        }
    }
    public static String toString(byte[] data){
        if(data==null)return "";
        return BitConvert.toString(data,0,data.length);
    }
    /**
     * Returns "" for null data, count of 0 or less, a negative offset or a range past the end; %x
     * prints each byte unsigned and unpadded, followed by a space, so {10, -1} gives "a ff ".
     */
    public static String toString(byte[] data,int offset,int count){
        if(data==null || (data.length<offset+count) || count <=0||offset<0)return "";
        StringBuilder sb=new StringBuilder();
        int max=offset+count;
        for(int i=offset;i<max;i++){
            sb.append(String.format("%x ", data[i]));
        }
        return sb.toString();
    }

    public static String getString(byte[] data){
        if(data==null)return "";
        return BitConvert.getString(data,0,data.length);
    }
    /**
     * Same checks as toString, but each byte gets two digits and no separator: {10, -1} gives
     * "0aff".
     */
    public static String getString(byte[] data,int offset,int count){
        if(data==null || (data.length<offset+count) || count <=0||offset<0)return "";
        StringBuilder sb=new StringBuilder();
        int max=offset+count;
        for(int i=offset;i<max;i++){
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }
    /**
     * Each space-separated token is parsed as hex and cut to a byte, so "ff" gives -1; split drops
     * the empty token that toString's trailing space would leave, but an empty input leaves one
     * empty token and parseInt throws NumberFormatException.
     */
    public static byte[] getBytesFromString(String s) {
        String[] strs = s.split(" ");
        byte[] bytes = new byte[ strs.length ];
        for (int i = 0; i < strs.length; i++) {
            bytes[i] = (byte) Integer.parseInt(strs[i], 16);
        }
        return bytes;
    }

    public static byte[] parseHexBinary(String s) {

        if (s == null || s.isEmpty()) {
            return null;
        }
        final int len = s.length();

        // "111" is not a valid hex encoding.
        if( len%2 !=0 )
            return null;

        byte[] out = new byte[ len/2 ];

        // Two characters make one byte: "0aff" gives {0x0A, (byte)0xFF}; a non-hex pair throws
        // NumberFormatException.
        for( int i=0; i<len; i+=2 ) {
            String temp=s.substring(i,i+2);
            out[i/2]  = (byte) Integer.parseInt(temp,16);
        }

        return out;
    }
    public static void main (String[] args )
    {
        short s=(short)-32294;
        byte[] bytes=BitConvert.getBytes(s);
        int plus=s<0?(-1*s+32706):s;

        System.out.println(s);
        System.out.println(plus);
        double d= 16684.509337144016;
        bytes=BitConvert.getBytes(d);
        for(int i=0;i<bytes.length;i++){
            System.out.print (String.format("%x ", bytes[i]));
        }
        System.out.println();
        d=BitConvert.toDouble(bytes,0);

        System.out.println(String.format("%s %f", Double.toString(d),d));
        System.out.println("##############");

        String num=String.format("%d%d%d%d%d%d%d%d"
                ,0,0,0,0,0,0,1,1);
        System.out.println(num);
        bytes=BitConvert.getBytes((int)1);
          System.out.println(BitConvert.getString(bytes));
        // Prints "1 0 0 0 ": getString gives "01000000" and parseHexBinary restores {1, 0, 0, 0}.
        System.out.println(BitConvert.toString(BitConvert.parseHexBinary(BitConvert.getString(bytes))));
        byte h=(byte)12;
        byte l=(byte)8;

        // (12 << 4) + 8 = 200, which is the byte -56 and prints as c8.
        System.out.println(String.format("ival=%x",BitConvert.mergeHighAndLowLevel(h,l)));
        int ival=200;
        int highValue=192;
        int lowValue=8;
        System.out.println(String.format("ival=%x,high=%d,low=%d",ival, highValue ,lowValue));
        byte[] data="1234567890123456789".getBytes();
        System.out.println(String.format("test getString 1,%s",BitConvert.getString(data)));
        System.out.println(String.format("test getString 2,%s",BitConvert.getString(data,2,5)));
        System.out.println(String.format("test toString 1,%s",BitConvert.toString(data)));
        System.out.println(String.format("test toString 2,%s",BitConvert.toString(data,2,5)));
    }

    /**
     * Index i holds bit i, least significant first: 0x05 gives {1,0,1,0,0,0,0,0}.
     */
    public static int[]  getByteArray(byte data) {
        int[] destData=new int[8];
        destData[0]=(data &1)==1?1:0;
        destData[1]=(data &2)==2?1:0;
        destData[2]=(data &4)==4?1:0;
        destData[3]=(data &8)==8?1:0;
        destData[4]=(data &16)==16?1:0;
        destData[5]=(data &32)==32?1:0;
        destData[6]=(data &64)==64?1:0;
        destData[7]=(data &128)==128?1:0;

        return destData;
    }
    public static int high(byte data){
        //(data&0xF0)保留第四位到第七位，比如1100 1010 相与后得到1100 0000，再除以16得到0000 1100
        int ival= ((int)(data&0xf0))/16;
        return ival;
    }
    public static int low(byte data){ //(data&0x0F)保留第零位到第三位，比如1100 1010 相与后得到0000 1010
        return (int)(data&0x0f);
    }
    /**
     * The parts are added, not ORed, so a low above 15 carries into the upper nibble; bits of high
     * above its low nibble are cut off by the byte cast.
     */
    public static byte mergeHighAndLowLevel(byte high,byte low){        // 合成字节的高低部分，  4bit+4bit
        return (byte)((high <<  4) + low );
        //如果写成high << 4 + low，那么运算顺序是high << (4+low)
    }
    /**
     * Masking the sign-extended value keeps 16 bits: -1 gives 65535.
     */
    public static int toUnsigned(short data){
        return  data&0x0000FFFF;
    }
    public static int unsignedByteToInt(byte b) {
        return (int) b & 0xff;

    }
}
