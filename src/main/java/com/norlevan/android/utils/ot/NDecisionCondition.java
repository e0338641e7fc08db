/*
 * Holds the pass/fail thresholds for one wavelength and grades each event of a DataSor trace
 * against them. On top of the base thresholds it adds six on/off switches for the loss checks. A
 * condition is built for one wavelength and filled with default thresholds. copyToBase and create
 * convert to and from the base type, carrying the wavelength and thresholds but never the
 * switches. executeCondition walks the event arrays once, uses getEventType to decide which events
 * take the connector check, and returns a ResultView with one DecisionFlag per event plus pass and
 * fail totals.
 */
package com.norlevan.android.utils.ot;

import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.chart.DecisionFlag;

public class NDecisionCondition extends nl.calbetor.NDecisionCondition {

    /**
     * Java leaves these switches false, so a fresh condition has every check off and isEnable()
     * returns false until a setter turns one on.
     */
    protected boolean enableSpliceLoss;
    protected boolean enableTotalLoss;
    protected boolean enableConnectorLoss;
    protected boolean enableAverageLoss;
    protected boolean enableReturnLoss;
    protected boolean enableCurvedLoss;

    private NLogback log = new NLogback(NDecisionCondition.class);

    /**
     * The wavelength is set before the defaults are loaded; the switches stay off.
     */
    public NDecisionCondition(int wl) {
        setWaveLength(wl);
        resetDefault();
    }

    /**
     * Restores every threshold, including the six splitter values, but leaves the wavelength and
     * the enable switches untouched.
     */
    public void resetDefault() {
        setSpliceLoss(0.1f);
        setTotalLoss(10f);
        setConnectorLoss(1f);
        setAverageLoss(0.35f);
        setReturnLoss(40f);
        setCurvedLoss(1f);
        setSplitter2(4.2f);
        setSplitter4(7.1f);
        setSplitter8(10.2f);
        setSplitter16(13.5f);
        setSplitter32(16.5f);
        setSplitter64(20.5f);
    }

    /**
     * Copies the wavelength and all twelve thresholds into a base object; the six switches exist
     * only in this subclass, so they are not carried over.
     */
    public static nl.calbetor.NDecisionCondition copyToBase(NDecisionCondition condition) {
        nl.calbetor.NDecisionCondition dc = new nl.calbetor.NDecisionCondition();
        dc.setWaveLength(condition.getWaveLength());
        dc.setSpliceLoss(condition.getSpliceLoss());
        dc.setTotalLoss(condition.getTotalLoss());
        dc.setAverageLoss(condition.getAverageLoss());
        dc.setConnectorLoss(condition.getConnectorLoss());
        dc.setCurvedLoss(condition.getCurvedLoss());
        dc.setReturnLoss(condition.getReturnLoss());
        dc.setSplitter2(condition.getSplitter2());
        dc.setSplitter4(condition.getSplitter4());
        dc.setSplitter8(condition.getSplitter8());
        dc.setSplitter16(condition.getSplitter16());
        dc.setSplitter32(condition.getSplitter32());
        dc.setSplitter64(condition.getSplitter64());
        return dc;
    }

    /**
     * The constructor sets defaults first, then each of the twelve thresholds is overwritten from
     * base; the switches stay false, so the caller must enable checks before executeCondition
     * grades anything.
     */
    public static NDecisionCondition create(nl.calbetor.NDecisionCondition base) {
        NDecisionCondition newCondition = new NDecisionCondition(base.getWaveLength());

        newCondition.setSpliceLoss(base.getSpliceLoss());
        newCondition.setTotalLoss(base.getTotalLoss());
        newCondition.setAverageLoss(base.getAverageLoss());
        newCondition.setConnectorLoss(base.getConnectorLoss());
        newCondition.setCurvedLoss(base.getCurvedLoss());
        newCondition.setReturnLoss(base.getReturnLoss());
        newCondition.setSplitter2(base.getSplitter2());
        newCondition.setSplitter4(base.getSplitter4());
        newCondition.setSplitter8(base.getSplitter8());
        newCondition.setSplitter16(base.getSplitter16());
        newCondition.setSplitter32(base.getSplitter32());
        newCondition.setSplitter64(base.getSplitter64());

        return newCondition;
    }

    public boolean isEnableSpliceLoss() {
        return enableSpliceLoss;
    }

    public void setEnableSpliceLoss(boolean enabled) {
        this.enableSpliceLoss = enabled;
    }

    public boolean isEnableTotalLoss() {
        return enableTotalLoss;
    }

    public void setEnableTotalLoss(boolean enabled) {
        this.enableTotalLoss = enabled;
    }

    public boolean isEnableConnectorLoss() {
        return enableConnectorLoss;
    }

    public void setEnableConnectorLoss(boolean enabled) {
        this.enableConnectorLoss = enabled;
    }

    public boolean isEnableAverageLoss() {
        return enableAverageLoss;
    }

    public void setEnableAverageLoss(boolean enabled) {
        this.enableAverageLoss = enabled;
    }

    public boolean isEnableReturnLoss() {
        return enableReturnLoss;
    }

    public void setEnableReturnLoss(boolean enableReturnLoss) {
        this.enableReturnLoss = enableReturnLoss;
    }

