/*
 * Keeps one NDecisionCondition per wavelength that a module supports and moves the conditions to
 * and from XML attributes. The constructor gets the supported wavelengths from the module id
 * through NWaveLengthUtils and registers itself as the parser handler of an NXmlHandler. load and
 * save delegate to that handler. The callbacks onGetAttribute and onSetAttribute rebuild the list
 * from, or write it to, attributes whose names end in an underscore plus the wavelength. add, get
 * and loadDefault keep the list at one condition per supported wavelength, and when the module has
 * no wavelengths, waveLengthArray stays null and the XML callbacks do nothing beyond clearing the
 * list.
 */
package com.norlevan.android.utils.ot;

import com.norlevan.android.utils.NKeyValuePair;
import com.norlevan.android.utils.NLogback;

import java.util.ArrayList;
import java.util.List;

import nl.calbetor.NBaseInfo;
import nl.calbetor.NXmlHandler;

import org.dom4j.Element;

public class NDecisionConditionConfig implements NXmlHandler.NXmlParserHandler {

    /**
     * No fixed order is kept; add moves a replaced condition to the end.
     */
    private List<NDecisionCondition> list;
    /**
     * Filled by init in the order NKeyValuePair returns its keys; stays null when the module id
     * maps to no wavelength.
     */
    private int[] waveLengthArray;
    private NWaveLengthUtils waveLengthUtils;
    private NXmlHandler xmlHandler;
    private NLogback log;

    public NDecisionConditionConfig(String moduleId) {
        this.waveLengthUtils = new NWaveLengthUtils(moduleId);
        // Passing this as the handler makes the XML callbacks below act on this object's list.
        this.xmlHandler = new NXmlHandler(NDecisionConditionConfig.class.getSimpleName(), this);
        this.log = new NLogback(NDecisionConditionConfig.class);
        // Runs last because init reads wavelengths from waveLengthUtils, which must already be
        // set.
        init();
    }

    @Override
    public void onSetAttribute(Element rootElement) throws Exception {
        // Nothing is written when the module has no wavelengths.
        if ((waveLengthArray == null) || (waveLengthArray.length == 0)) {
            return;
        }

        //Get each condition by wave length
        for (int i = 0; i < waveLengthArray.length; i++) {
            int wl = waveLengthArray[i];
            // A supported wavelength with no condition in the list is skipped, so its attributes
            // are simply absent.
            NDecisionCondition condition = get(wl);
            if (condition != null) {
                // Attribute names carry the wavelength as a suffix, for example spliceLoss_1310
                // and enable_spliceLoss_1310 for 1310; onGetAttribute reads the same names back.
                NBaseInfo.setFloat(rootElement, String.format("spliceLoss_%d", wl), condition.getSpliceLoss());
                NBaseInfo.setFloat(rootElement, String.format("returnLoss_%d", wl), condition.getReturnLoss());
                NBaseInfo.setFloat(rootElement, String.format("connectorLoss_%d", wl), condition.getConnectorLoss());
                NBaseInfo.setFloat(rootElement, String.format("totalLoss_%d", wl), condition.getTotalLoss());
                NBaseInfo.setFloat(rootElement, String.format("averageLoss_%d", wl), condition.getAverageLoss());
                NBaseInfo.setFloat(rootElement, String.format("curvedLoss_%d", wl), condition.getCurvedLoss());

                NBaseInfo.setBoolean(rootElement, String.format("enable_spliceLoss_%d", wl), condition.isEnableSpliceLoss());
                NBaseInfo.setBoolean(rootElement, String.format("enable_returnLoss_%d", wl), condition.isEnableReturnLoss());
                NBaseInfo.setBoolean(rootElement, String.format("enable_connectorLoss_%d", wl), condition.isEnableConnectorLoss());
                NBaseInfo.setBoolean(rootElement, String.format("enable_totalLoss_%d", wl), condition.isEnableTotalLoss());
                NBaseInfo.setBoolean(rootElement, String.format("enable_averageLoss_%d", wl), condition.isEnableAverageLoss());
                NBaseInfo.setBoolean(rootElement, String.format("enable_curvedLoss_%d", wl), condition.isEnableCurvedLoss());

                NBaseInfo.setFloat(rootElement, String.format("splitter2_%d", wl), condition.getSplitter2());
                NBaseInfo.setFloat(rootElement, String.format("splitter4_%d", wl), condition.getSplitter4());
                NBaseInfo.setFloat(rootElement, String.format("splitter8_%d", wl), condition.getSplitter8());
                NBaseInfo.setFloat(rootElement, String.format("splitter16_%d", wl), condition.getSplitter16());
                NBaseInfo.setFloat(rootElement, String.format("splitter32_%d", wl), condition.getSplitter32());
                NBaseInfo.setFloat(rootElement, String.format("splitter64_%d", wl), condition.getSplitter64());
            }
        }
    }

