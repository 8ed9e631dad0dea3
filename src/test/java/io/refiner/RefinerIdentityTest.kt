/*
 * Runs Refiner's identity calls in one sequence and checks what each leaves in the
 * "REFINER_SETTINGS" preferences and which identify-user requests reach ServersStandIn. Each step
 * depends on the settings left by the one before, so the order of the calls matters.
 */
package io.refiner

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.ServersStandIn
import testing.Await

@RunWith(RobolectricTestRunner::class)
class RefinerIdentityTest {
    @Test
    fun identityCallsLeaveTheSettingsTheirCommentsDescribe() {
        val servers = ServersStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val settings = app.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE)
        // resetUser at the end must keep the PROJECT_ID stored by this call.
        Refiner.initialize(app, "project-1")

        // Sends the attributes with writeOperation "append" and stores the locale and signature.
        Refiner.identifyUser("user-1", linkedMapOf("plan" to "pro"), "de", "sig-1")
        Await.until { servers.received("identify-user").size == 1 }
        val sent = servers.received("identify-user")[0].getAsJsonObject("body")
        assertEquals("user-1", sent["contactRemoteId"].asString)
        assertEquals("pro", sent.getAsJsonObject("contactAttributes")["plan"].asString)
        assertEquals("append", sent["writeOperation"].asString)
        assertEquals("de", settings.getString("LOCALE", null))
        assertEquals("sig-1", settings.getString("SIGNATURE", null))

        // A null locale keeps the stored one, a null signature removes it; an empty id sends nothing.
        Refiner.identifyUser("", locale = null, signature = null)
        assertEquals("", settings.getString("USER_ID", null))
        assertEquals("de", settings.getString("LOCALE", null))
        assertFalse(settings.contains("SIGNATURE"))
        // Waits long enough for an asynchronous send to have arrived, so the count below would
        // catch a second request.
        Thread.sleep(300)
        assertEquals(1, servers.received("identify-user").size)

        Refiner.setUser("user-2", linkedMapOf("age" to 30))
        // Null traits keep the earlier ones, which stay stored as JSON.
        Refiner.setUser("user-2", null)
        assertEquals("{\"age\":30}", settings.getString("USER_TRAITS", null))
        assertTrue(settings.getBoolean("SET_USER_CALLED", false))

        Refiner.addToResponse(hashMapOf("screen" to "checkout"))
        assertEquals("{\"screen\":\"checkout\"}", settings.getString("CONTEXTUAL_DATA", null))
        // An empty map removes CONTEXTUAL_DATA instead of storing an empty object.
        Refiner.addToResponse(hashMapOf())
        assertNull(settings.getString("CONTEXTUAL_DATA", null))

        // Clears the user id, traits and set-user flag but keeps the project.
        Refiner.resetUser()
        assertFalse(settings.contains("USER_ID"))
        assertFalse(settings.contains("USER_TRAITS"))
        assertFalse(settings.contains("SET_USER_CALLED"))
        assertEquals("project-1", settings.getString("PROJECT_ID", null))
    }
}
