/*
 * Draws one event of a fiber event map into a PDF as an iText vertical position mark. iText calls
 * draw with the current line position y, and everything hangs downward from y minus the mark's
 * offset. Each instance renders the event at index of sorData's event list as a rounded 60x80 box.
 * The box holds an event-type bitmap and, in its top-right corner, an optional pass or fail mark.
 * To its right a filled callout lists the event name, distance, splice loss, return loss and link
 * loss. Below it, except for the last event, a vertical bar carries the span length and average
 * loss to the next event. The constructor fixes whether the event is last and sizes the callout
 * from the label array; draw then runs the drawing helpers in a fixed order on the same canvas.
 */
package com.bradafen.iot.otdrlibrary.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradafen.iot.otdrlibrary.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.controls.chart.NEventData;
import com.norlevan.android.utils.controls.chart.NEventMapChart;
import com.norlevan.android.utils.controls.chart.NGroupData;
import com.norlevan.android.utils.controls.chart.NLabel;
import com.norlevan.android.utils.controls.chart.NSizeF;

import java.io.IOException;

/**
 * NPDFEventMapChart
 * PDF Entity Class for Event Map Chart
 * @see NPDFOpticalFiberData
 *
 * */
@SuppressWarnings("ALL")
public class NPDFEventMapChart extends VerticalPositionMark {

    private com.itextpdf.text.Document document;
    private NPDFOpticalFiberData sorData;
    /**
     * Used only to load the event-type drawables in the icon helpers.
     */
    private Context context;

    /**
     * Gap in points between callout rows and between the label and value columns; it is also the
     * per-label term in infoRectHeight.
     */
    final int textPadding = 4;
    /**
     * Position of this event in sorData's event list; it selects the event drawn and, at index+1,
     * the next event for the link bar.
     */
    private int index;

    /**
     * Callout label texts: drawInfo reads entries 0, 1, 3, 5 and 6, so the array needs at least
     * seven entries, and its length sets infoRectHeight.
     */
    private String[] eventLabelTextArray;
    /**
     * Set on each draw to START, END or the one-based event number, and shown as the first callout
     * value.
     */
    private String eventName;
    /**
     * True when index is at or past the last event; such an event gets the END icon and no link
     * bar.
     */
    private boolean isLast;

    private BaseFont font;
    private BaseColor selectionTextColor;
    private BaseColor infoLabelColor;
    private BaseColor infoTextColor;
    private BaseColor infoRectColor;
    private BaseColor linkLineColor;
    private BaseColor rectBorderColor;
    /**
     * Fill colour for any loss value whose result flag marks it as failed.
     */
    private BaseColor failColor;

    private NLogback log = new NLogback(NPDFEventMapChart.class);

    private int selectionFontSize;
    private int infoLabelFontSize;
    private int infoTextFontSize;

    /**
     * Width and height of the bordered event box; icon bitmaps are scaled to it and every other
     * element is positioned from it.
     */
    private NSizeF elementSize;


    /**
     * Length of the bar below the box toward the next event; it is halved with integer division
     * when centring the link labels.
     */
    private int linkLineHeight;
    private int linkLineWidth;
    private int infoRectWidth;
    /**
     * Computed once in the constructor from the label count; no setter changes it.
     */
    private int infoRectHeight;

    private int rectBorderWidth;

    private int roundRadius;


    /**
     * Formats every distance and loss in the map with the fixed pattern and km unit set in the
     * constructor.
     */
    private NLabel label;