    @Override
    public void onGetAttribute(Element rootElement) throws Exception {
        // Clearing first discards conditions added earlier, even for wavelengths the file does not
        // mention.
        list.clear();

        if ((waveLengthArray == null) || (waveLengthArray.length == 0)) {
            return;
        }

        //Get each condition by wave length
        for (int i = 0; i < waveLengthArray.length; i++) {
            int wl = waveLengthArray[i];
            // One fresh condition per supported wavelength, in waveLengthArray order; attributes
            // for other wavelengths in the file are ignored.
            NDecisionCondition condition = new NDecisionCondition(wl);

            // A missing attribute takes the fallback given here; the fallbacks match resetDefault
            // except curvedLoss, which falls back to 2.0 instead of 1.
            condition.setSpliceLoss(NBaseInfo.getFloat(rootElement, String.format("spliceLoss_%d", wl), 0.1f));
            condition.setReturnLoss(NBaseInfo.getFloat(rootElement, String.format("returnLoss_%d", wl), 40.0f));
            condition.setConnectorLoss(NBaseInfo.getFloat(rootElement, String.format("connectorLoss_%d", wl), 1.0f));
            condition.setTotalLoss(NBaseInfo.getFloat(rootElement, String.format("totalLoss_%d", wl), 10.0f));
            condition.setAverageLoss(NBaseInfo.getFloat(rootElement, String.format("averageLoss_%d", wl), 0.35f));
            condition.setCurvedLoss(NBaseInfo.getFloat(rootElement, String.format("curvedLoss_%d", wl), 2.0f));

            // Missing switches read as false, so a file without them leaves every check off and
            // executeCondition returns null for that condition.
            condition.setEnableSpliceLoss(NBaseInfo.getBoolean(rootElement, String.format("enable_spliceLoss_%d", wl), false));
            condition.setEnableReturnLoss(NBaseInfo.getBoolean(rootElement, String.format("enable_returnLoss_%d", wl), false));
            condition.setEnableConnectorLoss(NBaseInfo.getBoolean(rootElement, String.format("enable_connectorLoss_%d", wl), false));
            condition.setEnableTotalLoss(NBaseInfo.getBoolean(rootElement, String.format("enable_totalLoss_%d", wl), false));
            condition.setEnableAverageLoss(NBaseInfo.getBoolean(rootElement, String.format("enable_averageLoss_%d", wl), false));
            condition.setEnableCurvedLoss(NBaseInfo.getBoolean(rootElement, String.format("enable_curvedLoss_%d", wl), false));

            condition.setSplitter2(NBaseInfo.getFloat(rootElement, String.format("splitter2_%d", wl), 4.2f));
            condition.setSplitter4(NBaseInfo.getFloat(rootElement, String.format("splitter4_%d", wl), 7.1f));
            condition.setSplitter8(NBaseInfo.getFloat(rootElement, String.format("splitter8_%d", wl), 10.2f));
            condition.setSplitter16(NBaseInfo.getFloat(rootElement, String.format("splitter16_%d", wl), 13.5f));
            condition.setSplitter32(NBaseInfo.getFloat(rootElement, String.format("splitter32_%d", wl), 16.5f));
            condition.setSplitter64(NBaseInfo.getFloat(rootElement, String.format("splitter64_%d", wl), 20.5f));

            list.add(condition);
        }
    }

    /**
     * Load config from a file
     *
     * @param fileFullPath file name to load
     * @return error code
     */
    public int load(final String fileFullPath) {
        return xmlHandler.load(fileFullPath);
    }

    /**
     * Save config to a file
     *
     * @param fileFullPath file name to save
     * @return error code
     */
    public int save(final String fileFullPath) {
        return xmlHandler.save(fileFullPath);
    }

