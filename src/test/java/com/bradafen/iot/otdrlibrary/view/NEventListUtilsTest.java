package com.bradafen.iot.otdrlibrary.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.controls.chart.DecisionFlag;
import com.norlevan.android.utils.ot.DataSor;
import com.norlevan.android.utils.ot.NDecisionCondition;
import com.norlevan.android.utils.ot.NEventItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The pass/fail verdicts of a decision condition on a trace, and the event table built from them
 * (AutoOtTab1 and the PDF report).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NEventListUtilsTest {

    /**
     * Start (reflective, 0 km), a splice (1.0 km, 0.3 dB, 0.5 dB/km before it) and the far end
     * (reflective, 2.5 km).
     */
    public static DataSor trace() {
        DataSor sor = new DataSor();
        sor.head.D_ValWave = 1550;
        sor.event.E_Num = 3;
        sor.event.E_Index = new int[]{0, 40, 99};
        sor.event.E_Type = new int[]{2, 0, 2};
        sor.event.E_Distance = new float[]{0f, 1.0f, 2.5f};
        sor.event.E_SpliceLoss = new float[]{0f, 0.3f, 0.05f};
        sor.event.E_ReturnLoss = new float[]{-45f, 0f, -30f};
        sor.event.E_LinkLoss = new float[]{0f, 0.8f, 1.4f};
        sor.event.E_AverageLoss = new float[]{0f, 0.5f, 0.2f};
        sor.buffer = new int[100];
        for (int i = 0; i < sor.buffer.length; i++) {
            sor.buffer[i] = 30000 - 20 * i;
        }
        return sor;
    }

    @Test
    public void spliceThresholdFailsTheSpliceAndTheTableMarksIt() {
        NDecisionCondition condition = new NDecisionCondition(1550);
        condition.setEnableSpliceLoss(true);
        NDecisionCondition.ResultView result = condition.executeCondition(trace());

        assertEquals(2, result.getPassCount());
        assertEquals(1, result.getFailCount());
        assertArrayEquals(new DecisionFlag[]{DecisionFlag.Pass, DecisionFlag.EventLossFail, DecisionFlag.Pass},
                result.getResultFlag());

        List<NEventItem> rows = new NEventListUtils().generateEventList(new NBaseUnitUtils(), trace(), result, true);
        // event, section, event, section, event
        assertEquals(5, rows.size());
        assertEquals("1/3", rows.get(0).no);
        assertEquals("", rows.get(1).no);
        assertEquals(12, rows.get(1).eventType);
        assertEquals(DecisionFlag.EventLossFail, rows.get(2).resultFlag);
        assertEquals("", rows.get(2).averageLoss);
        assertEquals(DecisionFlag.Pass, rows.get(4).resultFlag);
        // the reflective far end is shown as the end-reflection icon
        assertEquals(11, rows.get(4).eventType);
    }

    @Test
    public void averageLossFailureGoesToTheSectionRowOnlyInOptimalMode() {
        NDecisionCondition condition = new NDecisionCondition(1550);
        condition.setEnableAverageLoss(true);
        NDecisionCondition.ResultView result = condition.executeCondition(trace());
        assertEquals(DecisionFlag.AverageLossFail, result.getResultFlag()[1]);

        List<NEventItem> optimal = new NEventListUtils().generateEventList(new NBaseUnitUtils(), trace(), result, true);
        assertEquals(DecisionFlag.AverageLossFail, optimal.get(1).resultFlag);
        assertEquals(DecisionFlag.Pass, optimal.get(2).resultFlag);

        List<NEventItem> plain = new NEventListUtils().generateEventList(new NBaseUnitUtils(), trace(), result, false);
        assertEquals(3, plain.size());
        assertEquals(DecisionFlag.AverageLossFail, plain.get(1).resultFlag);
    }

    @Test
    public void connectorThresholdAppliesToLossEventsOnly() {
        DataSor sor = trace();
        sor.event.E_SpliceLoss[1] = 1.5f;
        NDecisionCondition condition = new NDecisionCondition(1550);
        condition.setEnableConnectorLoss(true);
        assertEquals(DecisionFlag.ConnectorLossFail, condition.executeCondition(sor).getResultFlag()[1]);

        sor.event.E_Type[1] = 1;
        assertEquals(DecisionFlag.Pass, condition.executeCondition(sor).getResultFlag()[1]);
    }

    @Test
    public void noVerdictWithoutEnabledChecksOrEvents() {
        NDecisionCondition condition = new NDecisionCondition(1550);
        assertNull(condition.executeCondition(trace()));

        condition.setEnableSpliceLoss(true);
        DataSor empty = trace();
        empty.event.E_Num = 0;
        assertNull(condition.executeCondition(empty));
    }
}
