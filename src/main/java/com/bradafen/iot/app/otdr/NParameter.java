/*
 * Builds the OTDR option tables on top of NBaseOTParameter from a device config: length unit,
 * range, pulse width, wavelength, test mode and test time. The constructor registers the object as
 * its own LoadListener, so onLoad is the hook that fills the tables. onLoad runs in a fixed order,
 * because the pulse-width table is looked up from the range that initRange picks. setRange
 * rebuilds the pulse widths for a new range. clone replays load and every setter, so the copy gets
 * freshly built tables holding the same selections.
 */
package com.bradafen.iot.app.otdr;

import com.norlevan.android.utils.NKeyValuePair;
import com.norlevan.android.utils.ot.NBaseOTParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.dorravio.protocol.android.v10.OtdrParameterConfig;
import nl.dorravio.protocol.android.v10.OtdrPluseWidth;
import nl.dorravio.protocol.android.v10.OtdrRange;

public class NParameter extends NBaseOTParameter implements NBaseOTParameter.LoadListener {
    protected OtdrParameterConfig otdrParameterConfig;

    public NParameter() {
        super();
        // Without this registration the base class would have no listener to call onLoad on.
        setLoadListener(this);
    }

    @Override
    public int onLoad() {
        initLengthUnit();
        // Must come before initPulseWidth, which reads this.range to look up the allowed pulse
        // widths.
        initRange();
        initPulseWidth();
        initWaveLength();
        initTestMode(testModeText);
        initTestTime();
        // Runs after the tables are built, so the defaults below land on filled tables.
        reset();
        return 0;
    }

    @Override
    public void reset() {
        super.reset();
        setTestMode(0);
        // Default test time 15 matches the 15s entry (0x0f) in the test-time table.
        setTestTime(15);
    }

    /**
     * 加载 OTDR 设备参数
     *
     * @param testModes
     * @param lengthUnits
     * @param moduleId
     * @param otdrParameterConfig
     */
    public void load(String[] testModes, String[] lengthUnits, String moduleId, OtdrParameterConfig otdrParameterConfig) {
        // Set before the base load call so that onLoad, which reads otdrParameterConfig, finds it
        // if the base class runs it during load.
        this.moduleId = moduleId;
        this.otdrParameterConfig = otdrParameterConfig;
        super.load(null, lengthUnits, testModes);
    }

    /**
     * 初始化 单位
     */
    private void initLengthUnit() {
        keyValuePairLengthUnit = new NKeyValuePair<>();
        // Each unit label maps to its array index, so the first label is 0.
        for (int i = 0; i < lengthUnitArray.length; i++) {
            keyValuePairLengthUnit.put(lengthUnitArray[i], i);
        }
    }

    /**
     * 初始化 量程
     */
    protected void initRange() {
        NKeyValuePair<Float> keyValuePairRange = new NKeyValuePair<>();

        List<OtdrRange> rlist = otdrParameterConfig.getRlist();
        int u = lengthUnit.value();
        // The unit check ignores case. When the config gives ranges in km, each value is scaled by
        // 1000 (5 becomes 5000) before it is labelled and stored, and so is the default range.
        boolean km = otdrParameterConfig.getRu().toLowerCase().equals("km");
        for (OtdrRange i : rlist) {
            float val = i.getV();
            if (km) {
                val = i.getV() * 1000f;
            }
            // The label text comes from convertUnitText in the current length unit; the stored
            // value stays the scaled number.
            keyValuePairRange.put(
                    convertUnitText(unitUtils, val, u, 1, true),
                    val);
        }
        this.keyValuePairRange = keyValuePairRange;
        // An empty range list leaves the existing range untouched.
        if (rlist.size() > 0) {
            this.range = rlist.get(0).getV();
            if (km) {
                this.range = rlist.get(0).getV() * 1000f;
            }
        }
    }

    /**
     * 初始化 脉宽
     */
    protected void initPulseWidth() {
        int u = this.lengthUnit.value();
        float range = this.range;
        // For km configs, this.range holds the value scaled in initRange, so it goes through
        // convertUnit with the current unit before the lookup; otherwise it is used as is.
        if (otdrParameterConfig.getRu().toLowerCase().equals("km")) {
            range = (float) NBaseOTParameter.convertUnit(unitUtils, this.range, u);
        }
        keyValuePairPulseWidth = new NKeyValuePair<>();
        List<OtdrPluseWidth> pluseWidthList = this.otdrParameterConfig.getPluseWidthList(range);
        // The table has already been replaced, so a null list leaves it empty rather than keeping
        // the old entries.
        if (pluseWidthList == null) {
            return;
        }
        String pwu = otdrParameterConfig.getPwu();
        for (OtdrPluseWidth i : pluseWidthList) {
            // Each label is the integer value followed by the config's pulse-width unit text, e.g.
            // 10 with a unit of "ns" gives "10ns".
            this.keyValuePairPulseWidth.put(
                    String.format("%d%s", i.getV(), pwu),
                    i.getV());
        }
    }

