/*
 * Holds one module's measurement settings and saves them as attributes of one XML element through
 * NXmlHandler, whose load and save go through onGetAttribute and onSetAttribute. The settings are
 * range, pulse width, wavelength, test mode and time, refractive index, loss thresholds, begin and
 * end fibre limits, sample rate, realtime scan mode and auto-save file naming. Callers set
 * moduleId and a LoadListener, then call the three-argument load. That load builds the wavelength
 * list, fires the listener and parses the file, and it applies reset's defaults when the file load
 * returns nonzero. Each small enum maps its stored int code back through a valueOf(int) that
 * returns a default for unknown codes, and static helpers format lengths and losses through a
 * caller-supplied NBaseUnitUtils.
 */
package com.norlevan.android.utils.ot;

import com.norlevan.android.utils.NBaseUnitUtils;
import com.norlevan.android.utils.NKeyValuePair;
import com.norlevan.android.utils.NLogback;

import nl.calbetor.NBaseInfo;
import nl.calbetor.NXmlHandler;
import nl.beldelix.StringUtil;

import org.dom4j.Element;

/**
 * 模块参数保存到xml
 */
public class NBaseOTParameter implements NXmlHandler.NXmlParserHandler {

    protected NLogback log = new NLogback(NBaseOTParameter.class);
    /**
     * Saved as its int code; it also selects the unit used by convertUnitText(double) and
     * getLengthConvertUnit.
     */
    protected LengthUnitDefine  lengthUnit;
    protected float             range;
    protected int               pulseWidth;
    protected int               waveLength;
    /**
     * Kept and saved as a raw int; TestModeDefine.valueOf turns a code into the enum, and unknown
     * codes become Auto.
     */
    protected int               testMode;
    protected int               testTime;
    /**
     * Defaults to 1.4685 in both onGetAttribute and reset.
     */
    protected double            ior;
    /**
     * Like invalidFiberLength and moduleId, this value is copied by clone and printed by toString
     * but is never written to or read from the XML node, so it lasts only as long as this object.
     */
    protected float             lengthCalibrationValue;
    // 事件点检测阈值
    protected float             eventLossThreshold;
    // 后向反射点检测阈值
    protected float             reflexLossThreshold;
    // 光纤末端检测阈值
    protected float             endLossThreshold;
    // 弯曲损耗阈值
    protected float             bendingLossThreshold;
    // 起始盲区/末尾死区类型
    protected FiberMeasurementTypeSettings beginFibreType;
    /**
     * Both fibre types are saved as value() codes, where None is 0, Distance is 1 and Event is 2.
     */
    protected FiberMeasurementTypeSettings endFibreType;
    // 起始盲区/末尾死区长度
    protected float             beginFibre;
    /**
     * Begin and end lengths keep Java's 0 default until onGetAttribute or reset sets them, both of
     * which also use 0.
     */
    protected float             endFibre;
    // 无效光纤长度
    protected float             invalidFiberLength;
    /**
     * Saved as 0 or 1; any other stored code reads back as standard.
     */
    protected SampleRate        sampleRate;
    /**
     * Must be non-empty before the three-argument load, which otherwise returns 1 at once; it also
     * keys the NWaveLengthUtils built there.
     */
    protected String            moduleId;
    // 实时测量设置
    protected RealtimeMeasurementSettings realtimeMeasurementSettings;
    // 是否自动保存
    protected boolean           autoSave;

    // 自动保存文件名规则
    protected FileNameGenerationRule fileNameGenerationRule;
    // 文件名前缀
    protected String fileNameHead;

    /**
     * Built in the three-argument load from moduleId and read by onGetAttribute, so it has to
     * exist before any XML is parsed; its first entry supplies the default wavelength.
     */
    protected NWaveLengthUtils  waveLengthUtils;
    /**
     * Stored by the three-argument load and handed on by clone; no other code in this class reads
     * these arrays.
     */
    protected String[]          lengthUnitArray;
    protected String[]          testModeText;

