/*
 * Byte codes for project file kinds, which NProjectFile subclasses put in their fileType field.
 */
package nl.calbetor;

public enum NProjectFileType {
	None((byte)0),
	Sor((byte)1),
	HeadFace((byte)2),
	Photo((byte)3);

	private byte value;

	NProjectFileType(byte value) {
		this.value = value;
	}

	public byte value() {
		return value;
	}
}
