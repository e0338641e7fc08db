/*
 * Head-face project file whose constructor presets the HeadFace type code; reading and writing XML
 * defer wholly to NProjectFile.
 */
package nl.calbetor;

import org.dom4j.Element;

public class NProjectHeadFaceFile extends NProjectFile {

	public NProjectHeadFaceFile() {
		super();
		setFileType(NProjectFileType.HeadFace.value());
	}

	@Override
	public void setAttribute(Element parent) {
		super.setAttribute(parent);
	}

	@Override
	public void getAttribute(Element parent) throws Exception {
		super.getAttribute(parent);
	}

}
