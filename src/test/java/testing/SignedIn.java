package testing;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import servers.ServersStandIn;

public final class SignedIn {
    /** A device with an id and a user whose token the API knows, on servers back at their first state. */
    public static SharedPreferences signIn(ServersStandIn servers) throws Exception {
        servers.reset();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SharedPreferences prefs = app.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("token", servers.login("42")).commit();
        return prefs;
    }
}
