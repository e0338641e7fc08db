/*
 * Declares one action that uploads a new user logo from raw bytes.
 */
package com.bradafen.iot.app.viewModel;

public interface UserLogoModel {
    int userChangeLogo(byte[] bytes);
}
