/*
 * Drives the Refiner SDK end to end in one Robolectric test: after ServersStandIn starts, it
 * initializes a project and identifies a user. It then checks that tracked events and screens
 * reach the servers with that user's id, locale and signature, and that they open
 * RefinerSurveyActivity with the form the servers return. Started activities are read from the
 * shadow application, and Await.until runs the main looper while the SDK's other threads work.
 * Screen forms are timed by moving the main looper's clock by hand. The steps share the SDK's
 * stored settings and one errors list, so their order matters.
 */
package io.refiner

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import io.refiner.ui.RefinerSurveyActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import servers.ServersStandIn
import testing.Await
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RefinerTriggersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Robolectric removes each intent it hands back, so every call consumes one started activity,
     * and the call gives null once none is left.
     */
    private fun nextSurvey(): Intent? = shadowOf(app).nextStartedActivity

    /** The reply is in and its on-screen delay is running on the main looper. */
    private fun awaitDelayStarted() =
        Await.until { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() }

    private fun awaitSurvey(): Intent {
        var survey: Intent? = null
        // The intent is kept inside the condition because a second nextSurvey call would already
        // return the activity started after it.
        Await.until { survey = nextSurvey(); survey != null }
        return survey!!
    }

    @Test
    fun triggersSendTheStoredUserAndOpenTheFormTheyGet() {
        val servers = ServersStandIn.start()
        val errors = mutableListOf<String>()
        val beforeShow = mutableListOf<String>()
        Refiner.initialize(app, "project-1")
        Refiner.onError { errors += it }
        Refiner.onBeforeShow { uuid, config -> beforeShow += "$uuid ${config?.get("name")}" }
        Refiner.identifyUser("user-1", locale = "fr", signature = "sig-1")
        // The identify call must land before tracking, so that the track-event body carries the
        // stored user, locale and signature.
        Await.until { servers.received("identify-user").size == 1 }
        Refiner.addToResponse(hashMapOf("cart" to 3))

        Refiner.trackEvent("purchase_completed")
        val survey = awaitSurvey()
        assertEquals(RefinerSurveyActivity::class.java.name, survey.component!!.className)
        assertEquals("form-nps", survey.getStringExtra("component"))
        assertEquals("form-nps", Json.parseToJsonElement(survey.getStringExtra("componentData")!!).jsonObject["uuid"]!!.jsonPrimitive.content)
        assertFalse(survey.getBooleanExtra("backdropClose", true))
        // The map passed to addToResponse arrives as this JSON string.
        assertEquals("{\"cart\":3}", survey.getStringExtra("CONTEXTUAL_DATA"))
        assertEquals(listOf("form-nps \"How likely are you to recommend us?\""), beforeShow)
        val sent = servers.received("track-event")[0]
        assertEquals("user-1", sent.getAsJsonObject("body")["contactRemoteId"].asString)
        assertEquals("fr", sent.getAsJsonObject("body")["locale"].asString)
        assertEquals("sig-1", sent.getAsJsonObject("body")["contactRemoteIdSignature"].asString)

        // A screen form waits its delay, then shows only if the last tracked screen passes its rules.
        Refiner.trackScreen("Checkout")
        // The clock may only be advanced once the delay is scheduled, or the advance would pass
        // before the form is queued.
        awaitDelayStarted()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(nextSurvey())
        // No survey after one second but one after two places the form's delay between one and two
        // seconds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("form-checkout", awaitSurvey().getStringExtra("component"))

        // An excluded screen keeps the form off, with an allow list or with exclude rules alone.
        for ((screen, excluded) in listOf("Checkout" to "CheckoutDebug", "Cart" to "CartDebug")) {
            // This count is taken first so that the wait below sees both screens of this round
            // reach the servers.
            val tracked = servers.received("track-screen").size
            Refiner.trackScreen(screen)
            awaitDelayStarted()
            Refiner.trackScreen(excluded)
            Await.until { servers.received("track-screen").size == tracked + 2 }
            Thread.sleep(300)
            // Three seconds is past the delay, so a null here means the excluded screen kept the
            // form off, not that it is still waiting.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            assertNull(nextSurvey())
        }

        Refiner.showForm("form-welcome")
        assertEquals("form-welcome", awaitSurvey().getStringExtra("component"))
        Refiner.startSession()
        assertEquals("form-welcome", awaitSurvey().getStringExtra("component"))

        Refiner.showForm("no-such-form")
        Await.until { errors.isNotEmpty() }
        assertEquals(listOf("No such form: no-such-form"), errors)

        // With the stored project id gone, the next track fails with "ProjectId is required!";
        // after resetUser, the next one fails with "UserId is required!".
        app.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE).edit().remove("PROJECT_ID").commit()
        Refiner.trackEvent("purchase_completed")
        Await.until { errors.size == 2 }
        Refiner.resetUser()
        Refiner.trackEvent("purchase_completed")
        Await.until { errors.size == 3 }
        // drop(1) skips the "No such form" error recorded earlier.
        assertEquals(listOf("ProjectId is required!", "UserId is required!"), errors.drop(1))
        assertNull(nextSurvey())
    }
}
