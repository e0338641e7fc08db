package com.norlevan.android.utils.ot;

import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.controls.chart.DecisionFlag;

import java.io.Serializable;

/**
 * Display strings for one row of the event table. An empty string marks a value that is not shown.
 */
public class NEventItem implements Serializable {

    public String no = "";//No. Number/(Total event count)
    public String distance = "";//Distance
    public String averageLoss = "";//Average Loss, dB/KM
    public String spliceLoss = "";//Event, dB
    public String returnLoss = "";//Return Loss, dB
    public String linkLoss = "";//Link Loss, dB
    public int type;
    public int eventType;

    public DecisionFlag resultFlag;

    public NEventItem() {
    }

    /**
     * 초기 생성자
     */
    public NEventItem(
            NBaseUnitUtils unitUtils,//OTDR UNIT
            int displayUnit,//Display UNIT
            int eventIndex,//index of display event
            int eventCount,//Total event count of currect report
            int type,
            float distance,//KM
            float averageLoss,//DB/KM
            float spliceLoss,
            float returnLoss,
            float linkLoss,//DB
            int eventType

    ) {
        if (eventIndex != -1) {
            // 1-based position over the total, e.g. index 2 of 12 shows "3/12". An index of -1
            // leaves it empty.
            no = String.format("%d/%d", eventIndex + 1, eventCount);
        }
        this.type = type;
        this.eventType = eventType;

        // Distance arrives in km and is passed on in metres, e.g. 1.25 km becomes 1250.
        this.distance = NBaseOTParameter.convertUnitText(unitUtils, distance * 1000, displayUnit, 3, false);//km to m
        // Float.MIN_VALUE is the smallest positive float and serves as the "no value" marker. The
        // text then stays empty.
        if (averageLoss != Float.MIN_VALUE) {
            this.averageLoss = NBaseOTParameter.calculateLossText(unitUtils, averageLoss, displayUnit, 3, false);
        }

        this.spliceLoss = NBaseOTParameter.getLoss(unitUtils, spliceLoss, 2, false);
        if (returnLoss != Float.MIN_VALUE) {
            this.returnLoss = NBaseOTParameter.getLoss(unitUtils, returnLoss, 2, false);
        }
        this.linkLoss = NBaseOTParameter.getLoss(unitUtils, linkLoss, 2, false);

        // None until a decision result is assigned.
        resultFlag = DecisionFlag.None;
    }

}
