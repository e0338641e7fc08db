// Stand-in for PdfiumCore of pdfium-android, the PDF renderer whose Android-only native code can't
// load here: the members android-pdf-viewer calls. It takes the page count and page sizes (in points)
// from the PDF file with iText and renders every page as a plain white page; no text, images or links.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return newDocument(out.toByteArray(), password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        PdfReader reader = new PdfReader(data, password == null ? null : password.getBytes(StandardCharsets.UTF_8));
        try {
            List<Size> pageSizes = new ArrayList<>();
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                Rectangle box = reader.getPageSizeWithRotation(page);
                pageSizes.add(new Size(Math.round(box.getWidth()), Math.round(box.getHeight())));
            }
            return new PdfDocument(pageSizes);
        } finally {
            reader.close();
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    public long openPage(PdfDocument doc, int index) {
        return index;
    }

    public void closeDocument(PdfDocument doc) {
        doc.pageSizes.clear();
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /**
     * Maps a rectangle in page points (origin bottom left) to the device area where the page is
     * drawn at startX, startY with sizeX by sizeY pixels.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size page = getPageSize(doc, pageIndex);
        float scaleX = (float) sizeX / page.getWidth();
        float scaleY = (float) sizeY / page.getHeight();
        RectF mapped = new RectF(
                startX + coords.left * scaleX,
                startY + (page.getHeight() - coords.top) * scaleY,
                startX + coords.right * scaleX,
                startY + (page.getHeight() - coords.bottom) * scaleY);
        mapped.sort();
        return mapped;
    }

    /**
     * Draws the page as a blank white sheet into its area of the bitmap.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
    }
}
