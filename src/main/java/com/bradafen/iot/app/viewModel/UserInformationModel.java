/*
 * Declares one action that submits a user's profile fields, returning an int status.
 */
package com.bradafen.iot.app.viewModel;

import java.util.Date;

public interface UserInformationModel {
    int setUserInformation(String realName, String email, String cellphone, byte gender, Date birthday, String address, String identityCard);

}
