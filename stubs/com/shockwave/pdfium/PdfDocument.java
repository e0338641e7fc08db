// Stand-in for PdfDocument of pdfium-android (see PdfiumCore.java): an opened PDF, here only its page
// sizes; Meta, Bookmark and Link are the types the viewer names, and the stand-in reports none.
package com.shockwave.pdfium;

import android.graphics.RectF;

import com.shockwave.pdfium.util.Size;

import java.util.List;

public class PdfDocument {
    final List<Size> pageSizes;

    PdfDocument(List<Size> pageSizes) {
        this.pageSizes = pageSizes;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
