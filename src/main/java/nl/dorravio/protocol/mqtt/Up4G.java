/*
 * Demo that feeds four bytes into setDataFromBytes, then prints getData and the getBytes result
 * formatted by BitConvert.toString.
 */
package nl.dorravio.protocol.mqtt;

import nl.beldelix.BitConvert;

public class Up4G extends Base4GUp {
	
	public Up4G() {
	}

	public static void main(String[] args) {
		Up4G up4g=new Up4G();
		up4g.setDataFromBytes(new byte[] {0,1,2,3});
		System.out.println(up4g.getData());

		
		System.out.println(BitConvert.toString(up4g.getBytes()));
	}

}
