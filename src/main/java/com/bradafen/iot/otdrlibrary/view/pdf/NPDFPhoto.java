/*
 * A photo image for the PDF that passes a fixed 480 and 320 to NPDFImage together with the file
 * path.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import com.itextpdf.text.BadElementException;

import java.io.IOException;

/**
 * Pdf 文档中照片
 */
public class NPDFPhoto extends NPDFImage {

    public NPDFPhoto(String path) throws IOException, BadElementException {
        super(path, 480, 320);
    }
}
