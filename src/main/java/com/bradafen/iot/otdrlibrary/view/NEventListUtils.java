/*
 * Turns the event table of a DataSor into a list of NEventItem rows for display, marking each row
 * with a pass or fail flag taken from an optional decision result. In optimal mode it places a
 * section row before every event after the first. The section row covers the span from the
 * previous event and carries that span's average loss. setParameter is optional: when it is set,
 * its length unit overrides the one in the SOR header.
 */
package com.bradafen.iot.otdrlibrary.view;

import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionCondition;
import com.norlevan.android.utils.ot.NEventItem;

import java.util.ArrayList;
import java.util.List;

public class NEventListUtils {
    private NLogback log;

    private NBaseOTParameter nParameter;

    //c:Constructor
    public NEventListUtils() {
        //Call
        super();

        //i:Init
        this.log = new NLogback(NEventListUtils.class);
    }

    //m:Parameter
    public void setParameter(NBaseOTParameter value) {
        this.nParameter = value;
    }

    //m:Generate Event List
    public List<NEventItem> generateEventList(NBaseUnitUtils unitUtils, DataSor dataSor, NDecisionCondition.ResultView resultView, boolean optimal) {
        //i:Declare
        List<NEventItem> eventItemList = new ArrayList<NEventItem>();
        // Stays null without a resultView, and then every row keeps the Pass flag set below.
        DecisionFlag[] resultFlags = null;
        DecisionFlag resultFlag = DecisionFlag.Pass;
        int lengthUnit = 0;
        float distance = 0.0f;
        float spliceLoss = 0.0f;
        float averageLoss = 0.0f;
        float returnLoss = 0.0f;
        float linkLoss = 0.0f;
        float sectionDistance = 0.0f;
        int type = 0;
        boolean lastEvent = false;
        float previousDistance = 0.0f;

        //i:Get Flag
        if(resultView != null){
            resultFlags = resultView.getResultFlag();
        }

        //i:Get Length Unit
        if(nParameter == null){
            // The length unit comes from the SOR header only when no parameter has been set.
            lengthUnit = dataSor.head.D_LenUnit;
        }
        else{
            lengthUnit = nParameter.getLengthUnit().value();
        }

        //i:Event List
        for(int i = 0; i < dataSor.event.E_Num; i++){
            distance = dataSor.event.E_Distance[i];
            spliceLoss = dataSor.event.E_SpliceLoss[i];
            averageLoss = dataSor.event.E_AverageLoss[i];
            returnLoss = dataSor.event.E_ReturnLoss[i];
            linkLoss = dataSor.event.E_LinkLoss[i];
            type = dataSor.event.E_Type[i];
            if(resultFlags != null){
                // resultFlags is indexed by event, so when present it must have at least E_Num
                // entries.
                resultFlag = resultFlags[i];
            }

            //i:Last Event
            if(i + 1 == dataSor.event.E_Num){
                lastEvent = true;
            }
            else{
                lastEvent = false;
            }

            sectionDistance = 0.0f;
            if(i != 0){
                // Length of the span from the previous event to this one. For events at 0.0 and
                // 1.25, the second gets 1.25, and the first event always gets 0.
                sectionDistance = distance - previousDistance;
            }

            //i:Section
            if((i != 0)&&(optimal == true)){
                // The section row uses -1 for both the index and the count. Its loss is span ×
                // average loss, for example 1.25 × 0.35 = 0.4375. Float.MIN_VALUE sits in the
                // return-loss position, and the last value is linkLoss minus spliceLoss. The
                // average loss used is that of the event at the far end of the span.
                NEventItem eventItem = new NEventItem(unitUtils, lengthUnit, -1, -1, type, sectionDistance, averageLoss, sectionDistance * averageLoss, Float.MIN_VALUE, linkLoss - spliceLoss, 12);
                // A section row can only be flagged AverageLossFail or Pass.
                if((resultFlag == DecisionFlag.AverageLossFail)||(resultFlag == DecisionFlag.All)){
                    eventItem.resultFlag = DecisionFlag.AverageLossFail;
                }
                else{
                    eventItem.resultFlag = DecisionFlag.Pass;
                }
                // With three events in optimal mode, the rows come out as event0, section, event1,
                // section, event2, which makes five rows.
                eventItemList.add(eventItem);
            }

            //i:Event
            if(optimal == true){
                // In optimal mode the event row gets Float.MIN_VALUE as its average loss, so that
                // value appears only on the section rows.
                averageLoss = Float.MIN_VALUE;
            }
            //i:Last Event
            int type1 = type;
            // Only the last event of a table with more than one event is retyped: type 2 becomes
            // 11 and any other type becomes 4. A single-event table keeps its own type. The
            // original type is still passed as well.
            if((lastEvent == true)&&(dataSor.event.E_Num > 1)){
                if(type == 2){
                    type1 = 11;
                }
                else{
                    type1 = 4;
                }
            }
            //i:Event
            NEventItem eventItem = new NEventItem(unitUtils, lengthUnit, i, dataSor.event.E_Num, type, distance, averageLoss, spliceLoss, returnLoss, linkLoss, type1);
            // The checks are tried in order, so All is caught by the first branch and always
            // yields EventLossFail.
            if((resultFlag == DecisionFlag.EventLossFail)||(resultFlag == DecisionFlag.All)){
                eventItem.resultFlag = DecisionFlag.EventLossFail;
            }
            else if((resultFlag == DecisionFlag.ConnectorLossFail)||(resultFlag == DecisionFlag.All)){
                eventItem.resultFlag = DecisionFlag.ConnectorLossFail;
            }
            else if((resultFlag == DecisionFlag.ReturnLossFail)||(resultFlag == DecisionFlag.All)){
                eventItem.resultFlag = DecisionFlag.ReturnLossFail;
            }
            else if((resultFlag == DecisionFlag.LinkLossFail)||(resultFlag == DecisionFlag.All)){
                eventItem.resultFlag = DecisionFlag.LinkLossFail;
            }
            else if((optimal == false)&&(resultFlag == DecisionFlag.AverageLossFail)){
                eventItem.resultFlag = DecisionFlag.AverageLossFail;
            }
            else{
                eventItem.resultFlag = DecisionFlag.Pass;
            }
            eventItemList.add(eventItem);

            //i:Keep
            previousDistance = distance;
        }

        return eventItemList;
    }
}
