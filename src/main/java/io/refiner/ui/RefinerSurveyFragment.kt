/*
 * Shows one form in a bottom sheet. componentData and styles come from the fragment arguments, a
 * WebView loads the renderer page, and each time the page finishes it calls render with both. The
 * renderer then drives the fragment through the bridge, whose calls go to the view model and to
 * the static callbacks on Refiner. A back press, a backdrop tap or the renderer's dismiss reports
 * a dismissal, while any dismissal, reported or not, runs the finish callback if one was set.
 */
package io.refiner.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import io.refiner.R
import io.refiner.Refiner
import io.refiner.shared.LibKoinComponent
import io.refiner.shared.api.ApiKt
import io.refiner.shared.api.Environment
import io.refiner.ui.base.BaseBottomSheetDialogFragment
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The survey screen: a bottom sheet hosting the survey service's web renderer, which draws the
 * form of componentData and reports through the RefinerBridge interface.
 */
class RefinerSurveyFragment : BaseBottomSheetDialogFragment(R.layout.fragment_refiner_survey), LibKoinComponent {
    private val viewModel: RefinerSurveyViewModel by lazy { getKoin().get() }
    private var activityFinishCallback: (() -> Unit)? = null

    /**
     * Without the argument this is "{}", which has no uuid, so formUuid becomes the empty string;
     * a value that is not a JSON object makes formUuid throw on first use.
     */
    private val componentData: String by lazy { arguments?.getString("componentData") ?: "{}" }
    private val formUuid: String by lazy {
        Json.parseToJsonElement(componentData).jsonObject["uuid"]?.jsonPrimitive?.content.orEmpty()
    }

    fun setActivityFinishCallback(callback: () -> Unit) {
        activityFinishCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // Backdrop taps close the sheet unless backdropClose is false; with no arguments or no
            // such key it counts as true.
            setCanceledOnTouchOutside(arguments?.getBoolean("backdropClose", true) ?: true)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.requireViewById<WebView>(R.id.refiner_web_view)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(Bridge(), "RefinerBridge")
        // JsonPrimitive prints a quoted, escaped JSON string, or null for a missing argument, so
        // styles can be spliced into the script; componentData instead goes in raw as an object
        // literal.
        val styles = JsonPrimitive(arguments?.getString("styles"))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Runs on every finished load, so a reload renders the form again.
                view.evaluateJavascript("render($componentData, $styles)", null)
            }
        }
        webView.loadUrl(ApiKt.getUrl(Environment.PROD) + "/mobile-sdk/v1/renderer")
    }

    /** A backdrop tap or the back key: the user dismissed the form. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissedByUser()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activityFinishCallback?.invoke()
    }

    private fun dismissedByUser() {
        viewModel.dismissForm(formUuid)
        Refiner.onDismissCallback?.invoke(formUuid)
    }

    /**
     * null stays null; anything else is parsed and throws on malformed JSON.
     */
    private fun attributes(json: String?) = json?.let { Json.parseToJsonElement(it) }

    /** What the renderer calls; each call is handled on the main thread. */
    inner class Bridge {
        /**
         * Interface methods are called off the main thread; once the fragment has no activity, the
         * block is dropped.
         */
        private fun onMain(block: () -> Unit) {
            activity?.runOnUiThread(block)
        }

        @JavascriptInterface
        fun show() = onMain {
            viewModel.markFormAsShown(formUuid)
            Refiner.onShowCallback?.invoke(formUuid)
        }

        @JavascriptInterface
        fun navigation(formElement: String?, progress: String?) = onMain {
            Refiner.onNavigationCallback?.invoke(formUuid, formElement, progress)
        }

        @JavascriptInterface
        fun partialSubmit(contactAttributes: String?, accountAttributes: String?) = onMain {
            viewModel.partialSubmitForm(attributes(contactAttributes), attributes(accountAttributes), formUuid)
        }

        @JavascriptInterface
        fun complete(responseId: String?, contactAttributes: String?, accountAttributes: String?) = onMain {
            viewModel.submitForm(attributes(contactAttributes), attributes(accountAttributes), formUuid)
            Refiner.onCompleteCallback?.invoke(responseId, formUuid)
        }

        /**
         * The dismissal is reported here rather than in onCancel, because dismiss() does not
         * cancel the dialog, so onCancel does not run on this path.
         */
        @JavascriptInterface
        fun dismiss() = onMain {
            dismissedByUser()
            this@RefinerSurveyFragment.dismiss()
        }
    }
}