    /**
     * Captures the data and label texts, then fixes isLast, colours, sizes and the formatter; the
     * event list must already hold the event at index when draw runs, because draw reads it by
     * position.
     */
    public NPDFEventMapChart(Context context, com.itextpdf.text.Document document, NPDFOpticalFiberData sorData, int index, BaseFont font, String[] labelTextArray)
    {
        this.context = context;
        this.document = document;
        this.sorData = sorData;
        this.index = index;
        this.font = font;
        this.eventLabelTextArray = labelTextArray;

        // A one-event list makes index 0 last, so draw treats it as END rather than START; with 5
        // events, index 4 and any higher index are last.
        isLast = sorData.getChartData().getEventData().size()-1 <= index ? true : false;

        selectionTextColor = new BaseColor(0,0,0, 255);
        infoLabelColor = new BaseColor(255,255,255, 255);
        infoTextColor = new BaseColor(255,255,255, 255);
        infoRectColor = new BaseColor(68,0,98, 255);
        linkLineColor = new BaseColor(227,193,120, 255);

        rectBorderColor = new BaseColor(69, 63, 51, 255);
        failColor = new BaseColor(255,0,0, 255);


        selectionFontSize = 10;
        infoLabelFontSize = 10;
        infoTextFontSize = 10;

        elementSize = new NSizeF(60,80);


        linkLineHeight = 100;
        linkLineWidth = 15;
        infoRectWidth = 240;
        // With n labels this is (n-2) rows of font height plus n paddings; for n = 7 it gives 5*10
        // + 7*4 = 78, which fits the five rows drawInfo places at 14, 28, 42, 56 and 70 points
        // below the callout top.
        infoRectHeight = ((eventLabelTextArray.length - 2) * infoLabelFontSize) + ((((eventLabelTextArray.length - 2) + 2) * textPadding));
        rectBorderWidth = 5;

        roundRadius = 5;

        // Distances pass through getDisplayValue before formatting, while losses are formatted
        // directly; both use the 0.0000 pattern.
        label = new NLabel(2);
        label.setUnit("km");
        label.setFixed("0.0000");
        label.setFormat(1.f);
    }


    /**
     * Override methods
     * **/
    @Override
    public void draw(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y)
    {
        // Helpers run in this order: border, icon, decision mark, callout, then link bar, so later
        // shapes paint over earlier ones where they meet.
        try
        {
            // Rect Border
            drawRectBorder(canvas, llx, lly, urx, ury, y);


            // Paint BackGround Image (Event Type)
            float width = elementSize.getWidth();
            float height = elementSize.getHeight();

            NGroupData groupData = sorData.getChartData();

            // get(index) throws when index is outside the list, and that exception is not caught
            // here.
            NEventData eventData = groupData.getEventData().get(index);
            NEventData nextEventData = null;

            // This look-ahead is guarded by isLast, because index+1 would be past the end of the
            // list for the last event.
            if(!isLast)
                nextEventData = groupData.getEventData().get(index+1);

            // Index 0 is START only when another event follows, and the last event is always END,
            // even at index 0; a middle event shows index+1, so index 2 appears as 3.
            if(index == 0 && !isLast) {
                eventName = "START";
                drawStart(canvas, llx, lly, urx, ury, y, width, height);
            }
            else if(isLast) {
                eventName = "END";
                drawEnd(canvas, llx, lly, urx, ury, y, width, height);
            }
            else {
                eventName = String.format("%d", index + 1);

                // Event types 1 and 2 have their own icons; type 0 and any other value use the
                // connector icon.
                if(eventData.getEventType() == 0)      // Draw General
                    drawConnector(canvas, llx, lly, urx, ury, y, width, height);
                else if(eventData.getEventType() == 1)      // Draw Fusion Splices Type
                    drawFusionSplices(canvas, llx, lly, urx, ury, y, width, height);
                else if(eventData.getEventType() == 2)      // Draw Splices Type
                    drawSplices(canvas, llx, lly, urx, ury, y, width, height);
                else    // Draw General Type
                    drawConnector(canvas, llx, lly, urx, ury, y, width, height);
            }


            // Paint Decision Condition Icons
            drawDecisionConditionIcon(canvas, llx, lly, urx, ury, y, eventData);

            // Paint Info Rect
            drawInfo(canvas,llx, lly, urx, ury, y, eventData, eventName);

            // No bar is drawn below the last event, since drawLinkLine would dereference the null
            // nextEventData.
            if(isLast)
                return;


            // Paint Link Line Rect (Include Information)
            drawLinkLine(canvas,llx, lly, urx, ury, y, eventData, nextEventData);

        }
        catch (IOException e) {
            // A failure in any helper is logged, and the remaining steps for this event are
            // skipped.
            log.error(e);
        } catch (DocumentException e) {
            log.error(e);
        }
    }




