/*
 * Base for upstream messages that keep their payload as a string. getBytes converts it back to
 * bytes through BitConvert.parseHexBinary, or returns null when unset. JSONField(serialize=false)
 * keeps getBytes out of JSON output.
 */
package nl.dorravio.protocol.mqtt;

import com.alibaba.fastjson.annotation.JSONField;

import nl.beldelix.BitConvert;

public abstract class Base4GUp {
    protected String data;

    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    public void setDataFromBytes(byte[] data)
    {
        this.data = BitConvert.getString(data);
    }
    @JSONField(serialize=false)
    public byte[] getBytes()
    {
        if(null==this.data)
        {
            return null;
        }
        return BitConvert.parseHexBinary(this.data);

    }

}
