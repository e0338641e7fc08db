/*
 * Adds nothing to NPDFImage: it forwards the file path, width and height to its constructor
 * unchanged.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import com.itextpdf.text.BadElementException;

import java.io.IOException;

public class NPDFLocationPhoto extends NPDFImage {

	public NPDFLocationPhoto(String filePath,int width, int height)throws IOException, BadElementException{
		super(filePath,width,height);
	}
}