    /**
     * Draw Methods
     * **/
    // Rect Border
    private void drawRectBorder(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y)
    {
        // The lower-left corner is y minus offset minus the box height, so the top edge sits at y
        // minus offset; with y = 700 and offset 0 the box spans 620 to 700.
        canvas.roundRectangle(llx, y - (elementSize.getHeight() + getOffset()), elementSize.getWidth(), elementSize.getHeight(), roundRadius);
        // The dash pattern is reset to solid and the width set to 5 here, because the canvas keeps
        // line state from earlier drawing.
        canvas.setLineDash(0);
        canvas.setLineWidth(rectBorderWidth);
        canvas.setColorStroke(rectBorderColor);
        canvas.stroke();
    }

    // Paint Link Line Rect (Include Information)
    private void drawLinkLine(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y, NEventData eventData, NEventData nextEventData)
            throws IOException, DocumentException
    {
        // The distance is the span from this event to the next; averageLoss is the next event's
        // value with a dB per unit suffix, giving dB/km.
        String distance = label.floatKeepTwoDecimalPlaces(label.getDisplayValue(nextEventData.getDistance() - eventData.getDistance()), label.getFixed())  + label.getUnit();
        String averageLoss = label.floatKeepTwoDecimalPlaces(nextEventData.getAverageLoss(), label.getFixed()) + String.format("%s/%s", "dB", label.getUnit());

        // The bar is centred on the box, and linkLineWidth / 2 is integer division, so with a
        // 60-wide box and a 15-wide bar it starts at llx + 23.
        final float locX = llx + ((elementSize.getWidth() / 2) - (linkLineWidth / 2));
        // The bar runs from the box bottom down linkLineHeight points, from y-80 to y-180 when the
        // offset is 0.
        final float locY = y - (elementSize.getHeight() + getOffset() + linkLineHeight);

        canvas.setColorStroke(linkLineColor);
        canvas.setColorFill(linkLineColor);
        canvas.roundRectangle(locX, locY, linkLineWidth, linkLineHeight, roundRadius);
        canvas.fill();


        // Both labels are rotated, so their advance width becomes their vertical extent; yMax is
        // the longer of the two.
        float yMax = Math.max(font.getWidthPoint(distance, selectionFontSize), font.getWidthPoint(averageLoss, selectionFontSize));
        float temp = elementSize.getHeight() + getOffset();


        // The yMax/2 terms cancel, leaving the bar's midpoint y - (80 + offset + 50), and
        // centre-aligned rotated text is centred on that point.
        float locTempY = y - ((temp + (linkLineHeight / 2 - (yMax / 2))) + yMax / 2);

        // Draw Distance
        canvas.beginText();
        canvas.setFontAndSize(font, selectionFontSize);
        canvas.setColorFill(selectionTextColor);
        // A rotation of -90 makes the text run downward; the distance label sits at the bar's
        // right edge.
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, distance, (locX + linkLineWidth), locTempY, -90.f);
        canvas.endText();

        // Draw Loss
        canvas.beginText();
        canvas.setFontAndSize(font, selectionFontSize);

        // The colour test reads the current event's flag, while the value shown comes from the
        // next event.
        if(eventData.getResultFlag() == DecisionFlag.AverageLossFail || eventData.getResultFlag() == DecisionFlag.All)
            canvas.setColorFill(failColor);                        // Fail
        else
            canvas.setColorFill(selectionTextColor);        // Pass

