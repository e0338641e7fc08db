/*
 * Lists pass/fail outcomes for loss checks, each with a fixed integer code. None is -1 and All is
 * 20.
 */
package com.norlevan.android.utils.controls.chart;

public enum DecisionFlag {

    Pass(0), EventLossFail(1),ReturnLossFail(2),ConnectorLossFail(3),
    AverageLossFail(4),LinkLossFail(5), All(20),None(-1);

    private int value;
    private DecisionFlag(int value)
    {
        this.value=value;
    }

    public int value() {
        return value;
    }
}
