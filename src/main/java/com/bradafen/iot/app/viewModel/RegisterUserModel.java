/*
 * Declares the registration actions: clause file fetch, verification code request and user
 * registration.
 */
package com.bradafen.iot.app.viewModel;

public interface RegisterUserModel {
    int getClauseFile(int type);

    int sendVerificationCode(String cellphone);

    int registerUser(String cellphone, String password, String verificationCode);
}