    // 长度换算，单位转换
    protected NBaseUnitUtils              unitUtils       = new NBaseUnitUtils();
    /**
     * Root element name given to NXmlHandler in the constructor.
     */
    final String                def_root     = "NBaseOTParameter";
    protected NXmlHandler                 xmlHandler;
    /**
     * Called by the three-argument load with no null check, so it must be set through
     * setLoadListener first; its return value is ignored.
     */
    protected LoadListener      loadListener; // 加载功能波长,长度单位回调

    /**
     * Lists of allowed choices: reset applies the value under each list's first key and leaves the
     * field untouched when a list or its first key is null.
     */
    protected NKeyValuePair     keyValuePairLengthUnit;
    protected NKeyValuePair     keyValuePairRange;
    protected NKeyValuePair     keyValuePairPulseWidth;
    protected NKeyValuePair     keyValuePairWaveLength;
    protected NKeyValuePair     keyValuePairTestTime;
    protected NKeyValuePair     keyValuePairTestMode;

    /**
     * Persistence uses value(), not ordinal(), so reordering these constants alone would not
     * change the codes in saved files.
     */
    public enum LengthUnitDefine {
        Km(0),
        Kft(1),
        Mi(2);

        LengthUnitDefine(int nVal){
            this.value = nVal;
        }
        private int value;
        public int value(){
            return value;
        }
        /**
         * Overloads Enum.valueOf(String) by parameter type; any code outside 0 to 2, such as 7,
         * falls back to Km instead of throwing.
         */
        public static LengthUnitDefine valueOf(int nVal){
            switch (nVal) {
                case 0:
                    return Km;
                case 1:
                    return Kft;
                case 2:
                    return Mi;
                default:
                    return Km;
            }
        }
    }

    public enum TestModeDefine {
        Auto(0),
        Realtime(1),
        Average(2);

        TestModeDefine(int nVal){
            this.value = nVal;
        }
        private int value;
        public int value(){
            return value;
        }
        /**
         * Unknown codes, for example -1, map to Auto, the same result as testMode's default of 0
         * in onGetAttribute.
         */
        public static TestModeDefine valueOf(int nVal){
            switch (nVal) {
                case 0:
                    return Auto;
                case 1:
                    return Realtime;
                case 2:
                    return Average;
                default:
                    return Auto;
            }
        }
    }

    /**
     * 采样频率
     */
    public  enum SampleRate{
        /**
         * 标准
         */
        standard(0),
        /**
         * 高分辨率
         */
        highResolution(1);

        SampleRate(int nVal){
            this.value = nVal;
        }
        private int value;
        public int value(){
            return value;
        }
        /**
         * Only 1 selects highResolution; every other code, including the 0 default used for a
         * missing attribute, gives standard.
         */
        public static SampleRate valueOf(int nVal){
            switch (nVal) {
                case 0: return standard;
                case 1: return highResolution;
                default: return standard;
            }
        }
    }

    /**
     * 起始盲区/末尾死区测量类型
     */
    public  enum FiberMeasurementTypeSettings{
        /**
         * 距离
         */
        Distance(1),
        /**
         * 事件
         */
        Event(2),
        /**
         * 无
         */
        None(0);

        /**
         * The declared order differs from the codes, so ordinal() and value() disagree: None has
         * ordinal 2 but value 0. Only value() is saved.
         */
        FiberMeasurementTypeSettings(int nVal){
            this.value = nVal;
        }
        private int value;
        public int value(){
            return value;
        }
        /**
         * Codes 1 and 2 are matched explicitly; 0 and anything else, for example 5, yield None.
         */
        public static FiberMeasurementTypeSettings valueOf(int nVal){
            switch (nVal) {
                case 1: return Distance;
                case 2: return Event;
                default: return None;
            }
        }
    }

    /**
     * 实时测量参数设置
     */
    public  enum RealtimeMeasurementSettings{
        /**
         * 快速扫描
         */
        fastScan(0),
        /**
         * 高信噪比扫描
         */
        highSignalNoiseRatioScan(1);

