/*
 * Wraps the image at the given path, passing the fixed sizes 480 and 320 to NPDFImage.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import com.itextpdf.text.BadElementException;

import java.io.IOException;

public class NPDFEndFace extends NPDFImage {
    public NPDFEndFace(String path) throws IOException, BadElementException {
        super(path, 480, 320);
    }
}