    public boolean isEnableCurvedLoss() {
        return enableCurvedLoss;
    }

    public void setEnableCurvedLoss(boolean enableCurvedLoss) {
        this.enableCurvedLoss = enableCurvedLoss;
    }

    /**
     * True when at least one switch is on, the curved-loss switch included; executeCondition
     * returns null when this is false.
     */
    public boolean isEnable() {
        return this.enableSpliceLoss ||
                this.enableTotalLoss ||
                this.enableConnectorLoss ||
                this.enableAverageLoss ||
                this.enableReturnLoss ||
                this.enableCurvedLoss;
    }

    /**
     * Each event adds exactly one to passCount or failCount, so after executeCondition their sum
     * equals the event count and resultFlag has one entry per event.
     */
    public class ResultView {
        private int passCount;
        private int failCount;
        private DecisionFlag[] resultFlag;

        public ResultView() {
            this.setPassCount(0);
            this.setFailCount(0);
            this.setResultFlag(null);
        }

        public int getPassCount() {
            return passCount;
        }

        public void setPassCount(int passCount) {
            this.passCount = passCount;
        }

        public int getFailCount() {
            return failCount;
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        public DecisionFlag[] getResultFlag() {
            return resultFlag;
        }

        public void setResultFlag(DecisionFlag[] resultFlag) {
            this.resultFlag = resultFlag;
        }
    }

    /**
     * 아이템 판정하기
     */
    public ResultView executeCondition(final DataSor data) {
        // With no events the caller gets null rather than an empty ResultView.
        if (data.event.E_Num <= 0) {
            log.debug("event count is 0");
            return null;
        }

        if (!isEnable()) {
            return null;
        }

        ResultView result = new ResultView();
        // Sized from E_Num, so every per-event array read below must hold at least E_Num entries.
        result.resultFlag = new DecisionFlag[data.event.E_Num];

        for (int i = 0; i < data.event.E_Num; i++) {
            // Reset for each event, so each ends at 0 or 1 before being added to the totals at the
            // bottom of the loop.
            int pass = 0;
            int fail = 0;

            float spliceLoss = data.event.E_SpliceLoss[i];
            float averageLoss = data.event.E_AverageLoss[i];
            float returnLoss = data.event.E_ReturnLoss[i];
            float linkLoss = data.event.E_LinkLoss[i];

            int eventType = getEventType(data.event.E_Type[i], spliceLoss);

            // Each check compares the magnitude of the reading with its threshold, and the
            // comparison is strict, so a value equal to the threshold passes; for example a return
            // loss of -45 against the default 40 fails because 45 > 40, while exactly 40 passes. A
            // disabled check is always false.
            boolean splice = Math.abs(spliceLoss) > getSpliceLoss() && this.enableSpliceLoss;
            boolean average = Math.abs(averageLoss) > getAverageLoss() && this.enableAverageLoss;
            boolean ret = Math.abs(returnLoss) > getReturnLoss() && this.enableReturnLoss;
            boolean link = Math.abs(linkLoss) > getTotalLoss() && this.enableTotalLoss;
            // The connector check applies only when getEventType yields 1, that is, raw type 0
            // with a splice loss of at most 2.0; with defaults, a type 0 event with splice loss
            // 1.5 fails here since 1.5 > 1.
            boolean connector = eventType == 1 && Math.abs(spliceLoss) > getConnectorLoss() && this.enableConnectorLoss;

            if (!(splice || average || ret || link || connector)) {
                pass++;
                result.resultFlag[i] = DecisionFlag.Pass;
            } else {
                fail++;
                // All requires all five checks to fail; otherwise the first failing check in the
                // order splice, average, return, link, connector names the flag. With splice and
                // connector both enabled at defaults, a type 0 event at 1.5 fails both and is
                // flagged EventLossFail because splice is tested first.
                if (splice && average && ret && link && connector) {
                    result.resultFlag[i] = DecisionFlag.All;
                } else if (splice) {
                    result.resultFlag[i] = DecisionFlag.EventLossFail;
                } else if (average) {
                    result.resultFlag[i] = DecisionFlag.AverageLossFail;
                } else if (ret) {
                    result.resultFlag[i] = DecisionFlag.ReturnLossFail;
                } else if (link) {
                    result.resultFlag[i] = DecisionFlag.LinkLossFail;
                } else if (connector) {
                    result.resultFlag[i] = DecisionFlag.ConnectorLossFail;
                } else {
                    result.resultFlag[i] = DecisionFlag.EventLossFail;
                }
            }

            result.setPassCount(result.getPassCount() + pass);
            result.setFailCount(result.getFailCount() + fail);
        }

        return result;
    }

    /**
     * A splice loss above 2.0 gives 2 whatever the type; otherwise both 3.0 tests always hold, so
     * raw type 0 gives 1 and any other type gives 0. Examples: (0, 2.5) gives 2, (0, 0.4) gives 1,
     * (1, 0.4) gives 0; a NaN splice loss fails both comparisons and gives 0.
     */
    public static int getEventType(int eventType, float spliceLoss) {
        if ((2.0f - spliceLoss) < 0) {
            return 2;
        } else if (eventType == 1 && (3.0f - spliceLoss) > 0) {
            return 0;
        } else if (eventType == 0 && (3.0f - spliceLoss) > 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