        RealtimeMeasurementSettings(int nVal){
            this.value = nVal;
        }
        private int value;
        public int value(){
            return value;
        }
        /**
         * Unknown codes fall back to fastScan, the same value the constructor and reset use.
         */
        public static RealtimeMeasurementSettings valueOf(int nVal){
            switch (nVal) {
                case 0: return fastScan;
                case 1: return highSignalNoiseRatioScan;
                default: return fastScan;
            }
        }
    }

    /**
     * Codes 0 to 4 choose which parts follow fileNameHead in an auto-saved name, as the constant
     * comments describe; no name is assembled in this class.
     */
    public enum FileNameGenerationRule{
        /**
         * 文件名_波长
         */
        FileNameHeadAndWaveLength(0),
        /**
         * 文件名_波长_脉宽
         */
        FileNameHeadAndWaveLengthAndPulseWidth(1),
        /**
         * 文件名_时间
         */
        FileNameHeadAndTime(2),
        /**
         * 文件名_波长_时间
         */
        FileNameHeadAndWaveLengthAndTime(3),
        /**
         * 文件名_波长_脉宽_时间
         */
        FileNameHeadAndWaveLengthAndPulseWidthAndTime(4);

        FileNameGenerationRule(int nVal){
            this.value = nVal;
        }
        private int value;
        public int value(){
            return value;
        }
        /**
         * Out-of-range codes such as 9 map to FileNameHeadAndWaveLength, code 0, which is also the
         * constructor's choice.
         */
        public static FileNameGenerationRule valueOf(int nVal){
            switch (nVal) {
                case 0: return FileNameHeadAndWaveLength;
                case 1: return FileNameHeadAndWaveLengthAndPulseWidth;
                case 2: return FileNameHeadAndTime;
                case 3: return FileNameHeadAndWaveLengthAndTime;
                case 4: return FileNameHeadAndWaveLengthAndPulseWidthAndTime;
                default: return FileNameHeadAndWaveLength;
            }
        }
    }

    /**
     * Sets precision 1 on the own unitUtils and creates the handler with this object as callback;
     * no file is parsed until load is called. The other numeric fields keep Java's zero defaults
     * until load or reset, and waveLengthUtils stays null.
     */
    public NBaseOTParameter(){
        unitUtils.setFixed(1);
        xmlHandler  = new NXmlHandler(def_root, this);

        lengthUnit              = LengthUnitDefine.Km;
        sampleRate              = SampleRate.standard;
        beginFibreType          = FiberMeasurementTypeSettings.None;
        endFibreType            = FiberMeasurementTypeSettings.None;

        fileNameHead            = "nk";
        fileNameGenerationRule  = FileNameGenerationRule.FileNameHeadAndWaveLength;
        realtimeMeasurementSettings = RealtimeMeasurementSettings.fastScan;
    }

    /**
     * Writes every persisted field as an attribute of node. Enum fields go out through value(), so
     * each one must be non-null when saving.
     */
    @Override
    public void onSetAttribute (Element node) throws Exception{
        NBaseInfo.setInt       (node, "lengthUnit",        lengthUnit.value());
        NBaseInfo.setFloat     (node, "range",             range);
        NBaseInfo.setInt       (node, "pulseWidth",        pulseWidth);
        NBaseInfo.setInt       (node, "waveLength",        waveLength);
        NBaseInfo.setInt       (node, "testMode",          testMode);
        NBaseInfo.setInt       (node, "testTime",          testTime);
        NBaseInfo.setDouble    (node, "ior",               ior);
        NBaseInfo.setFloat     (node, "eventLossThreshold", eventLossThreshold);
        NBaseInfo.setFloat     (node, "reflexLossThreshold", reflexLossThreshold);
        NBaseInfo.setFloat     (node, "endLossThreshold", endLossThreshold);
        NBaseInfo.setFloat     (node, "bendingLossThreshold", bendingLossThreshold);
        NBaseInfo.setFloat     (node, "beginFibre", beginFibre);
        NBaseInfo.setInt       (node, "beginFibreType", beginFibreType.value());
        NBaseInfo.setFloat     (node, "endFibre", endFibre);
        NBaseInfo.setInt       (node, "endFibreType", endFibreType.value());
        NBaseInfo.setInt       (node, "sampleRate", sampleRate.value());
        NBaseInfo.setInt       (node, "realtimeMeasurementSettings", realtimeMeasurementSettings.value());
        NBaseInfo.setBoolean   (node, "autoSave", autoSave);
        NBaseInfo.setString    (node, "fileNameHead", fileNameHead);
        NBaseInfo.setInt       (node, "fileNameGenerationRule", fileNameGenerationRule.value());
    }

