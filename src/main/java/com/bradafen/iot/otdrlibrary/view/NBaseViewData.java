/*
 * Abstract store of per-view data slots keyed by int, with each slot being an NBaseViewParameter
 * that is created on first access. Constructing an instance also registers it with RSAUtils as the
 * Base64 encoder and decoder, backed by android.util.Base64. The OT parameter and decision config
 * start as null and are exposed read-only.
 */
package com.bradafen.iot.otdrlibrary.view;

import android.util.Base64;

import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.ot.NBaseOTParameter;
import com.norlevan.android.utils.ot.NDecisionConditionConfig;

import java.util.HashMap;
import java.util.Map;

import nl.beldelix.RSAUtils;

public abstract class NBaseViewData implements RSAUtils.Base64ExtendsMethod {
    protected NLogback log;

    protected Map<Integer, NBaseViewParameter> data;

    protected NBaseOTParameter otParameter;
    protected NDecisionConditionConfig decisionConditionConfig;

    //c:Constructor
    public NBaseViewData() {
        //Call
        super();

        log = new NLogback(NBaseViewData.class);
        data = new HashMap<Integer, NBaseViewParameter>();

        // Registers this instance through a static RSAUtils hook, so constructing another
        // NBaseViewData hands the hook to the newer instance.
        RSAUtils.setBase64ExtendsMethod(this);

        otParameter = null;
        decisionConditionConfig = null;
    }

    @Override
    public byte[] base64Encode(byte[] buffer) {
        // Base64.DEFAULT inserts line breaks into long encoded output and pads the output with
        // '='.
        return Base64.encode(buffer,Base64.DEFAULT);
    }

    @Override
    public byte[] base64Decode(byte[] buffer) {
        return Base64.decode(buffer,Base64.DEFAULT);
    }

    //m:Get
    public Object getData(int key) {
        // Goes through getView, so reading a key that was never set returns null instead of
        // throwing, and it leaves an empty slot behind for that key.
        return getView(key).getData();
    }
    public void setData(int key, Object value) {
        getView(key).setData(value);
    }

    /**
     * Lazily creates the slot on first access, so repeated calls for the same key return the same
     * object. For example, key 102 (NOTViewDefine.NPDFSignature) is written by the signature
     * screen and read back later through this same slot.
     */
    public NBaseViewParameter getView(int key) {
        if(data.containsKey(key) == true){
            return data.get(key);
        }
        else{
            NBaseViewParameter viewParameter = new NBaseViewParameter();
            data.put(key, viewParameter);
            return viewParameter;
        }
    }

    //m;Clear
    protected void clear() {
        data.clear();
    }

    //r:OT Parameter
    public NBaseOTParameter getOtParameter() {
        return otParameter;
    }

    //r:Decision Condition Config
    public NDecisionConditionConfig getDecisionConditionConfig() {
        return decisionConditionConfig;
    }
}