    /**
     * Turns the module's name-to-wavelength pairs into waveLengthArray; module 2001, for example,
     * gives the two entries 1310 and 1550. An unrecognized module id yields no keys, so the method
     * returns with an empty list and waveLengthArray left null.
     */
    private void init() {
        list = new ArrayList<NDecisionCondition>();
        NKeyValuePair keyValuePair = this.waveLengthUtils.get();
        List<String> keys = keyValuePair.getKeys();
        if ((keys == null) || (keys.size() == 0)) {
            log.debug("init->keys is null");
            return;
        }

        waveLengthArray = new int[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            waveLengthArray[i] = keyValuePair.getInt(key);
        }
    }

    /**
     * Get condition list
     *
     * @return NDecisionCondition list
     */
    public List<NDecisionCondition> getList() {
        // Returns the live list, not a copy, so callers' changes show up in get and in what
        // onSetAttribute writes.
        return list;
    }

    /**
     * Get current wave length
     *
     * @return wave length array
     */
    public int[] getWaveLengthArray() {
        // The internal array itself is returned, and it may be null.
        return waveLengthArray;
    }

    /**
     * 유효한 파장인지 검사한다.
     */
    public boolean invalidWaveLength(int wl) {
        // Returns true when wl is one of the supported wavelengths, and false otherwise or when
        // none are supported.
        if ((waveLengthArray == null) || (waveLengthArray.length == 0)) {
            return false;
        }

        for (int i = 0; i < waveLengthArray.length; i++) {
            if (waveLengthArray[i] == wl) {
                return true;
            }
        }

        return false;
    }

    /**
     * Add condition to list<br>
     *
     * @param condition condition need to add
     * @return error code
     */
    public int add(NDecisionCondition condition) {
        if (condition == null) {
            return 1;
        }

        // Return codes are 1 for null, 2 for a wavelength this module does not support, and 0 once
        // the condition is stored.
        if (!invalidWaveLength(condition.getWaveLength())) {//지원되지 않는 파장의 Condition은 등록할 수 없다.
            return 2;
        }

        //Remove if contained in list
        for (int i = 0; i < list.size(); i++) {
            NDecisionCondition decisionCondition = list.get(i);
            if (decisionCondition.getWaveLength() == condition.getWaveLength()) {
                list.remove(i);
                break;
            }
        }

        list.add(condition);

        return 0;
    }

    /**
     * Get condition by wavelength
     *
     * @param waveLength waveLength need to get
     * @return NDecisionCondition object, null if not exists
     */
    public NDecisionCondition get(int waveLength) {
        // Linear search returning the first match; the stored object itself is returned, so edits
        // to it change this config.
        if ((list == null) || (list.size() == 0)) {
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getWaveLength() == waveLength) {
                return list.get(i);
            }
        }

        return null;
    }

    /**
     * Get default condition
     *
     * @return error code
     */
    public int loadDefault() {
        // Returns 1 with nothing done when no wavelengths are supported, 100 when unsupported
        // conditions were removed, and 0 otherwise.
        if ((waveLengthArray == null) || (waveLengthArray.length == 0)) {
            return 1;
        }

        int ret = 0;

        //Add if the wave length not exists
        for (int i = 0; i < this.waveLengthArray.length; i++) {
            // Existing conditions keep their values; only a missing wavelength gets a new
            // condition with default thresholds and every switch off.
            NDecisionCondition condition = get(waveLengthArray[i]);
            if (condition == null) {
                condition = new NDecisionCondition(this.waveLengthArray[i]);
                this.list.add(condition);
            }
        }

        //Delete if the wave length not in the list
        if (list.size() != this.waveLengthArray.length) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                NDecisionCondition condition = list.get(i);

                boolean contained = false;
                for (int j = 0; j < this.waveLengthArray.length; j++) {
                    if (condition.getWaveLength() == this.waveLengthArray[j]) {
                        contained = true;
                        break;
                    }
                }

                if (!contained) {
                    // Stepping i back after the remove re-examines the element that shifted into
                    // slot i; without it that element would be skipped.
                    this.list.remove(i);
                    size = list.size();
                    i--;
                    ret = 100;
                }
            }
        }

        return ret;
    }

}
