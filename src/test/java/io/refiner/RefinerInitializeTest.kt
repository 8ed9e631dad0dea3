/*
 * Checks that setUser before initialize stores nothing, and that a second initialize changes
 * neither the stored PROJECT_ID nor the RefinerConfigs in the Koin graph. It then checks that the
 * activity callbacks send exactly one ping, carrying the user set afterwards.
 */
package io.refiner

import android.app.Activity
import android.content.Context
import io.refiner.shared.LibKoinContext
import io.refiner.shared.model.RefinerConfigs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import servers.ServersStandIn
import testing.Await

@RunWith(RobolectricTestRunner::class)
class RefinerInitializeTest {
    @Test
    fun initializeOnceStoresProjectBuildsGraphAndWatchesActivities() {
        val servers = ServersStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val settings = app.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE)

        Refiner.setUser("early-user")
        assertFalse(settings.contains("USER_ID"))

        Refiner.initialize(app, "project-1")
        // A different project and staging flag, both of which must be ignored.
        Refiner.initialize(app, "project-2", stagingFormsEnabled = true)

        assertEquals("project-1", settings.getString("PROJECT_ID", null))
        val configs = LibKoinContext.getKoinApp().koin.get<RefinerConfigs>()
        assertEquals("project-1", configs.projectId)
        assertFalse(configs.stagingFormsEnabled)

        // The lifecycle callbacks ping on the first activity resume, once however often initialize ran.
        Refiner.setUser("user-1")
        Robolectric.buildActivity(Activity::class.java).setup()
        Await.until { servers.received("ping").size == 1 }
        // The sleep and the looper drain give a duplicate ping time to arrive before the count is
        // checked.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(1, servers.received("ping").size)
        assertEquals("user-1", servers.received("ping")[0].getAsJsonObject("body")["contactRemoteId"].asString)
    }
}
