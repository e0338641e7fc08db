package com.bradafen.iot.otdrlibrary.view.pdf;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.IOException;

/**
 * An image file for the PDF report, scaled to fit width by height points.
 */
public class NPDFImage {
    private Image image;

    public NPDFImage(String path, int width, int height) throws IOException, BadElementException {
        this.image = Image.getInstance(path);
        this.image.scaleToFit(width, height);
    }

    public Image getImage() {
        return image;
    }
}