    /**
     * Reverses onSetAttribute by reading each attribute back with a default for a missing one, and
     * passes codes through the enum valueOf(int) mappers so that bad codes become defaults.
     * waveLengthUtils must already be set, which the three-argument load ensures.
     */
    @Override
    public void onGetAttribute (Element node) throws Exception{
        // Starts at 1310 unless the module's list exists, in which case the int under its first
        // key wins. For example, a list whose first entry holds 1550 makes a missing waveLength
        // attribute read as 1550.
        int defaultWaveLength = 1310;
        if(waveLengthUtils.get() != null){
            defaultWaveLength = waveLengthUtils.get().getInt(waveLengthUtils.get().getKeyByIndex(0));
        }

        lengthUnit              = LengthUnitDefine.valueOf(NBaseInfo.getInt(node, "lengthUnit", 0));
        range                   = NBaseInfo.getFloat     (node, "range", 500);
        pulseWidth              = NBaseInfo.getInt       (node, "pulseWidth", 3);
        waveLength              = NBaseInfo.getInt       (node, "waveLength", defaultWaveLength);
        testMode                = NBaseInfo.getInt       (node, "testMode", 0);
        testTime                = NBaseInfo.getInt       (node, "testTime", 5);
        ior                     = NBaseInfo.getDouble    (node, "ior", 1.4685f);
        eventLossThreshold      = NBaseInfo.getFloat     (node, "eventLossThreshold", 10.0f);
        reflexLossThreshold     = NBaseInfo.getFloat     (node, "reflexLossThreshold", 10.0f);
        endLossThreshold        = NBaseInfo.getFloat     (node, "endLossThreshold", 10.0f);
        bendingLossThreshold    = NBaseInfo.getFloat     (node, "bendingLossThreshold", 10.0f);
        beginFibre              = NBaseInfo.getFloat     (node, "beginFibre", 0.0f);
        beginFibreType          = FiberMeasurementTypeSettings.valueOf(NBaseInfo.getInt(node, "beginFibreType", 0));
        endFibre                = NBaseInfo.getFloat     (node, "endFibre", 0.0f);
        endFibreType            = FiberMeasurementTypeSettings.valueOf(NBaseInfo.getInt(node, "endFibreType", 0));
        sampleRate              = SampleRate.valueOf(NBaseInfo.getInt(node, "sampleRate", 0));
        realtimeMeasurementSettings = RealtimeMeasurementSettings.valueOf(NBaseInfo.getInt(node, "realtimeMeasurementSettings", 0));
        autoSave                = NBaseInfo.getBoolean   (node, "autoSave", false);
        fileNameHead            = NBaseInfo.getString    (node, "fileNameHead", "nk");
        fileNameGenerationRule  = FileNameGenerationRule.valueOf(
                                  NBaseInfo.getInt       (node, "fileNameGenerationRule", 0));
    }

