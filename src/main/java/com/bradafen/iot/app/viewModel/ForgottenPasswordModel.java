/*
 * Declares sending a verification code and resetting a password with it.
 */
package com.bradafen.iot.app.viewModel;

public interface ForgottenPasswordModel {
    int sendVerificationCode(String phone);
    int forgottenPassword(String phone,String verificationCode,String password);
}
