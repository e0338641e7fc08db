/*
 * Decodes the content of a command-0x2000 Response into an 8-byte header and optional trailing
 * bytes. The constructor rejects other commands, then init reads requestCmd and code as 16-bit
 * values and extendLength as a 32-bit value before copying any extra data.
 */
package nl.dorravio.protocol;

import java.text.ParseException;

import nl.beldelix.BitConvert;

public class ResultResponse {
	private short requestCmd;
	private short code;
	private int extendLength;
	private byte[] extendData;
	public ResultResponse(Response response) throws ParseException
	{
		if(response.getCmd() != 0x2000)
		{
			throw new ParseException("cmd!=0x2000", 0);
		}
		init(response);
	}
	private void init(Response response) throws ParseException
	{
		// Offsets advance 2, 2 and 4, so the extra data starts at byte 8.
		int offset = 0;
		// Content shorter than the header is rejected, and a null content is reported as length 0.
		if((response.getContent() == null) ||
			(response.getContent().length < 8))
		{
			throw new ParseException(
				String.format(
					"content length error,length=%d"
					,(response.getContent() == null) ? 0 : response.getContent().length
				), 1);
		}
		byte[] temp = response.getContent();
		this.setRequestCmd((short)BitConvert.toInt16(temp,offset));offset+=2;
		this.setCode((short)BitConvert.toInt16(temp,offset));offset+=2;
		this.setExtendLength(BitConvert.toInt32(temp , offset)); offset+=4;
		// With extendLength zero or negative, extendData stays null and any bytes after the header
		// are ignored.
		if(this.getExtendLength() > 0)
		{
			// Example: 20 bytes of content require extendLength 12, or parsing fails with error
			// offset 2.
			if(this.getExtendLength() != (temp.length - 8))
			{
				throw new ParseException(
					String.format(
						"extends data length error,%d!=%d-8"
						,this.getExtendLength(), temp.length
					), 2);
			}
			byte[] extendData = new byte[this.getExtendLength()];
			System.arraycopy(temp, offset, extendData, 0, extendData.length);
			this.setExtendData(extendData);
		}
	}
	public short getRequestCmd() {
		return requestCmd;
	}
	public void setRequestCmd(short requestCmd) {
		this.requestCmd = requestCmd;
	}
	public short getCode() {
		return code;
	}
	public void setCode(short code) {
		this.code = code;
	}
	public int getExtendLength() {
		return extendLength;
	}
	public void setExtendLength(int extendLength) {
		this.extendLength = extendLength;
	}
	public byte[] getExtendData() {
		return extendData;
	}
	public void setExtendData(byte[] extendData) {
		this.extendData = extendData;
	}
}