        // The loss label sits 8 points (0.8 × font size 10) left of the bar.
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, averageLoss, (locX - (selectionFontSize * 0.8f)), locTempY, -90.f);
        canvas.endText();
    }

    // Paint Info Rect
    private void drawInfo(PdfContentByte canvas,float llx, float lly, float urx, float ury, float y, NEventData eventData, String eventName) {
        // Gap between the event box and the pointer triangle.
        final float APPEND_MARGINL = 2.f;

        // Draw Left Triangle Border
        canvas.moveTo((llx + elementSize.getWidth() + APPEND_MARGINL), y - (getOffset() + (elementSize.getHeight() / 2.f)));
        // The triangle points from the box's right edge at its vertical middle to two points at x
        // = llx + 124. With infoRectHeight 78, halved to 39 by integer division, those points lie
        // 34 and 49 points below the middle, past the rectangle's left edge at llx + 122.
        canvas.lineTo((llx + elementSize.getWidth() + APPEND_MARGINL + elementSize.getWidth() + APPEND_MARGINL),
                (y - (getOffset() + (elementSize.getHeight() / 2.f) + ((infoRectHeight / 2) - 5))));
        canvas.lineTo((llx + elementSize.getWidth() + APPEND_MARGINL + elementSize.getWidth() + APPEND_MARGINL),
                (y - (getOffset() + (elementSize.getHeight() / 2.f) + ((infoRectHeight / 2) + 10))));
        canvas.lineTo((llx + elementSize.getWidth() + APPEND_MARGINL), (y - (getOffset() + (elementSize.getHeight() / 2.f))));

        canvas.setColorStroke(infoRectColor);
        canvas.setColorFill(infoRectColor);
        canvas.fill();


        // Draw Right Rect
        final float newLocX = (llx + (elementSize.getWidth() + elementSize.getWidth() + APPEND_MARGINL));
        // The callout rectangle starts at llx + 122 (two box widths plus the margin), and its top
        // is level with the box's middle at y - (offset + 40); it extends infoRectHeight down.
        final float newLocY = getOffset() + (elementSize.getHeight() / 2.f);

        canvas.roundRectangle(newLocX, y  - (newLocY + infoRectHeight), infoRectWidth, infoRectHeight, roundRadius);

        canvas.setColorStroke(infoRectColor);
        canvas.setColorFill(infoRectColor);
        canvas.fill();

        // Widest label (left column) and widest value (right column)
        float xMax = Math.max(0, font.getWidthPoint(eventLabelTextArray[0], infoLabelFontSize));
        // Both columns are measured at the label font size over the same five label/value pairs
        // drawn below, so the text block is xMax + valueMax wide.
        float valueMax = Math.max(0, font.getWidthPoint(eventName, infoLabelFontSize));

        String eventDistance = label.floatKeepTwoDecimalPlaces(label.getDisplayValue(eventData.getDistance()), label.getFixed()) + label.getUnit();

        xMax = Math.max(xMax, font.getWidthPoint(eventLabelTextArray[1], infoLabelFontSize));
        valueMax = Math.max(valueMax, font.getWidthPoint(eventDistance, infoLabelFontSize));

        String spliceLoss = label.floatKeepTwoDecimalPlaces(eventData.getSpliceLoss(), label.getFixed()) + "dB";

        xMax = Math.max(xMax, font.getWidthPoint(eventLabelTextArray[3], infoLabelFontSize));
        valueMax = Math.max(valueMax, font.getWidthPoint(spliceLoss, infoLabelFontSize));

        String returnLoss = label.floatKeepTwoDecimalPlaces(eventData.getReturnLoss(), label.getFixed()) + "dB";

        xMax = Math.max(xMax, font.getWidthPoint(eventLabelTextArray[5], infoLabelFontSize));
        valueMax = Math.max(valueMax, font.getWidthPoint(returnLoss, infoLabelFontSize));

        String linkLoss = label.floatKeepTwoDecimalPlaces(eventData.getLinkLoss(), label.getFixed())+ "dB";

        xMax = Math.max(xMax, font.getWidthPoint(eventLabelTextArray[6], infoLabelFontSize));
        valueMax = Math.max(valueMax, font.getWidthPoint(linkLoss, infoLabelFontSize));


        // The two columns are centred as one block in the 240-point rectangle; xMax 50 and
        // valueMax 70 put the block's left edge at newLocX + 60.
        final float locX = newLocX + ((infoRectWidth / 2) - ((xMax + valueMax) / 2));  // Left
        // Texts are centre-aligned, so each column's x is its centre: labels at block left +
        // xMax/2, and values at block left + xMax + textPadding + valueMax/2.
        final float locXL = locX + (xMax / 2);

        final float locXR = locX + xMax + (valueMax / 2) + textPadding;           // Right

        // This is the same point as the callout top, offset + 40 below y, and each row's baseline
        // is measured down from it.
        final float yMax = getOffset() + (elementSize.getHeight() / 2.f);
        final float lblocY = infoLabelFontSize;
        // Row k's baseline is k × (font size + padding) below the top, giving 14, 28, 42, 56 and
        // 70 for rows 1 to 5.
        final float lV1locY = lblocY * 1 + textPadding;

        final float typeText_Left_Y = lV1locY;
        final float typeText_Right_Y = typeText_Left_Y;

        float typeX = font.getWidthPoint(eventLabelTextArray[0], infoLabelFontSize);
        float typeX1 = font.getWidthPoint(eventName, infoLabelFontSize);

        // Draw Event Type Text
        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        canvas.setColorFill(infoLabelColor);
        // Row 1 pairs label entry 0 with the event name, both always in the label colour.
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, eventLabelTextArray[0], locXL, y - (yMax + typeText_Left_Y), 0.f);
        canvas.endText();

        // Draw Event Type Float Value
        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        canvas.setColorFill(infoLabelColor);
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, eventName, locXR, y - (yMax + typeText_Right_Y), 0.f);
        canvas.endText();

        // Draw Event Distance Text
        final float lVlocY = lblocY * 2 + (textPadding * 2);
        final float Distance_Left_Y = lVlocY;

        // Row 2 pairs label entry 1 with the event's own distance, not the span shown on the link
        // bar.
        String distance = eventLabelTextArray[1];
        float distanceH = font.getWidthPoint(distance, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, this.infoLabelFontSize);
        canvas.setColorFill(infoLabelColor);
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, distance, locXL, y - (yMax + Distance_Left_Y), 0.f);
        canvas.endText();

        String distanceFloat = label.floatKeepTwoDecimalPlaces(label.getDisplayValue(eventData.getDistance()), label.getFixed()) + label.getUnit();
        float distanceFloatH = font.getWidthPoint(distanceFloat, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        canvas.setColorFill(infoLabelColor);
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, distanceFloat,  locXR,  y - (yMax + Distance_Left_Y), 0.f);
        canvas.endText();

        // Draw Loss Text
        final float lV3locY = lblocY * 3 + (textPadding * 3);
        final float Loss_Left_Y = lV3locY;

        // Row 3 pairs label entry 3 with the splice loss.
        String loss_loss = eventLabelTextArray[3];
        float loss_lossH = font.getWidthPoint(loss_loss, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        canvas.setColorFill(infoLabelColor);
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, loss_loss,  locXL,  y - (yMax + Loss_Left_Y), 0.f);
        canvas.endText();

        String loss_val = label.floatKeepTwoDecimalPlaces(eventData.getSpliceLoss(), label.getFixed()) + "dB";
        float loss_valH = font.getWidthPoint(loss_val, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        // Splice loss turns red on an event-loss fail, a connector-loss fail or the combined All
        // flag.
        if(eventData.getResultFlag() == DecisionFlag.EventLossFail || eventData.getResultFlag() == DecisionFlag.ConnectorLossFail || eventData.getResultFlag() == DecisionFlag.All)
            canvas.setColorFill(failColor);                        // Fail
        else
            canvas.setColorFill(infoLabelColor);        // Pass

        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, loss_val,  locXR,  y - (yMax + Loss_Left_Y), 0.f);
        canvas.endText();


        // Draw Return Text
        final float lV4locY = lblocY * 4 + (textPadding * 4);
        final float RLoss_Left_Y = lV4locY;

        // Row 4 pairs label entry 5 with the return loss, which is red only on ReturnLossFail or
        // All.
        String rloss_loss = eventLabelTextArray[5];
        float rloss_lossH = font.getWidthPoint(rloss_loss, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        canvas.setColorFill(infoLabelColor);
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, rloss_loss,  locXL,  y - (yMax + RLoss_Left_Y), 0.f);
        canvas.endText();


        String rloss_val = label.floatKeepTwoDecimalPlaces(eventData.getReturnLoss(), label.getFixed()) + "dB";
        float rloss_valH = font.getWidthPoint(rloss_val, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        if(eventData.getResultFlag() == DecisionFlag.ReturnLossFail || eventData.getResultFlag() == DecisionFlag.All)
            canvas.setColorFill(failColor);                        // Fail
        else
            canvas.setColorFill(infoLabelColor);        // Pass


        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, rloss_val,  locXR,  y - (yMax + RLoss_Left_Y), 0.f);
        canvas.endText();

        // Draw Link Text
        final float lV5locY = lblocY * 5 + (textPadding * 5);
        final float LinkLoss_Left_Y = lV5locY;

        // Row 5 pairs label entry 6 with the link loss, which is red only on LinkLossFail or All.
        String linkloss_loss = eventLabelTextArray[6];
        float link_lossH = font.getWidthPoint(linkloss_loss, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);
        canvas.setColorFill(infoLabelColor);
        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, linkloss_loss,  locXL,  y - (yMax + LinkLoss_Left_Y), 0.f);
        canvas.endText();

        String linkloss_val = label.floatKeepTwoDecimalPlaces(eventData.getLinkLoss(), label.getFixed()) + "dB";
        float linkloss_valH = font.getWidthPoint(linkloss_val, infoLabelFontSize);

        canvas.beginText();
        canvas.setFontAndSize(font, infoLabelFontSize);

        if(eventData.getResultFlag() == DecisionFlag.LinkLossFail || eventData.getResultFlag() == DecisionFlag.All)
            canvas.setColorFill(failColor);                        // Fail
        else
            canvas.setColorFill(infoLabelColor);        // Pass

        canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, linkloss_val,  locXR,  y - (yMax + LinkLoss_Left_Y), 0.f);
        canvas.endText();

    }

    // Paint Decision Condition Icons
    private void drawDecisionConditionIcon(PdfContentByte canvas,float llx, float lly, float urx, float ury, float y, NEventData eventData)
            throws IOException, DocumentException
    {
        // None draws nothing and Pass draws a green check; every other flag, including each single
        // failure and All, draws a red cross.
        if(eventData.getResultFlag() == DecisionFlag.None)
            return;

        float padding = 12;

        // The 12-point mark sits inside the top-right corner, inset by the border width; with a
        // 60-wide box it spans llx + 43 to llx + 55, and 5 to 17 points below the box top.
        float xLoc = llx + (elementSize.getWidth() - padding - rectBorderWidth);
        float yLoc = y - (getOffset() + rectBorderWidth);
        float width = padding;
        float height = padding;

        canvas.setLineWidth(2);

        // Draw Pass Condition Flag
        if(eventData.getResultFlag() == DecisionFlag.Pass) {
            // The check starts 6 below the top-left, dips to the bottom 6 across, then rises to
            // the top-right corner of the 12-point square.
            canvas.moveTo(xLoc, yLoc-6);
            canvas.lineTo(xLoc+6, yLoc-padding);
            canvas.lineTo(xLoc+padding, yLoc);

            canvas.setColorStroke(BaseColor.GREEN);
            canvas.setLineWidth(2.f);
            canvas.stroke();
        }
        // Draw Fail Condition Flag
        else {
            canvas.setColorStroke(BaseColor.RED);
            canvas.setLineWidth(2.f);
            // The cross is the two diagonals of the square, each stroked as its own path.
            canvas.moveTo(xLoc, yLoc);
            canvas.lineTo(xLoc + width, yLoc - height);
            canvas.stroke();

            canvas.moveTo(xLoc + width, yLoc);
            canvas.lineTo(xLoc, yLoc - height);
            canvas.stroke();
        }
    }



    // Paint Start Image
    private void drawStart(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y, float width, float height)
            throws IOException, DocumentException
    {
        // Each icon helper loads its drawable, scales it to the box size in pixels, wraps it as an
        // iText image and places it at the box's lower-left corner, the same corner drawRectBorder
        // uses.
        Bitmap bitmap = NEventMapChart.getBitmap(context, R.drawable.ic_event_map_start_vertical);
        Bitmap newbitmap = NEventMapChart.scaleBitmap(bitmap,(int)width, (int)height);   // Pixel


        Image img = NPDFDocument.getInstanceImage(newbitmap);

        img.setAbsolutePosition(llx, y - (elementSize.getHeight() + getOffset()));
        // Kept at 100 percent, so no further scaling is applied in the PDF.
        img.scalePercent(100);

        canvas.addImage(img);
    }

    // Paint End Image
    private void drawEnd(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y, float width, float height)
            throws IOException, DocumentException
    {
        // END icon, also used for the only event of a one-event list.
        Bitmap bitmap = NEventMapChart.getBitmap(context, R.drawable.ic_event_map_end_vertical);
        Bitmap newbitmap = NEventMapChart.scaleBitmap(bitmap,(int)width, (int)height);   // Pixel

        Image img = NPDFDocument.getInstanceImage(newbitmap);

        img.setAbsolutePosition(llx, y - (elementSize.getHeight() + getOffset()));       // Offset Y Position
        img.scalePercent(100);

        canvas.addImage(img);
    }

    // Paint Connector Image
    private void drawConnector(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y, float width, float height)
            throws DocumentException, IOException
    {
        // Connector icon for event type 0 and any unmatched type.
        Bitmap bitmap = NEventMapChart.getBitmap(context, R.drawable.ic_event_map_connector_vertical);
        Bitmap newbitmap = NEventMapChart.scaleBitmap(bitmap,(int)width, (int)height);   // Pixel

        Image img = NPDFDocument.getInstanceImage(newbitmap);

        img.setAbsolutePosition(llx, y - (elementSize.getHeight() + getOffset()));
        img.scalePercent(100);

        canvas.addImage(img);
    }

    // Paint Fusion Splices Image
    private void drawFusionSplices(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y, float width, float height)
            throws DocumentException, IOException
    {
        // Fusion splice icon for event type 1.
        Bitmap bitmap = NEventMapChart.getBitmap(context, R.drawable.ic_event_map_fusion_splices_vertical);
        Bitmap newbitmap = NEventMapChart.scaleBitmap(bitmap,(int)width, (int)height);   // Pixel

        Image img = NPDFDocument.getInstanceImage(newbitmap);
        img.setAbsolutePosition(llx, y - (elementSize.getHeight() + getOffset()));
        img.scalePercent(100);

        canvas.addImage(img);
    }

    // Paint Splice Image
    private void drawSplices(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y, float width, float height)
            throws IOException, DocumentException
    {
        // Splice icon for event type 2.
        Bitmap bitmap = NEventMapChart.getBitmap(context, R.drawable.ic_event_map_splices_vertical);
        Bitmap newbitmap = NEventMapChart.scaleBitmap(bitmap, (int) width, (int) height);   // Pixel

        Image img = NPDFDocument.getInstanceImage(newbitmap);

        img.setAbsolutePosition(llx, y - (elementSize.getHeight() + getOffset()));
        img.scalePercent(100);

        canvas.addImage(img);
    }




    /**
    *  Get Methods
    * **/

    public BaseColor getSelectionTextColor() {
        return selectionTextColor;
    }

    public void setSelectionTextColor(BaseColor selectionTextColor) {
        this.selectionTextColor = selectionTextColor;
    }

    public BaseColor getInfoLabelColor() {
        return infoLabelColor;
    }

    public void setInfoLabelColor(BaseColor infoLabelColor) {
        this.infoLabelColor = infoLabelColor;
    }

    public BaseColor getInfoTextColor() {
        return infoTextColor;
    }

    public void setInfoTextColor(BaseColor infoTextColor) {
        this.infoTextColor = infoTextColor;
    }

    public BaseColor getInfoRectColor() {
        return infoRectColor;
    }

    public void setInfoRectColor(BaseColor infoRectColor) {
        this.infoRectColor = infoRectColor;
    }

    public BaseColor getLinkLineColor() {
        return linkLineColor;
    }

    public void setLinkLineColor(BaseColor linkLineColor) {
        this.linkLineColor = linkLineColor;
    }

    public BaseColor getRectBorderColor() {
        return rectBorderColor;
    }

    public void setRectBorderColor(BaseColor rectBorderColor) {
        this.rectBorderColor = rectBorderColor;
    }

    public BaseColor getFailColor() {
        return failColor;
    }

    public void setFailColor(BaseColor failColor) {
        this.failColor = failColor;
    }

    public int getSelectionFontSize() {
        return selectionFontSize;
    }

    /**
     * Read at each draw for the link bar labels and for the loss label's 0.8 × size offset.
     */
    public void setSelectionFontSize(int selectionFontSize) {
        this.selectionFontSize = selectionFontSize;
    }

    public int getInfoLabelFontSize() {
        return infoLabelFontSize;
    }

    /**
     * Row spacing and column widths follow this at the next draw, but infoRectHeight keeps the
     * height computed for size 10 in the constructor.
     */
    public void setInfoLabelFontSize(int infoLabelFontSize) {
        this.infoLabelFontSize = infoLabelFontSize;
    }

    public int getInfoTextFontSize() {
        return infoTextFontSize;
    }

    public void setInfoTextFontSize(int infoTextFontSize) {
        this.infoTextFontSize = infoTextFontSize;
    }

    public NSizeF getElementSize() {
        return elementSize;
    }

    /**
     * Read at each draw, so the border, icons and all positions follow it; a 100-wide box moves
     * the callout to llx + 202.
     */
    public void setElementSize(NSizeF elementSize) {
        this.elementSize = elementSize;
    }

    public int getLinkLineHeight() {
        return linkLineHeight;
    }

    /**
     * Changes the bar length and the midpoint the link labels are centred on.
     */
    public void setLinkLineHeight(int linkLineHeight) {
        this.linkLineHeight = linkLineHeight;
    }

    public int getLinkLineWidth() {
        return linkLineWidth;
    }

    public void setLinkLineWidth(int linkLineWidth) {
        this.linkLineWidth = linkLineWidth;
    }

    public int getInfoRectWidth() {
        return infoRectWidth;
    }

    /**
     * Moves the centre of the callout's text block to half this width.
     */
    public void setInfoRectWidth(int infoRectWidth) {
        this.infoRectWidth = infoRectWidth;
    }

    public boolean isLast() {
        return isLast;
    }

    public NLabel getLabel() {
        return label;
    }

    /**
     * With 10 points this gives 10 / 72 × 96 ≈ 13.33 pixels.
     */
    public static float getFontHeight(float font)
    {
        // Convert points to pixels at 96 dpi
        return ((font / 72) * 96);
    }
}
