/*
 * Declares one password change action taking the current and the new password.
 */
package com.bradafen.iot.app.viewModel;

public interface UserChangePasswordModel {
    int userChangePassword(String currentPassword, String newPassword);
}