    /**
     * Restores defaults without touching any file. Fields backed by a list take that list's first
     * entry, and the rest get constants. fileNameHead, fileNameGenerationRule,
     * lengthCalibrationValue, invalidFiberLength and moduleId are left as they are.
     */
    public void reset() {
        // 设置默认参数
        String key;

        if(keyValuePairLengthUnit   != null) {
            key = keyValuePairLengthUnit.getKeyByIndex(0);
            if (key != null) {
                // The int under the first key goes through LengthUnitDefine.valueOf, so an unknown
                // code lands on Km.
                setLengthUnit(LengthUnitDefine.valueOf(keyValuePairLengthUnit.getInt(key)));
            }
        }

        if(keyValuePairRange        != null) {
            key = keyValuePairRange.getKeyByIndex(0);
            if (key != null) {
                setRange(keyValuePairRange.getFloat(key));
            }
        }

        if(keyValuePairPulseWidth   != null) {
            key = keyValuePairPulseWidth.getKeyByIndex(0);
            if (key != null) {
                setPulseWidth(keyValuePairPulseWidth.getInt(key));
            }
        }

        if(keyValuePairWaveLength   != null) {
            key = keyValuePairWaveLength.getKeyByIndex(0);
            if (key != null) {
                setWaveLength(keyValuePairWaveLength.getInt(key));
            }
        }

        if(keyValuePairTestMode     != null) {
            key = keyValuePairTestMode.getKeyByIndex(0);
            if (key != null) {
                setTestMode(keyValuePairTestMode.getInt(key));
            }
        }

        if(keyValuePairTestTime     != null) {
            key = keyValuePairTestTime.getKeyByIndex(0);
            if (key != null) {
                setTestTime(keyValuePairTestTime.getInt(key));
            }
        }

        // These constants match the fallbacks onGetAttribute uses for missing attributes.
        setIor(1.4685f);
        setEventLossThreshold(10.0f);
        setReflexLossThreshold(10.0f);
        setEndLossThreshold(10.0f);
        setBendingLossThreshold(10.0f);
        setBeginFibre(0.0f);
        setBeginFibreType(FiberMeasurementTypeSettings.None);
        setEndFibre(0.0f);
        setEndFibreType(FiberMeasurementTypeSettings.None);
        setSampleRate(SampleRate.standard);
        setRealtimeMeasurementSettings(RealtimeMeasurementSettings.fastScan);
        setAutoSave(false);
    }

    /**
     * The steps run in a fixed order: check moduleId, store the arrays, force Km, build
     * waveLengthUtils, fire loadListener, then parse, because onGetAttribute reads
     * waveLengthUtils. Returns 1 for an empty moduleId, and 0 when the file load returned nonzero
     * and reset was applied. It returns 99 otherwise, including for an empty fileName or a file
     * load that returned 0.
     */
    public int load(String fileName, String[] lengthUnitArray, String[] testModeText) {
        if(StringUtil.isNullOrEmpty(moduleId)){
            return 1;
        }

        this.lengthUnitArray    = lengthUnitArray;
        this.testModeText       = testModeText;

        // 默认单位
        this.lengthUnit         = LengthUnitDefine.Km;

        // 获取波长列表
        this.waveLengthUtils    = new NWaveLengthUtils(moduleId);
        // 加载支持的波长,长度单位
        loadListener.onLoad();

        // A null or empty name skips parsing and leaves the fields as they were, apart from
        // lengthUnit; clone relies on this by passing null.
        if(!StringUtil.isNullOrEmpty(fileName)) {
            if(load(fileName) != 0){
                // reset then lays list defaults and constants over the fields.
                reset();
                return 0;
            }
        }
        return 99;
    }

    /**
     * 加载模块设置
     */
    public int load(String fileName){
        // Delegates to NXmlHandler. Run the three-argument load first so that waveLengthUtils
        // exists for onGetAttribute.
        return xmlHandler.load(fileName);
    }

    /**
     * 保存模块设置
     */
    public int save(String fileName){
        // Saving needs no earlier load, but every enum field must be non-null for onSetAttribute.
        return xmlHandler.save(fileName);
    }

    /**
     * @param value // 以公里为单位的长度值
     * @param unit // 单位
     */
    public static double convertUnit(NBaseUnitUtils unitUtils, double value, int unit){
        // Static so that callers can use any NBaseUnitUtils; unit is an int code such as
        // LengthUnitDefine.value().
        return unitUtils.convertUnit(value, unit);
    }


