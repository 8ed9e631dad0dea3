/*
 * Follows Refiner's ping schedule with one resumed Activity. The first ping's reply opens
 * form-welcome, which awaitSurvey waits for. Main looper time is advanced with ShadowLooper, while
 * real sleeps cover the wall-clock part and let network replies settle. The last part makes
 * RefinerSurveyActivity the task's top activity, after which resumes send no ping.
 */
package io.refiner

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import io.refiner.ui.RefinerSurveyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowLooper
import servers.ServersStandIn
import testing.Await
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RefinerPingTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The ping reply's form is shown; by then the reply has scheduled the next ping. */
    private fun awaitSurvey(): String? {
        var survey: Intent? = null
        // nextStartedActivity consumes the intent, so each call waits for a newly started one and
        // returns its "component" extra.
        Await.until { survey = shadowOf(app).nextStartedActivity; survey != null }
        return survey!!.getStringExtra("component")
    }

    @Test
    fun pingsFollowTheNextPingTimeAcrossPausesAndNotOverTheSurvey() {
        val servers = ServersStandIn.start()
        Refiner.initialize(app, "project-1")
        Refiner.setUser("user-1")
        val screen = Robolectric.buildActivity(Activity::class.java).setup()

        assertEquals("form-welcome", awaitSurvey())
        assertEquals(1, servers.received("ping").size)

        // 10 s to the next ping. The view model measures the time waited on the wall clock: a pause
        // after 3 s keeps about 7 s for the next resume.
        Thread.sleep(3000)
        screen.pause()
        // While the screen is paused, even 20 s of looper time sends no ping.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        Thread.sleep(300)
        assertEquals(1, servers.received("ping").size)
        screen.resume()
        // About 7 s are left (10 − 3): 6 s falls short of that, and 2 more seconds pass it.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        Thread.sleep(300)
        assertEquals(1, servers.received("ping").size)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("form-welcome", awaitSurvey())
        assertEquals(2, servers.received("ping").size)

        // Marks the survey as the top activity, so 10 s later a pause and resume send no ping.
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { topActivity = ComponentName(app, RefinerSurveyActivity::class.java) })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        screen.pause().resume()
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(2, servers.received("ping").size)
    }
}
