/*
 * Integer codes for messages, grouped as 1000s for test flow, 1100s for status, 1200 for version
 * and 1300s for updates. valueOf(int) maps a code back to its constant and adds an int overload
 * alongside the enum's built-in valueOf(String).
 */
package com.bradafen.iot.otdrlibrary.view;

public enum NMessageDefine {
    responseCode(1000),
    progress(1001),
    realtimeResult(1002),
    result(1003),
    finish(1004),
    cancel(1005),
    success(1100),
    fail(1101),
    begin(1102),
    end(1103),
    change(1104),
    version(1200),
    update_app(1300),
    update_mcu(1301),
    update_app_for_last_version(1302),
    update_mcu_for_last_version(1303),
    update_check_version(1304);


    private int value;

    //c:Constructor
    NMessageDefine(int value){
        this.value = value;
    }

    //r:Value
    public int value(){
        return this.value;
    }

    //Convert
    public static NMessageDefine valueOf(int value){
        // Each code listed in the enum maps back to its own constant.
        switch(value){
            case 1000:
                return responseCode;
            case 1001:
                return progress;
            case 1002:
                return realtimeResult;
            case 1003:
                return result;
            case 1004:
                return finish;
            case 1005:
                return cancel;
            case 1100:
                return success;
            case 1101:
                return fail;
            case 1102:
                return begin;
            case 1103:
                return end;
            case 1104:
                return change;
            case 1200:
                return version;
            case 1300:
                return update_app;
            case 1301:
                return update_mcu;
            case 1302:
                return update_app_for_last_version;
            case 1303:
                return update_mcu_for_last_version;
            case 1304:
                return update_check_version;
            default:
                // Unknown codes fall back to responseCode, so valueOf(9999) cannot be told apart
                // from valueOf(1000).
                return responseCode;
        }
    }
}
