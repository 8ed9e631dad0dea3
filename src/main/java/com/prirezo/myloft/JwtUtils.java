/*
 * Reads a JWT's payload without checking its signature. decodeJwtPayload splits the token on dots
 * and decodes the second part as URL-safe Base64 into UTF-8 text. getAndroidUserId parses that
 * text as JSON and appends "_android" to its uId. Failures give null from the decoder and an empty
 * string from the user id method.
 */
package com.prirezo.myloft;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class JwtUtils {
    private static String decodeBase64(String str) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(str, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    public static String getAndroidUserId(String token) {
        String decodedToken = decodeJwtPayload(token);
        try {
            JSONObject jobj = new JSONObject(decodedToken);
            String android_user_id = jobj.getString("uId")+"_android";
            return android_user_id;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decodeJwtPayload(String token) {
        try {
            // A token with no dot leaves one element, so split[1] throws and null is returned.
            String[] split = token.split("\\.");
            String payload = split[1];
            String decodedText = decodeBase64(payload);
            return decodedText;
        } catch (Exception e) {
            return null;
        }
    }
}
