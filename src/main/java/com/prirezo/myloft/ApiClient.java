/*
 * Posts a JSON body over HTTP with OkHttp and returns the response text. sendRequest adds a JSON
 * content type and the stored session token to the caller's header map, and sendApiRequest fixes
 * the URL to the API endpoint. Any failure while building, sending or reading the request comes
 * back as the text "exception" rather than as a thrown exception, so callers compare the result
 * with that string.
 */
package com.prirezo.myloft;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.Proxy;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class ApiClient {
    /**
     * One client shared by every call; Proxy.NO_PROXY makes requests ignore any device proxy
     * setting.
     */
    static OkHttpClient httpClient = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();

    /**
     * Blocks the calling thread until the whole body is read; ShareActivity calls it from a worker
     * thread. The headers map passed in is changed in place.
     */
    public static String sendRequest(String url, JSONObject body, Map headers, Context context) {
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            String shp_name = "wit_player_shared_preferences";
            SharedPreferences shp = context.getSharedPreferences(shp_name, Context.MODE_PRIVATE);
            // Same preferences file and key that ShareActivity writes after a token refresh.
            String token = shp.getString("token", null);
            headers.put("content-type", "application/json");
            headers.put("X-Authorization", token);
            Headers requestHeaders = Headers.of(headers);
            Request request = new Request.Builder().url(url).headers(requestHeaders).post(requestBody).build();
            // Any HTTP status returns its body text; only a thrown exception produces "exception".
            return httpClient.newCall(request).execute().body().string();
        } catch (Exception e) {
            return "exception";
        }
    }

    public static String sendApiRequest(JSONObject body, Map headers, Context context) {
        return ApiClient.sendRequest("https://api.service.example", body, headers, context);
    }
}
