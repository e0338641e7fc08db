/*
 * Gives each kind of UI message a fixed int code and maps codes back to constants. Codes are
 * grouped by hundreds: 1000s for progress and results, 1100s for success, fail and change states,
 * 1200 for version, 1300s for updates, and 1400s for account and device actions. Senders put
 * value() into a Message's what field, and receivers turn it back with valueOf(int), so the
 * constant list and the switch in valueOf must stay in step.
 */
package com.bradafen.iot.app.view;

/**
 * Every listed code is distinct, so each constant has exactly one case in valueOf. A new constant
 * also needs a new case there; without one, valueOf returns responseCode for its code.
 */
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
	update_check_version(1304),

	fillControl(1400),
	loginSuccess(1401),
	loginFail(1402),
	getVerificationSuccess(1403),
	getVerificationFail(1404),
	registerUserSuccess(1405),
	registerUserFail(1406),
	forgottenPasswordSuccess(1407),
	forgottenPasswordFail(1408),
	sessionExpire(1409),
	showUserInfo(1410),
	showUserLogo(1411),
	showDeviceList(1412),
	getDeviceClassifyListSuccess(1413),
	getDeviceClassifyListFail(1414),
	getDeviceModelListSuccess(1415),
	getDeviceModelListFail(1416),
	getDeviceManufacturerListSuccess(1417),
	getDeviceManufacturerListFail(1418),
	deviceBindSuccess(1419),
	deviceBindFail(1420),
	deviceUnBindSuccess(1421),
	deviceUnBindFail(1422),
	getDeviceStorageInformationSuccess(1423),
	getDeviceStorageInformationFail(1424),
	getDeviceFileSuccess(1425),
	getDeviceFileFail(1426),
	getDeviceFileListSuccess(1427),
	getDeviceFileListFail(1428),
	getDeviceFileAndOpenSuccess(1429),
	getDeviceFileAndOpenFail(1430),
    ;

    /**
     * The int code given to the constructor. It never changes after construction.
     */
    private int value;

    private NMessageDefine(int value) {
        this.value = value;
    }

    /**
     * Returns the code to put into Message.what, for example deviceUnBindSuccess.value() is 1421.
     */
    public int value() {
        return value;
    }

    /**
     * Overloads the enum's generated valueOf(String). It looks the code up with a switch rather
     * than scanning values(). For example, valueOf(1422) returns deviceUnBindFail and
     * valueOf(1200) returns version.
     */
    public static NMessageDefine valueOf(int value) {
        switch (value) {
			case 1000:
				return NMessageDefine.responseCode;
			case 1001:
				return NMessageDefine.progress;
			case 1002:
				return NMessageDefine.realtimeResult;
			case 1003:
				return NMessageDefine.result;
			case 1004:
				return NMessageDefine.finish;
			case 1005:
				return NMessageDefine.cancel;
			case 1100:
				return NMessageDefine.success;
			case 1101:
				return NMessageDefine.fail;
			case 1102:
				return NMessageDefine.begin;
			case 1103:
				return NMessageDefine.end;
			case 1104:
				return NMessageDefine.change;
			case 1200:
				return NMessageDefine.version;
			case 1300:
				return NMessageDefine.update_app;
			case 1301:
				return NMessageDefine.update_mcu;
			case 1302:
				return NMessageDefine.update_app_for_last_version;
			case 1303:
				return NMessageDefine.update_mcu_for_last_version;
			case 1304:
				return NMessageDefine.update_check_version;
			case 1400:
				return NMessageDefine.fillControl;
			case 1401:
				return NMessageDefine.loginSuccess;
			case 1402:
				return NMessageDefine.loginFail;
			case 1403:
				return NMessageDefine.getVerificationSuccess;
			case 1404:
				return NMessageDefine.getVerificationFail;
			case 1405:
				return NMessageDefine.registerUserSuccess;
			case 1406:
				return NMessageDefine.registerUserFail;
			case 1407:
				return NMessageDefine.forgottenPasswordSuccess;
			case 1408:
				return NMessageDefine.forgottenPasswordFail;
			case 1409:
				return NMessageDefine.sessionExpire;
			case 1410:
				return NMessageDefine.showUserInfo;
			case 1411:
				return NMessageDefine.showUserLogo;
			case 1412:
				return NMessageDefine.showDeviceList;
			case 1413:
				return NMessageDefine.getDeviceClassifyListSuccess;
			case 1414:
				return NMessageDefine.getDeviceClassifyListFail;
			case 1415:
				return NMessageDefine.getDeviceModelListSuccess;
			case 1416:
				return NMessageDefine.getDeviceModelListFail;
			case 1417:
				return NMessageDefine.getDeviceManufacturerListSuccess;
			case 1418:
				return NMessageDefine.getDeviceManufacturerListFail;
			case 1419:
				return NMessageDefine.deviceBindSuccess;
			case 1420:
				return NMessageDefine.deviceBindFail;
			case 1421:
				return NMessageDefine.deviceUnBindSuccess;
			case 1422:
				return NMessageDefine.deviceUnBindFail;
			case 1423:
				return NMessageDefine.getDeviceStorageInformationSuccess;
			case 1424:
				return NMessageDefine.getDeviceStorageInformationFail;
			case 1425:
				return NMessageDefine.getDeviceFileSuccess;
			case 1426:
				return NMessageDefine.getDeviceFileFail;
			case 1427:
				return NMessageDefine.getDeviceFileListSuccess;
			case 1428:
				return NMessageDefine.getDeviceFileListFail;
			case 1429:
				return NMessageDefine.getDeviceFileAndOpenSuccess;
			case 1430:
				return NMessageDefine.getDeviceFileAndOpenFail;

            // Any code outside the listed set falls through to here. Examples are 999, 1105 and
            // negative numbers.
            default:
                break;
        }
        // Unknown codes map to responseCode, so a caller cannot tell an unknown code from a real
        // 1000.
        return NMessageDefine.responseCode;
    }
}
