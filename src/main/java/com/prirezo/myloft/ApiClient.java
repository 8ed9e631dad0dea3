package com.prirezo.myloft;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.Proxy;
import java.util.Map;

import org.json.JSONObject;

import zk.b0_2;

/**
 * Sends a JSON body together with the stored token and returns the response text, or "exception"
 * on any failure.
 */
public abstract class ApiClient {
    /**
     * One client is shared by all requests. Proxy.NO_PROXY makes it bypass any system proxy.
     */
    static zk.z_2 httpClient = new zk.z_2.a_2().R(Proxy.NO_PROXY).c();

    public static String sendRequest(String url, JSONObject body, Map headers, Context context) {
        try {
            zk.c0_2 requestBody = zk.c0_2.c(zk.x_2.f("application/json; charset=utf-8"), body.toString());
            String shp_name = "wit_player_shared_preferences";
            SharedPreferences shp = context.getSharedPreferences(shp_name, Context.MODE_PRIVATE);
            // The token is null when none has been stored yet.
            String token = shp.getString("token", null);
            // Writes into the caller's map, so the caller's headers also gain these entries.
            headers.put("content-type", "application/json");
            headers.put("X-Authorization", token);
            zk.t_2 requestHeaders = zk.t_2.h(headers);
            b0_2 request = new b0_2.a_2().l(url).f(requestHeaders).h(requestBody).b();
            String responseString = httpClient.a(request).k().x().C();
            return responseString;
        } catch (Exception e) {
            return "exception";
        }
    }

    public static String sendApiRequest(JSONObject body, Map headers, Context context) {
        return ApiClient.sendRequest("https://api.service.example", body, headers, context);
    }
}
