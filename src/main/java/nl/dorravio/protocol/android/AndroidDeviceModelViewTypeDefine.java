/*
 * Enumerates two view types, each carrying its byte code.
 */
package nl.dorravio.protocol.android;

public enum AndroidDeviceModelViewTypeDefine {
	None((byte)0x00),
	Otdr((byte)0x01);
	private AndroidDeviceModelViewTypeDefine(byte value)
	{
		this.value = value;
	}
	private byte value;

	public byte value()
	{
		return value;
	}
	/**
	 * Bytes other than 0 and 1 yield None, so an unknown code reads the same as 0.
	 */
	public static AndroidDeviceModelViewTypeDefine valueOf(byte v)
	{
		AndroidDeviceModelViewTypeDefine result = None;
		switch(v)
		{
		case 0:
			result = None;
			break;
		case 1:
			result = Otdr;
			break;
		}
		return result;
	}
}