    /**
     *  获取当前模块设置的单位转换值
     */
    public double getLengthConvertUnit(){
        // Passes the current unit's int code (Km 0, Kft 1, Mi 2) to unitUtils.xUnitToValue.
        return unitUtils.xUnitToValue(lengthUnit.value());
    }

    /**
     * @param value // 以公里为单位的长度值
     * @param unit // 单位
     * @param fix // 几位小数点
     * @param bUnit // 是否显示单位
     */
    public static String convertUnitText(NBaseUnitUtils unitUtils, double value, int unit, int fix, boolean bUnit){
        // Changes the passed unitUtils: its precision stays at max(1, fix) after return, so fix 0
        // becomes 1 decimal and later calls on the same object inherit it.
        unitUtils.setFixed(Math.max(1, fix));
        if(bUnit){
            // With bUnit, the label from getRangUnit is appended directly with no separator.
            return unitUtils.convertUnitText(value, unit) + unitUtils.getRangUnit(unit);
        }
        return unitUtils.convertUnitText(value, unit);
    }

    /**
     * @param value // 以公里为单位的长度值
     */
    public String convertUnitText(double value){
        // Uses this object's unitUtils and current lengthUnit with 2 decimals and the unit label.
        // That unitUtils is left at precision 2 rather than the constructor's 1.
        return convertUnitText(unitUtils, value, lengthUnit.value, 2, true);
    }

    /**
     * 计算衰减长度值
     * @param value // 以公里为单位
     */
    public static double calculateLoss(NBaseUnitUtils unitUtils, double value, int unit){
        // Divides a per-km value by the km-to-unit factor, so 0.35 with a factor of 0.5 gives 0.7.
        // A factor of 0 gives an infinite or NaN result, since this is double division.
        return  value / unitUtils.getKmToUnitValue(unit);
    }

    /**
     * 计算衰减长度文本
     * @param value // 以公里为单位
     */
    public static String calculateLossText(NBaseUnitUtils unitUtils, double value, int unit, int fix, boolean bUnit){
        // Has the same lasting precision change on unitUtils as convertUnitText.
        unitUtils.setFixed(Math.max(1, fix));
        if(! bUnit){
            return unitUtils.formatValue(calculateLoss(unitUtils, value, unit));
        }
        else{
            // The suffix is dB/ plus the range unit label, appended to the formatted loss with no
            // space.
            String strLoss = String.format("%s/%s", "dB", unitUtils.getRangUnit(unit));
            return String.format("%s%s", unitUtils.formatValue(calculateLoss(unitUtils, value, unit)), strLoss);
        }
    }

    /**
     * 获取衰减文本
     */
    public static String getLoss(NBaseUnitUtils unitUtils, double value, int fix, boolean bUnit){
        // Formats a plain loss that is not divided by length; for example, fix 3 with bUnit true
        // gives the value at 3 decimals followed by dB.
        unitUtils.setFixed(Math.max(1, fix));
        if(!bUnit){
            return unitUtils.formatValue(value);
        }
        else{
            String strLoss = "dB";
            return String.format("%s%s", unitUtils.formatValue(value), strLoss);
        }
    }


    public LengthUnitDefine getLengthUnit() {
        return lengthUnit;
    }

    /**
     * Has no null check; a null here makes onSetAttribute, convertUnitText(double),
     * getLengthConvertUnit and toString throw.
     */
    public void setLengthUnit(LengthUnitDefine lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    public float getRange() {
        return range;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public int getPulseWidth() {
        return pulseWidth;
    }

    public void setPulseWidth(int pulseWidth) {
        this.pulseWidth = pulseWidth;
    }

    public int getTestTime() {
        return testTime;
    }

    public void setTestTime(int testTime) {
        this.testTime = testTime;
    }

    public int getWaveLength() {
        return waveLength;
    }

    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
    }

    public int getTestMode() {
        return testMode;
    }

    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }

