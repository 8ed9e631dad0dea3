/*
 * Calls VPNModule's promise-based methods through Calls.withPromise. Each call returns a list that
 * receives the values the promise settles with, so a pending promise shows as an empty list that
 * fills in later. setUp resumes the React context on a plain Activity and sets the VpnService
 * prepare result to null, so consent counts as already held unless a test sets a prepare intent.
 * The module's effects are read from three places: service intents carrying a "command" extra,
 * which sinkholeCommands drains into strings; the consent request started for a result on the
 * activity; and the host lifecycle callbacks on the React context.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.VpnService;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.prirezo.myloft.netguard.ServiceSinkhole;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class VPNModuleTest {
    private Application app;
    private ReactApplicationContext reactContext;
    private Activity activity;
    private VPNModule vpn;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        reactContext = new ReactApplicationContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes the activity current, so that the consent intent in
        // consentAskedThroughTheActivityResolvesFromItsResult is started for a result on it.
        reactContext.onHostResume(activity);
        vpn = new VPNModule(reactContext);
        // A null prepare result means VpnService.prepare reports that consent is already held.
        ShadowVpnService.setPrepareResult(null);
    }

    private List<Object> configure() throws Throwable {
        // Every test passes the same proxy address, port, credentials, two domains and trailing
        // flag.
        return Calls.withPromise(vpn, "configureVPN", "10.0.0.5", 3128, "user:pass",
                JavaOnlyArray.of("library.example", "news.example"), true);
    }

    /** The sinkhole commands started since the last call: "start", "update 10.0.0.5:3128 [...]", "stop". */
    private List<String> sinkholeCommands() {
        // Drains every started service intent, so each call sees only what came after the previous
        // one. An update line appends ip:port and the domain list as the ArrayList prints it; a
        // missing port shows as 0.
        List<String> commands = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String command = intent.getStringExtra("command");
            if (command.equals("update")) {
                command += " " + intent.getStringExtra("proxyIP") + ":" + intent.getIntExtra("proxyPort", 0) + " "
                        + intent.getStringArrayListExtra("domains");
            }
            commands.add(command);
        }
        return commands;
    }

    @Test
    public void consentHeldStartsTheSinkholeWithProxyAndDomains() throws Throwable {
        assertEquals(List.of(true), Calls.withPromise(vpn, "isVPNConfigured"));
        assertEquals(List.of(true), configure());
        // With consent held, configuring starts the sinkhole and then sends one update, in that
        // order.
        assertEquals(List.of("start", "update 10.0.0.5:3128 [library.example, news.example]"), sinkholeCommands());

        assertEquals(List.of(true), Calls.withPromise(vpn, "updateVPN", "10.0.0.6", 8080, "user:pass", JavaOnlyArray.of("journal.example"), false));
        // updateVPN sends only an update, with no new start.
        assertEquals(List.of("update 10.0.0.6:8080 [journal.example]"), sinkholeCommands());
        assertEquals(List.of(true), Calls.withPromise(vpn, "stopVPN"));
        assertEquals(List.of("stop"), sinkholeCommands());
        assertEquals(List.of(false), Calls.withPromise(vpn, "isPrivateDNSMode"));
    }

    @Test
    public void consentAskedThroughTheActivityResolvesFromItsResult() throws Throwable {
        // A non-null prepare intent means consent is missing, so isVPNConfigured resolves false.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        assertEquals(List.of(false), Calls.withPromise(vpn, "isVPNConfigured"));

        List<Object> granted = configure();
        assertEquals("android.net.vpn.PREPARE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The promise stays pending until the activity result is delivered back through the React
        // context.
        assertEquals(List.of(), granted);
        reactContext.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        assertEquals(List.of(true), granted);
        assertEquals(List.of("start", "update 10.0.0.5:3128 [library.example, news.example]"), sinkholeCommands());

        List<Object> refused = configure();
        reactContext.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);
        // A cancelled result resolves the promise with false.
        assertEquals(List.of(false), refused);

        // The system dialog pauses the host; consent given there starts the sinkhole on the resume.
        List<Object> behindDialog = configure();
        reactContext.onHostPause();
        // Pausing the host stops the sinkhole. An OK result that arrives while paused neither
        // resolves the promise nor starts anything until the resume.
        assertEquals(List.of("stop"), sinkholeCommands());
        reactContext.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        assertEquals(List.of(), behindDialog);
        assertEquals(List.of(), sinkholeCommands());
        reactContext.onHostResume(activity);
        assertEquals(List.of(true), behindDialog);
        assertEquals(List.of("start", "update 10.0.0.5:3128 [library.example, news.example]"), sinkholeCommands());
        reactContext.onHostDestroy();
        // Destroying the host stops the sinkhole as well.
        assertEquals(List.of("stop"), sinkholeCommands());
    }

    @Test
    public void sinkholeUpEmitsConnectionEvent() throws Throwable {
        List<String> events = new ArrayList<>();
        // Records every device event as "name: data".
        reactContext.addDeviceEventListener((name, data) -> events.add(name + ": " + data));
        configure();
        // The first intent configure started is the start command. Running ServiceSinkhole with it
        // is what emits the connection event.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ServiceSinkhole.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("VPNConnectionEvent: vpn is connected"), events);
        assertNull(VpnService.prepare(app));
    }
}
