/*
 * Draws a horizontal stroke inside a PDF layout box, with its width, length, color and placement
 * set by the constructors or setters. draw wraps drawLine in saveState/restoreState so that the
 * line width and stroke color set there do not carry over into later content. drawLine picks the
 * vertical position, the length and the left start from the fields.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;
import com.norlevan.android.utils.NLogback;

/**
 * 可设置线宽、长度百分比、颜色和对齐方式的线条
 */

public class NLine extends com.itextpdf.text.pdf.draw.VerticalPositionMark {
    protected  float     lineWidth  = 1.0F;
    protected  float     percentage = 100.0F;
    protected BaseColor lineColor;
    protected int       alignment  = ALIGN_BOTTOM;
    private NLogback    log;

    public NLine() {
        super();
        init();
    }

    /**
     * offset is the inherited vertical shift added to the chosen y position.
     */
    public NLine(final float lineWidth, final float percentage, final BaseColor lineColor, final int alignment, final float offset) {
        super();
        this.lineWidth = lineWidth;
        this.percentage = percentage;
        this.lineColor = lineColor;
        this.alignment = alignment;
        this.offset = offset;
        init();
    }

    public NLine(final Font font) {
        super();
        // Both values scale with the font size: a 12pt font gives width 0.8 and offset -4, so the
        // line sits a third of the size below the chosen y.
        lineWidth = font.getSize() * 0.06666667F;
        offset = font.getSize() * -0.33333334F;
        this.percentage = 100.0F;
        this.lineColor = font.getColor();
        init();
    }

    private void init() {
        log = new NLogback(NLine.class);
    }

    @Override
    public void draw(final PdfContentByte pcb, final float llx, final float lly, final float urx, final float ury, final float y) {
        pcb.saveState();
        drawLine(pcb, llx, urx, lly, ury, y);
        pcb.restoreState();
    }

    public void drawLine(final PdfContentByte pcb, final float llx, final float urx, final float lly, final float ury, final float y) {
        float x = llx;
        float dash = lly;
        // One alignment value sets both axes: ALIGN_TOP uses ury, ALIGN_BOTTOM uses lly, and any
        // other value, ALIGN_RIGHT included, uses the baseline y.
        if (alignment == ALIGN_TOP) {
            dash = ury;
        } else if (alignment != ALIGN_BOTTOM) {
            dash = y;
        }
        // a negative percentage is taken as an absolute length
        float w = getPercentage() < 0.0F ? -getPercentage() : (urx - llx) * getPercentage() / 100.0F;
        // s is the indent from llx; in a box from 0 to 200, percentage 50 gives w 100, and -30
        // gives w 30.
        float s = 0.0F;
        int align = getAlignment();
        // Only ALIGN_RIGHT shifts the start: with w 100 in that box, s is 100 and the line spans
        // 100 to 200.
        if (align != ALIGN_LEFT && align == ALIGN_RIGHT) {
            s = (urx - llx) - w;
        }
        pcb.setLineWidth(getLineWidth());
        // A null color leaves the current stroke color in place.
        if (getLineColor() != null) {
            pcb.setColorStroke(getLineColor());
        }
        pcb.moveTo(x + s, dash + offset);
        pcb.lineTo(x + s + w, dash + offset);
        pcb.stroke();

        log.debug("drawLine->s=%f,w=%f,leftX=%f,rightX=%f", s, w, llx, urx);

    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(final float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(final float percentage) {
        this.percentage = percentage;
    }

    public BaseColor getLineColor() {
        return lineColor;
    }

    public void setLineColor(final BaseColor lineColor) {
        this.lineColor = lineColor;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(final int alignment) {
        this.alignment = alignment;
    }
}
