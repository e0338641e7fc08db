/*
 * Photo project file whose constructor presets the Photo type code; reading and writing XML defer
 * wholly to NProjectFile.
 */
package nl.calbetor;

import org.dom4j.Element;

public class NProjectPhotoFile extends NProjectFile {
	public NProjectPhotoFile() {
		super();
		setFileType(NProjectFileType.Photo.value());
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
