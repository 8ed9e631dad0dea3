/*
 * Walks Refiner's survey screen through a sequence of forms served by ServersStandIn. Each open
 * runs a trigger, takes the intent Refiner started and builds RefinerSurveyActivity from it. The
 * test then drives the single RefinerSurveyFragment through the "RefinerBridge" object registered
 * on its WebView, calling its methods directly in place of the page's script. Callbacks registered
 * on Refiner append to calls, so each section checks the order of show, navigation, complete,
 * dismiss and close, and body reads the JSON body of a received request. All sections share one
 * Refiner state and server, so they must run in order. The test ends with a window-insets check.
 */
package io.refiner

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.refiner.ui.RefinerSurveyActivity
import io.refiner.ui.RefinerSurveyFragment
import io.refiner.ui.RefinerSurveyViewModel
import io.refiner.utils.ExtKt
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowLooper
import servers.ServersStandIn
import testing.Await
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class RefinerSurveyScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var servers: ServersStandIn
    /**
     * Each callback appends one line, and each section clears the list first.
     */
    private val calls = mutableListOf<String>()

    /** Opens the survey screen from the intent Refiner starts, as the system would. */
    private fun open(trigger: () -> Unit): ActivityController<RefinerSurveyActivity> {
        trigger()
        var intent: Intent? = null
        // Consumes started intents and waits for the one the trigger caused.
        Await.until { intent = shadowOf(app).nextStartedActivity; intent != null }
        val controller = Robolectric.buildActivity(RefinerSurveyActivity::class.java, intent).setup()
        // Runs work posted during setup before callers look up the fragment.
        ShadowLooper.idleMainLooper()
        return controller
    }

    /**
     * single() throws if the activity holds no fragment or more than one.
     */
    private fun ActivityController<RefinerSurveyActivity>.fragment() =
        get().supportFragmentManager.fragments.single() as RefinerSurveyFragment

    private fun ActivityController<RefinerSurveyActivity>.renderer() =
        shadowOf(fragment().requireView().findViewById<WebView>(R.id.refiner_web_view)).getJavascriptInterface("RefinerBridge")
            as RefinerSurveyFragment.Bridge

    /**
     * touch_outside is the bottom sheet dialog's view outside the sheet, so clicking it acts as a
     * backdrop tap.
     */
    private fun ActivityController<RefinerSurveyActivity>.tapBackdrop() {
        (fragment() as BottomSheetDialogFragment).requireDialog().findViewById<View>(MaterialR.id.touch_outside)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The survey screen is the top activity while it shows, so resumes schedule no ping. */
    private fun surveyOnTop() {
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { topActivity = ComponentName(app, RefinerSurveyActivity::class.java) })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
    }

    /**
     * Throws if fewer requests have arrived, so callers wait with Await first.
     */
    private fun body(action: String, index: Int) = servers.received(action)[index].getAsJsonObject("body")

    @Test
    fun surveyScreenReportsShowSubmitAndDismissThroughTheViewModel() {
        servers = ServersStandIn.start()
        // Runs before initialize, so no resume during the test schedules a ping.
        surveyOnTop()
        Refiner.initialize(app, "project-1")
        Refiner.onShow { calls += "show $it" }
        Refiner.onNavigation { uuid, element, progress -> calls += "navigation $uuid $element $progress" }
        Refiner.onComplete { response, uuid -> calls += "complete $response $uuid" }
        Refiner.onDismiss { calls += "dismiss $it" }
        Refiner.onClose { calls += "close $it" }
        Refiner.setUser("user-1", linkedMapOf("plan" to "pro"))
        // The cart entry is merged into each submitted contactAttributes below.
        Refiner.addToResponse(hashMapOf("cart" to 3))

        val nps = open { Refiner.trackEvent("purchase_completed") }
        val webView = nps.fragment().requireView().findViewById<WebView>(R.id.refiner_web_view)
        assertEquals("https://api.refiner.io/mobile-sdk/v1/renderer", shadowOf(webView).lastLoadedUrl)
        // No real page loads, so page-finished is fired by hand, and render must then be called
        // with the form-nps JSON.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("render({\"uuid\":\"form-nps\""))
        val renderer = nps.renderer()
        renderer.show()
        // Partial submit sends the formViewUuid of the shown reply, once the fragment's view model has read it.
        val viewModel = RefinerSurveyFragment::class.java.getDeclaredField("viewModel\$delegate")
            .apply { isAccessible = true }.get(nps.fragment()) as Lazy<*>
        // The field holds the Lazy behind the delegated property, so value yields the view model.
        // Its mark-form-as-shown state has data only once the reply has arrived.
        Await.until { (viewModel.value as RefinerSurveyViewModel).markFormAsShownStateFlow.value.data != null }
        // The first shown form carries the traits from setUser.
        assertEquals("{\"plan\":\"pro\"}", body("mark-form-as-shown", 0)["contactAttributes"].toString())
        renderer.navigation("q1", "50")
        renderer.partialSubmit("{\"q1\":\"a\"}", null)
        Await.until { servers.received("submit-form").size == 1 }
        renderer.complete("response-1", "{\"q1\":\"b\"}", "{\"plan\":\"pro\"}")
        Await.until { servers.received("submit-form").size == 2 }
        // Each body holds that submit's answers plus the cart entry from addToResponse.
        assertEquals("{\"q1\":\"a\",\"cart\":3}", body("submit-form", 0)["contactAttributes"].toString())
        assertEquals("{\"q1\":\"b\",\"cart\":3}", body("submit-form", 1)["contactAttributes"].toString())
        // Both submits share one non-null formViewUuid.
        assertEquals(body("submit-form", 0)["formViewUuid"], body("submit-form", 1)["formViewUuid"])
        assertFalse(body("submit-form", 1)["formViewUuid"].isJsonNull)
        renderer.dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(nps.get().isFinishing)
        nps.destroy()
        // The dismiss-form request and the close callback are checked only after destroy.
        Await.until { servers.received("dismiss-form").size == 1 }
        assertEquals(
            listOf("show form-nps", "navigation form-nps q1 50", "complete response-1 form-nps", "dismiss form-nps", "close form-nps"),
            calls,
        )

        // Traits went with the first form shown only; a backdrop tap dismisses when backdropClose allows it.
        calls.clear()
        val welcome = open { Refiner.showForm("form-welcome") }
        welcome.renderer().show()
        Await.until { servers.received("mark-form-as-shown").size == 2 }
        // The second mark-form-as-shown carries no contactAttributes.
        assertNull(body("mark-form-as-shown", 1)["contactAttributes"])
        welcome.tapBackdrop()
        assertTrue(welcome.get().isFinishing)
        welcome.destroy()
        Await.until { servers.received("dismiss-form").size == 2 }
        assertEquals(listOf("show form-welcome", "dismiss form-welcome", "close form-welcome"), calls)

        calls.clear()
        val kept = open { Refiner.showForm("form-nps") }
        kept.tapBackdrop()
        // For form-nps a backdrop tap leaves the screen open. closeForm with an empty id still
        // finishes it and reports only close.
        assertFalse(kept.get().isFinishing)
        Refiner.closeForm("")
        ShadowLooper.idleMainLooper()
        assertTrue(kept.get().isFinishing)
        kept.destroy()

        val dismissed = open { Refiner.showForm("form-welcome") }
        // dismissForm finishes the screen and reports dismiss and then close, with the third
        // dismiss-form request.
        Refiner.dismissForm("form-welcome")
        ShadowLooper.idleMainLooper()
        assertTrue(dismissed.get().isFinishing)
        dismissed.destroy()
        Await.until { servers.received("dismiss-form").size == 3 }
        assertEquals(listOf("close form-nps", "dismiss form-welcome", "close form-welcome"), calls)

        // A rotation keeps the one survey, which still ends its screen, and reports no close.
        calls.clear()
        val rotated = open { Refiner.showForm("form-welcome") }
        val beforeRotation = rotated.get()
        rotated.recreate()
        ShadowLooper.idleMainLooper()
        // The pre-rotation instance is not finishing. The new instance's dismiss ends the screen
        // and reports a single dismiss and close.
        assertFalse(beforeRotation.isFinishing)
        rotated.renderer().dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(rotated.get().isFinishing)
        rotated.destroy()
        assertEquals(listOf("dismiss form-welcome", "close form-welcome"), calls)

        // Insets with the keyboard hidden and a navigation bar leave no negative keyboard inset.
        val window = Robolectric.buildActivity(android.app.Activity::class.java).setup().get().window
        ExtKt.fitSystemWindowsWithAdjustResize(window)
        val navigationBar = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, 48)).build()
        // The decor view's listener set by ExtKt produces the returned insets, here a 48 px bottom
        // system bar with no keyboard shown.
        val applied = ViewCompat.dispatchApplyWindowInsets(window.decorView, navigationBar)
        assertEquals(0, applied.getInsets(WindowInsetsCompat.Type.ime()).bottom)
    }
}
