/*
 * Checks ApiClient against ServersStandIn. The stored token and the caller's headers must reach
 * the server, and the reply must come back as a string. A host that cannot be reached yields the
 * string "exception" instead of a thrown error.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.ServersStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Test
    public void sendsStoredTokenWithCallerHeadersAndReturnsReply() throws Exception {
        ServersStandIn servers = ServersStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        String token = servers.login("42");
        // commit() writes synchronously, so the token is in the preferences file ApiClient reads
        // before the request goes out.
        app.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Device", "ANDROID");
        JSONObject body = new JSONObject().put("query", "query {getCollections(order: title_ASC) {success data {id title}}}");

        String reply = ApiClient.sendApiRequest(body, headers, app);

        assertEquals("My Articles", new JSONObject(reply).getJSONObject("data").getJSONObject("getCollections")
                .getJSONArray("data").getJSONObject(0).getString("title"));
        List<JsonObject> received = servers.received("getCollections");
        // The last getCollections request received; header names are read in lower case, as the
        // server records them.
        JsonObject sentHeaders = received.get(received.size() - 1).getAsJsonObject("headers");
        assertEquals(token, sentHeaders.get("x-authorization").getAsString());
        assertEquals("ANDROID", sentHeaders.get("x-device").getAsString());
        // startsWith, since a charset parameter may follow the media type.
        assertTrue(sentHeaders.get("content-type").getAsString().startsWith("application/json"));
    }

    @Test
    public void unreachableServerGivesException() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        // Hosts under .example are reserved and never resolve, so the request fails before any
        // reply.
        String reply = ApiClient.sendRequest("https://unreachable.service.example", new JSONObject(), new HashMap<>(), app);
        assertEquals("exception", reply);
    }
}