    public double getIor() {
        return ior;
    }

    public void setIor(double ior) {
        this.ior = ior;
    }

    public float getEventLossThreshold() {
        return eventLossThreshold;
    }

    public void setEventLossThreshold(float eventLossThreshold) {
        this.eventLossThreshold = eventLossThreshold;
    }

    public float getReflexLossThreshold() {
        return reflexLossThreshold;
    }

    public void setReflexLossThreshold(float reflexLossThreshold) {
        this.reflexLossThreshold = reflexLossThreshold;
    }

    public float getEndLossThreshold() {
        return endLossThreshold;
    }

    public void setEndLossThreshold(float endLossThreshold) {
        this.endLossThreshold = endLossThreshold;
    }

    public float getBeginFibre() {
        return beginFibre;
    }

    public void setBeginFibre(float beginFibre) {
        this.beginFibre = beginFibre;
    }

    public float getEndFibre() {
        return endFibre;
    }

    public void setEndFibre(float endFibre) {
        this.endFibre = endFibre;
    }

    public float getLengthCalibrationValue() {
        return lengthCalibrationValue;
    }

    public void setLengthCalibrationValue(float lengthCalibrationValue) {
        this.lengthCalibrationValue = lengthCalibrationValue;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * Read by the three-argument load; changing it afterwards does not rebuild waveLengthUtils.
     */
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public float getBendingLossThreshold() {
        return bendingLossThreshold;
    }

    public void setBendingLossThreshold(float bendingLossThreshold) {
        this.bendingLossThreshold = bendingLossThreshold;
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(SampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }

    public RealtimeMeasurementSettings getRealtimeMeasurementSettings() {
        return realtimeMeasurementSettings;
    }

    public void setRealtimeMeasurementSettings(RealtimeMeasurementSettings realtimeMeasurementSettings) {
        this.realtimeMeasurementSettings = realtimeMeasurementSettings;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public FiberMeasurementTypeSettings getBeginFibreType() {
        return beginFibreType;
    }

    public void setBeginFibreType(FiberMeasurementTypeSettings beginFibreType) {
        this.beginFibreType = beginFibreType;
    }

    public FiberMeasurementTypeSettings getEndFibreType() {
        return endFibreType;
    }

    public void setEndFibreType(FiberMeasurementTypeSettings endFibreType) {
        this.endFibreType = endFibreType;
    }

    public float getInvalidFiberLength() {
        return invalidFiberLength;
    }

    public void setInvalidFiberLength(float invalidFiberLength) {
        this.invalidFiberLength = invalidFiberLength;
    }

    public NKeyValuePair getKeyValuePairLengthUnit() {
        return keyValuePairLengthUnit;
    }

    public NKeyValuePair getKeyValuePairRange() {
        return keyValuePairRange;
    }

    public NKeyValuePair getKeyValuePairPulseWidth() {
        return keyValuePairPulseWidth;
    }

    public NKeyValuePair getKeyValuePairWaveLength() {
        return keyValuePairWaveLength;
    }

    public NKeyValuePair getKeyValuePairTestTime() {
        return keyValuePairTestTime;
    }

    public NKeyValuePair getKeyValuePairTestMode() {
        return keyValuePairTestMode;
    }

    public String getFileNameHead() {
        return fileNameHead;
    }

    public void setFileNameHead(String fileNameHead) {
        this.fileNameHead = fileNameHead;
    }

    public FileNameGenerationRule getFileNameGenerationRule() {
        return fileNameGenerationRule;
    }

    public void setFileNameGenerationRule(FileNameGenerationRule fileNameGenerationRule) {
        this.fileNameGenerationRule = fileNameGenerationRule;
    }

    /**
     * Must come before the three-argument load, which calls onLoad without a null check; clone
     * hands the same listener instance to the copy.
     */
    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Fired after waveLengthUtils is built and before the file is parsed; load does not examine
     * the int it returns.
     */
    public interface LoadListener{
        public int onLoad();
    }

    /**
     * Builds a debug dump through the getters; getLengthUnit() is dereferenced, so lengthUnit must
     * be non-null.
     */
    @Override
    public String toString() {
        return "length unit:" + getLengthUnit().toString() +
                "range:" + getRange() +
                "," + "pulseWidth:" + getPulseWidth()+
                "," + "waveLength:" + getWaveLength()+
                "," + "testMode:" + getTestMode()+
                "," + "testTime:" + getTestTime()+
                "," + "ior:" + getIor() +
                "," + "event loss threshold:" + getEventLossThreshold() +
                "," + "reflex loss threshold:" + getReflexLossThreshold() +
                "," + "bending loss threshold:" + getBendingLossThreshold() +
                "," + "begin fibre:" + getBeginFibre() +
                "," + "begin fibre type:" + getBeginFibreType() +
                "," + "end fibre:" + getEndFibre() +
                "," + "end fibre type:" + getEndFibreType() +
                "," + "length calibration value:" + getLengthCalibrationValue() +
                "," + "invalid fiber length:" + getInvalidFiberLength() +
                "," + "sample rate:" + getSampleRate() +
                "," + "realtime measurement settings:" + getRealtimeMeasurementSettings()+
                "," + "moduleId:" + getModuleId() +
                "," + "auto save:" + isAutoSave() +
                "," + "file name head:" + getFileNameHead() +
                "," + "file name generation rule:" + getFileNameGenerationRule();
    }

    /**
     * Makes a fresh instance and runs the three-argument load with a null file name, so the
     * wavelength list is built and the listener fires without parsing. It then copies each field
     * by setter. The listener and both text arrays are shared with this object, not duplicated,
     * and an empty moduleId makes load return 1 early, leaving waveLengthUtils null in the copy.
     */
    @Override
    public NBaseOTParameter clone(){
        NBaseOTParameter otParameter = new NBaseOTParameter();
        otParameter.setLoadListener(this.loadListener);
        otParameter.setModuleId(this.moduleId);
        otParameter.load(null, this.lengthUnitArray, this.testModeText);
        // Copying has to follow load, because load forces lengthUnit to Km.
        otParameter.setLengthUnit(this.getLengthUnit());
        otParameter.setRange(this.getRange());
        otParameter.setPulseWidth(this.getPulseWidth());
        otParameter.setWaveLength(this.getWaveLength());
        otParameter.setTestMode(this.getTestMode());
        otParameter.setTestTime(this.getTestTime());
        otParameter.setIor(this.getIor());
        otParameter.setEventLossThreshold(this.getEventLossThreshold());
        otParameter.setReflexLossThreshold(this.getReflexLossThreshold());
        otParameter.setEndLossThreshold(this.getEndLossThreshold());
        otParameter.setBendingLossThreshold(this.getBendingLossThreshold());
        otParameter.setBeginFibre(this.getBeginFibre());
        otParameter.setBeginFibreType(this.getBeginFibreType());
        otParameter.setEndFibre(this.getEndFibre());
        otParameter.setEndFibreType(this.getEndFibreType());
        otParameter.setLengthCalibrationValue(this.getLengthCalibrationValue());
        otParameter.setInvalidFiberLength(this.getInvalidFiberLength());
        otParameter.setModuleId(this.getModuleId());
        otParameter.setSampleRate(this.getSampleRate());
        otParameter.setRealtimeMeasurementSettings(this.getRealtimeMeasurementSettings());
        otParameter.setAutoSave(this.isAutoSave());
        otParameter.setFileNameHead(this.getFileNameHead());
        otParameter.setFileNameGenerationRule(this.getFileNameGenerationRule());
        return otParameter;
    }

    /**
     * 计算实际距离值
     */
    public static double calculateDistance(double range, int nElement){
        // Multiplies range by an element count, so range 0.25 with nElement 8 gives 2.0. nElement
        // is cast to float first, so counts above 16777216 can lose precision before the double
        // multiply.
        return range*(float)nElement;
    }
}