    /**
     * 初始化 波长
     */
    private void initWaveLength() {
        keyValuePairWaveLength = waveLengthUtils.get();
    }

    /**
     * 初始化 采样时间
     */
    private void initTestTime() {
        keyValuePairTestTime = new NKeyValuePair<>();
        // Each value is the label's seconds written in hex, e.g. 0x1e is 30 and 0xb4 is 180.
        keyValuePairTestTime.put("15s", 0x0f);
        keyValuePairTestTime.put("30s", 0x1e);
        keyValuePairTestTime.put("60s", 0x3c);
        keyValuePairTestTime.put("120s", 0x78);
        keyValuePairTestTime.put("180s", 0xb4);
    }

    private void initTestMode(String[] testModeText) {
        keyValuePairTestMode = new NKeyValuePair<>();
        // Exactly two labels are taken as custom names for Auto and Average and mapped to the
        // TestModeDefine values; any other count maps each label to its index.
        boolean isDefine = (testModeText.length == 2);
        if (isDefine) {
            //使用自定义, 定义通用的 Auto,Average
            keyValuePairTestMode.put(testModeText[0], TestModeDefine.Auto.value());
            keyValuePairTestMode.put(testModeText[1], TestModeDefine.Average.value());
        } else {
            for (int i = 0; i < testModeText.length; i++) {
                keyValuePairTestMode.put(testModeText[i], i);
            }
        }
    }

    @Override
    public void setRange(float range) {
        // Pulse widths depend on the range, so the table is rebuilt on every range change; the
        // current pulse-width selection is not adjusted here.
        this.range = range;
        initPulseWidth();
    }

    @Override
    public NParameter clone() {
        // Built through load rather than by copying fields, so the option tables are regenerated
        // from the same config object. setRange comes before setPulseWidth so the pulse width is
        // chosen from the table for the copied range.
        NParameter result = new NParameter();
        result.setLoadListener(result);
        result.setModuleId(this.moduleId);
        result.load(this.testModeText, this.lengthUnitArray, this.moduleId, this.otdrParameterConfig);
        result.setLengthUnit(this.getLengthUnit());
        result.setRange(this.getRange());
        result.setPulseWidth(this.getPulseWidth());
        result.setWaveLength(this.getWaveLength());
        result.setTestMode(this.getTestMode());
        result.setTestTime(this.getTestTime());
        result.setIor(this.getIor());

        result.setEventLossThreshold(this.getEventLossThreshold());
        result.setReflexLossThreshold(this.getReflexLossThreshold());
        result.setEndLossThreshold(this.getEndLossThreshold());
        result.setBendingLossThreshold(this.getBendingLossThreshold());

        result.setBeginFibre(this.getBeginFibre());
        result.setBeginFibreType(this.getBeginFibreType());
        result.setEndFibre(this.getEndFibre());
        result.setEndFibreType(this.getEndFibreType());

        result.setLengthCalibrationValue(this.getLengthCalibrationValue());
        result.setInvalidFiberLength(this.getInvalidFiberLength());

        result.setModuleId(this.getModuleId());

        result.setSampleRate(this.getSampleRate());
        result.setRealtimeMeasurementSettings(this.getRealtimeMeasurementSettings());

        result.setAutoSave(this.isAutoSave());
        result.setFileNameGenerationRule(this.getFileNameGenerationRule());
        result.setFileNameHead(this.getFileNameHead());
        return result;
    }

    /**
     * Exports nine settings, all as strings; ior goes through Double.toString, the rest through
     * Integer or Float.
     */
    public Map<String, String> toMap() {
        Map<String, String> result = new HashMap<>();
        result.put("pulseWidth", Integer.toString(getPulseWidth()));
        result.put("eventLossThreshold", Float.toString(getEventLossThreshold()));
        result.put("testMode", Integer.toString(getTestMode()));
        result.put("range", Float.toString(getRange()));
        result.put("testTime", Integer.toString(getTestTime()));
        result.put("waveLength", Integer.toString(getWaveLength()));
        result.put("reflexLossThreshold", Float.toString(getReflexLossThreshold()));
        result.put("endLossThreshold", Float.toString(getEndLossThreshold()));
        result.put("ior", Double.toString(getIor()));
        return result;
    }
}
