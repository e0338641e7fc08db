package com.bradafen.iot.app;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

/**
 * Writes the installation's key file, authorize.keys in the app's files directory, with keys made
 * at run time: one a line, line N is slot N, slot 2 the DES key of the HTTP envelope.
 */
public final class InstallationKeys {
    public static final int def_des_slot = 2;

    private InstallationKeys() {
    }

    public static String[] write(Context context) throws IOException {
        SecureRandom random = new SecureRandom();
        String[] keys = new String[4];
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            byte[] bytes = new byte[8];
            random.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            keys[i] = hex.toString();
            text.append(keys[i]).append('\n');
        }
        Files.write(new File(context.getFilesDir(), "authorize.keys").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return keys;
    }
}
