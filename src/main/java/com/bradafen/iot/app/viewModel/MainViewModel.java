/*
 * Declares the main screen's operations: switching fragments, user information, login by phone or
 * user name, logout, verification codes and app update actions, each returning an int.
 */
package com.bradafen.iot.app.viewModel;

import nl.dorravio.protocol.android.v10.VerificationCodeRequestBodyV10;

public interface MainViewModel {
    int changeFragment(int checkedId);//切換setFragmentView
    int getUserInformation();//获取用户信息
    int loginByPhone(String phone, String password);
    int loginByUserName(String username, String password);
    int userLogout();
    int checkUpdate(boolean silence);
    int sendVerificationCode(String phone,VerificationCodeRequestBodyV10.SceneDefine sceneNo);
    int updateApp();
    int cancelUpdateApp();
    int installApp();
}
