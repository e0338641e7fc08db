/*
 * Gson adapter that writes byte arrays as Base64 JSON strings and reads them back, using NSSLUtil
 * for the encoding.
 */
package com.bradafen.iot.app.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.NSSLUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import nl.dorravio.protocol.JsonDataUtils;

public class ByteArrayTypeAdapter implements JsonDataUtils.IByteArrayTypeAdapter {

    private NLogback log = new NLogback(ByteArrayTypeAdapter.class);

    @Override
    public JsonElement serialize(
            final byte[] date,
            final Type typeOfSrc,
            final JsonSerializationContext context) {
        byte[] encodedBytes = NSSLUtil.base64Encode(date);
        try {
            return new JsonPrimitive(new String(encodedBytes, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }
        // Reached only if UTF-8 is unsupported; the error is logged and null is written instead of
        // a string.
        return null;
    }

    @Override
    public byte[] deserialize(
            final JsonElement json,
            final Type typeOfT,
            final JsonDeserializationContext context)
            throws JsonParseException {
        if ((json instanceof JsonPrimitive)) {
            try {
                return NSSLUtil.base64Decode(json.getAsString().getBytes("utf-8"));
            } catch (Exception e) {
                log.error(e);
            }
            // Decode failures are logged and yield null instead of throwing; only a non-primitive
            // element raises JsonParseException.
            return null;
        } else {
            throw new JsonParseException("The date should be a string value");
        }
    }
}
