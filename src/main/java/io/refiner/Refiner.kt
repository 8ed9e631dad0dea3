package io.refiner

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import io.refiner.shared.AppInfo
import io.refiner.shared.LibKoinContext
import io.refiner.shared.ext.toJsonElement
import io.refiner.shared.ext.toJsonObject
import io.refiner.shared.ext.toJsonString
import io.refiner.shared.initShared
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.RefinerConfigs
import io.refiner.shared.model.ScreenRules
import io.refiner.ui.RefinerSurveyActivity
import io.refiner.ui.RefinerSurveyActivityKt
import io.refiner.ui.RefinerSurveyFragment
import io.refiner.ui.RefinerSurveyViewModel
import io.refiner.utils.px2dp
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okio.FileSystem
import org.koin.androidx.fragment.dsl.fragment
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Core Refiner SDK singleton for managing surveys, forms, and user interactions.
 *
 * This object provides the main API for integrating Refiner surveys into Android applications.
 * It handles initialization, user management, event tracking and survey display.
 *
 * Example usage:
 * ```kotlin
 * Refiner.initialize(context, "your-project-id")
 * Refiner.setUser("user-123", traits)
 * Refiner.showForm("form-uuid")
 * ```
 */
object Refiner {
    /**
     * Keys read from the response's componentData.
     */
    private const val CONFIG = "config"
    private const val UUID = "uuid"

    /**
     * This is resolved from Koin on first use, so it only works after initialize has registered
     * the module. Reading it earlier fails instead of returning null.
     */
    private val context: Context by lazy {
        LibKoinContext.getKoinApp().koin.get<Context>()
    }
    private val viewModel: RefinerSurveyViewModel by lazy {
        LibKoinContext.getKoinApp().koin.get<RefinerSurveyViewModel>()
    }
    private var isInitialized = false

    private var onBeforeShowCallback: ((formUuid: String, componentData: JsonObject?) -> Unit)? = null
    /**
     * An explicit context is needed inside the Koin module, where the lazy context cannot be
     * resolved yet. Both paths open the same "REFINER_SETTINGS" file.
     */
    private fun getSharedPreferences(context: Context? = null) =
        (context ?: Refiner.context).getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE)

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun getStatusBarHeight(): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId).px2dp.toInt()
    }

    private fun isInitialized(): Boolean {
        if (isInitialized) return true
        Log.e("Refiner", "Please initialize Refiner first!")
        return false
    }

    /**
     * A known screen with no allow list is allowed unless it matches an exclude rule. An unknown
     * (null) screen is allowed only when there is no allow list. Otherwise the screen must match
     * an allow rule and no exclude rule, so an empty allow list blocks every screen.
     * Example: allow = [startswith "Home"], exclude = [eq "HomeDebug"] allows "HomeFeed" but not
     * "HomeDebug".
     */
    private fun isScreenAllowed(currentScreen: String?, rules: ScreenRules): Boolean {
        if (currentScreen != null && rules.allow == null) {
            return rules.exclude.orEmpty().none { matchesScreenRule(it.value, it.operator, currentScreen) }
        }
        if (currentScreen == null) return rules.allow == null

        val isExcluded = rules.exclude?.takeIf { it.isNotEmpty() }?.any {
            matchesScreenRule(it.value, it.operator, currentScreen)
        } == true
        val isAllowed = rules.allow?.takeIf { it.isNotEmpty() }?.any {
            matchesScreenRule(it.value, it.operator, currentScreen)
        } == true

        return !isExcluded && isAllowed
    }

    private fun matchesScreenRule(value: String, operator: String, currentScreen: String): Boolean {
        return when (operator) {
            "eq" -> currentScreen == value
            "startswith" -> currentScreen.startsWith(value)
            "contains" -> currentScreen.contains(value)
            "patternmatch" -> Regex("^" + value.replace("*", ".*") + "$").matches(currentScreen)
            else -> false
        }
    }

    private suspend fun checkAvailableSurvey(data: DataState<Any>) {
        // A response is shown only with no exception text and non-null data. An empty exception
        // string still goes to the error branch when data is null, so onError receives "". When
        // data and exception are both null, nothing happens.
        if (data.error.isNullOrEmpty() && data.data != null) {
            showSurvey(data)
        } else {
            val exception = data.error
            if (exception != null) {
                onErrorCallback?.invoke(exception)
                // An empty uuid is passed here, the same value closeForm("") uses for the current
                // survey.
                RefinerSurveyActivityKt.getForceClose()?.invoke("")
            }
        }
    }

    private suspend fun showSurvey(data: DataState<Any>) {
        val response = data.data as BaseResponse?
        val formUuid = response?.component
        val componentData = response?.componentData?.toJsonElement()?.jsonObject
        val customStyles = response?.styles
        val currentUuid = componentData?.get(UUID)?.jsonPrimitive?.content
        val currentConfig = componentData?.get(CONFIG)?.toJsonElement()?.jsonObject
        // Contextual data is read before the delay, so data added while waiting is not sent with
        // this survey.
        val contextualData = getSharedPreferences().getString("CONTEXTUAL_DATA", null)

        // Empty or missing component data ends here, before any delay, screen check or
        // onBeforeShow call.
        if (componentData == null || componentData.isEmpty()) return

        // The delay is in seconds, and screen rules are only checked when it is above zero. With a
        // delay of 0 or none, the survey opens without looking at LAST_TRACKED_SCREEN. Example:
        // onScreenDelay = 3 waits 3 s, then rechecks the screen.
        val onScreenDelay = response?.onScreenDelay?.toLong() ?: 0L
        if (onScreenDelay > 0) {
            delay(onScreenDelay.seconds)

            // Screen rules are checked against the last tracked screen once the delay has passed
            val screenRules = response?.screenRules
            if (screenRules != null) {
                val currentScreen = getSharedPreferences().getString("LAST_TRACKED_SCREEN", null)
                if (!isScreenAllowed(currentScreen, screenRules)) return
            }
        }

        // onBeforeShow gets the uuid and config from componentData, not the top-level component
        // value, and is skipped when that uuid is absent. It runs on the collector's coroutine,
        // before the switch to Main.
        if (currentUuid != null) {
            onBeforeShowCallback?.invoke(currentUuid, currentConfig)
        }

        withContext(Dispatchers.Main) {
            val intent = Intent(Refiner.context, RefinerSurveyActivity::class.java).apply {
                putExtras(Bundle().apply {
                    formUuid?.let { putString("component", it) }
                    putString("componentData", componentData.toString())
                    if (!customStyles.isNullOrEmpty()) putString("styles", customStyles)
                    // With no backdropClose value in the response, tapping the backdrop is allowed
                    // to close the survey.
                    putBoolean("backdropClose", response?.backdropClose ?: true)
                    putString("CONTEXTUAL_DATA", contextualData)
                })
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            Refiner.context.startActivity(intent)
        }
    }

    /**
     * Sets the callback to be executed before the survey is shown.
     * 
     * This callback is invoked right before the survey UI is displayed, allowing you to
     * perform any necessary preparations or checks.
     * 
     * Example usage:
     * ```kotlin
     * Refiner.onBeforeShow { formUuid, componentData ->
     *     // Perform checks before showing the survey
     *     if (shouldShowSurvey(formUuid)) {
     *         // Allow the survey to be displayed
     *     } else {
     *         // Optionally dismiss the survey
     *         Refiner.dismissForm(formUuid)
     *     }
     * }
     * ```
     * 
     * @param function Function to execute before showing. Receives:
     *        - formUuid: The unique identifier of the form about to be shown
     *        - componentData: The form component configuration (may be null)
     */
    fun onBeforeShow(function: (formUuid: String, componentData: JsonObject?) -> Unit) {
        onBeforeShowCallback = function
    }

    /**
     * Initializes the Refiner SDK with the specified project ID.
     *
     * This must be called once before any other SDK methods. Should be called in your Application's
     * onCreate() method.
     *
     * @param context The application context
     * @param projectId The unique project identifier from Refiner dashboard
     * @param stagingFormsEnabled Enable to test staging/draft surveys (default: false)
     */
    fun initialize(context: Context, projectId: String, stagingFormsEnabled: Boolean? = null) {
        // Later calls are ignored completely, so a different projectId or staging flag passed
        // afterwards has no effect.
        if (isInitialized) return
        initShared(
            module {
                // The application context is stored so that the singleton never holds on to an
                // Activity.
                single<Context> { context.applicationContext }
                single<SharedPreferences> { getSharedPreferences(context) }
                single<AppInfo> { AndroidLibraryInfo }
                single<FileSystem> { FileSystem.SYSTEM }
                // This is built lazily on first lookup, when Koin is already running, so
                // getStatusBarHeight can resolve the context. The height is converted from px to
                // dp and truncated by toInt.
                single<RefinerConfigs> {
                    RefinerConfigs(
                        projectId = projectId,
                        stagingFormsEnabled = stagingFormsEnabled ?: false,
                        statusBarHeight = getStatusBarHeight(),
                    )
                }

                single<ActivityManager> {
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                }

                viewModel<RefinerSurveyViewModel> {
                    RefinerSurveyViewModel(activityManager = get())
                }

                fragment<RefinerSurveyFragment> { RefinerSurveyFragment() }
            }
        ) {
            // The lifecycle callbacks drive the ping schedule of the same view model whose results
            // are collected below, so a form that a scheduled ping returns is shown.
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(viewModel)
            Log.i("Refiner", "Refiner SDK v${AndroidLibraryInfo.sdkVersion} initialized successfully!")
            // The flag must be set before setProject runs, because setProject checks it and would
            // otherwise only log an error and skip storing PROJECT_ID.
            isInitialized = true

            setProject(projectId)

            // Every result stream leads to the same show-or-error handling. These collectors live
            // in viewModelScope and stop when that scope is cancelled.
            viewModel.viewModelScope.launch {
                viewModel.identifyUserStateFlow.collect { data ->
                    checkAvailableSurvey(data)
                }
            }
            viewModel.viewModelScope.launch {
                viewModel.trackEventStateFlow.collect { data -> checkAvailableSurvey(data) }
            }
            viewModel.viewModelScope.launch {
                viewModel.trackScreenStateFlow.collect { data -> checkAvailableSurvey(data) }
            }
            viewModel.viewModelScope.launch {
                viewModel.showFormStateFlow.collect { data -> checkAvailableSurvey(data) }
            }
            viewModel.viewModelScope.launch {
                viewModel.pingStateFlow.collect { data -> checkAvailableSurvey(data) }
            }
            viewModel.viewModelScope.launch {
                viewModel.startSessionFlow.collect { data -> checkAvailableSurvey(data) }
            }
        }
    }

    /**
     * Sends a ping to the Refiner API to check for available surveys.
     */
    fun ping() {
        if (isInitialized()) {
            viewModel.ping()
        }
    }

    /**
     * Starts a new session and checks for eligible surveys.
     */
    fun startSession() {
        if (isInitialized()) {
            viewModel.startSession()
        }
    }

    /**
     * Resets the current user.
     *
     * This removes the user ID, the user traits and the set-user flag from local storage,
     * preparing the SDK for a new user.
     *
     * Example usage:
     * ```kotlin
     * Refiner.resetUser()
     * Refiner.setUser("new-user-123", newTraits)
     * ```
     */
    fun resetUser() {
        if (isInitialized()) {
            // The inner apply() is the editor's asynchronous commit. PROJECT_ID, LOCALE, SIGNATURE
            // and CONTEXTUAL_DATA are kept.
            getSharedPreferences().edit().apply {
                remove("USER_ID")
                remove("USER_TRAITS")
                remove("SET_USER_CALLED")
                apply()
            }
        }
    }

    /**
     * Adds contextual data to the next survey response.
     *
     * This data will be attached to the response when the user completes/close the survey.
     * Is useful to provide additional context like app state, feature flags, or user actions
     * that led to the survey. Passing null or an empty map clears the stored data.
     *
     * Example usage:
     * ```kotlin
     * Refiner.addToResponse(hashMapOf(
     *     "current_screen" to "checkout",
     *     "cart_value" to 99.99,
     *     "feature_flags" to hashMapOf("new_checkout" to true)
     * ))
     * ```
     *
     * @param contextualData Optional map of contextual data to attach
     */
    fun addToResponse(contextualData: HashMap<String, Any?>? = null) {
        if (!isInitialized()) return
        // Null or an empty map becomes a null string, and putString with null removes the key,
        // which clears the stored data.
        val data = contextualData?.takeIf { it.isNotEmpty() }?.toJsonString()
        getSharedPreferences().edit { putString("CONTEXTUAL_DATA", data) }
    }

    /**
     * Alias for addToResponse(). Attaches contextual data to be sent with the next response
     *
     * @param contextualData Optional map of contextual data to attach
     */
    fun attachToResponse(contextualData: HashMap<String, Any?>? = null) {
        addToResponse(contextualData)
    }

    /**
     * Closes a survey form programmatically.
     *
     * Use this when you need to close the survey not by user interaction
     *
     * Example usage:
     * ```kotlin
     * // Close a specific survey
     * Refiner.closeForm("feedback-form")
     *
     * // Close current survey if unknown
     * Refiner.closeForm("")
     * ```
     *
     * @param formUuid The UUID of the form to close
     */
    fun closeForm(formUuid: String) {
        if (isInitialized()) {
            // Only the UI close hook is called here. The view model is not notified, unlike in
            // dismissForm.
            RefinerSurveyActivityKt.getForceClose()?.invoke(formUuid)
        }
    }

    /**
     * Dismisses a survey form without user completion.
     *
     * Use this when you need to hide a survey programmatically (user not clicking directly on the backdrop)
     * without marking it as completed.
     *
     * Example usage:
     * ```kotlin
     * Refiner.dismissForm("feedback-form")
     * ```
     *
     * @param formUuid The UUID of the form to dismiss
     */
    fun dismissForm(formUuid: String) {
        if (isInitialized()) {
            // The view model is told about the dismissal before the UI is dismissed.
            viewModel.dismissForm(formUuid)
            RefinerSurveyActivityKt.getForceDismiss()?.invoke(formUuid)
        }
    }

    /**
     * Each callback slot holds one function, and setting it again replaces the previous one.
     */
    internal var onCloseCallback: ((formUuid: String) -> Unit)? = null
    internal var onCompleteCallback: ((responseId: Any?, formUuid: Any?) -> Unit)? = null
    internal var onDismissCallback: ((formUuid: String) -> Unit)? = null
    internal var onErrorCallback: ((error: String) -> Unit)? = null
    internal var onNavigationCallback: ((Any?, Any?, Any?) -> Unit)? = null
    internal var onShowCallback: ((formUuid: String) -> Unit)? = null

    /**
     * Sets the survey close callback.
     *
     * This callback is triggered when a survey is closed.
     *
     * Example usage:
     * ```kotlin
     * Refiner.onClose { formUuid ->
     *     // Log that user dismissed the survey
     *     analytics.logEvent("survey_dismissed", mapOf("form_uuid" to formUuid))
     * }
     * ```
     *
     * @param function Function to execute when survey is closed. Receives:
     *        - formUuid: The unique identifier of the closed form
     */
    fun onClose(function: (formUuid: String) -> Unit) {
        onCloseCallback = function
    }

    /**
     * Sets the survey completion callback.
     *
     * This callback is triggered when a user successfully completes and submits a survey.
     *
     * Example usage:
     * ```kotlin
     * Refiner.onComplete { responseId, formUuid ->
     *     // Track survey completion
     *     analytics.logEvent("survey_completed", mapOf(
     *         "response_id" to responseId,
     *         "form_uuid" to formUuid
     *     ))
     * }
     * ```
     *
     * @param function Function to execute when survey is completed. Receives:
     *        - responseId: The unique identifier of the survey response
     *        - formUuid: The unique identifier of the completed form
     */
    fun onComplete(function: (responseId: Any?, formUuid: Any?) -> Unit) {
        onCompleteCallback = function
    }

    /**
     * Sets the survey dismiss callback.
     *
     * This callback is triggered when the survey form is dismissed.
     *
     * Example usage:
     * ```kotlin
     * Refiner.onDismiss { formUuid ->
     *     // Log that survey was closed without response
     *     analytics.logEvent("survey_closed", mapOf("form_uuid" to formUuid))
     * }
     * ```
     *
     * @param function Function to execute when survey is dismissed. Receives:
     *        - formUuid: The unique identifier of the dismissed form
     */
    fun onDismiss(function: (formUuid: String) -> Unit) {
        onDismissCallback = function
    }

    /**
     * Sets the error callback.
     *
     * This callback is triggered when an error occurs during survey operations.
     *
     * Example usage:
     * ```kotlin
     * Refiner.onError { errorMessage ->
     *     // Log error for debugging
     *     Log.e("MyApp", "Refiner error: $errorMessage")
     *
     * }
     * ```
     *
     * @param function Function to execute when an error occurs. Receives:
     *        - error: The error message describing what went wrong
     */
    fun onError(function: (error: String) -> Unit) {
        onErrorCallback = function
    }

    /**
     * Sets the navigation callback.
     *
     * This callback is triggered when a survey navigates between its steps.
     *
     * @param function Function to execute when navigation occurs. Receives the navigation details.
     */
    fun onNavigation(function: (Any?, Any?, Any?) -> Unit) {
        onNavigationCallback = function
    }

    /**
     * Sets the survey display callback.
     *
     * This callback is triggered when a survey form is displayed to the user.
     *
     * Example usage:
     * ```kotlin
     * Refiner.onShow { formUuid ->
     *     // Track that survey was shown
     *     analytics.logEvent("survey_shown", mapOf("form_uuid" to formUuid))
     *
     *     // Pause other UI elements
     *     pauseBackgroundAudio()
     * }
     * ```
     *
     * @param function Function to execute when survey is shown. Receives:
     *        - formUuid: The unique identifier of the displayed form
     */
    fun onShow(function: (formUuid: String) -> Unit) {
        onShowCallback = function
    }

    /**
     * Stores the project ID used by the SDK.
     *
     * @param projectId The unique project identifier from Refiner dashboard
     */
    fun setProject(projectId: String) {
        if (isInitialized()) {
            getSharedPreferences().edit {
                putString("PROJECT_ID", projectId)
            }
        }
    }

    /**
     * Identifies the current user in the SDK and sends it to the server.
     *
     * The user ID, locale and signature are stored locally. The user is sent to the server
     * only when the user ID is not empty.
     *
     * @param userId Unique user identifier
     * @param traits Optional user attributes for targeting
     * @param locale Optional locale preference for the user
     * @param signature Optional user signature token
     * @param writeOperation How the traits are written (default: APPEND)
     */
    fun identifyUser(
        userId: String,
        traits: LinkedHashMap<String, Any?>? = null,
        locale: String? = null,
        signature: String? = null,
        writeOperation: WriteOperation? = WriteOperation.APPEND,
    ) {
        if (isInitialized()) {
            // A null signature removes the stored one, but a null locale keeps the previous
            // locale. Traits are sent but not stored here, and SET_USER_CALLED is not set.
            getSharedPreferences().edit {
                putString("USER_ID", userId)
                locale?.let { putString("LOCALE", it) }
                putString("SIGNATURE", signature)
            }

            // An empty userId is still stored locally, but no request is made.
            if (userId.isNotEmpty()) {
                // The operation is sent as "append" or "replace", or as null when writeOperation
                // is null.
                viewModel.identifyUser(userId, traits?.toJsonObject(), locale, signature, writeOperation?.name?.lowercase())
            }
        }
    }

    /**
     * Sets the current user for tracking and survey targeting.
     *
     * User traits/attributes are optional and can be used for targeting.
     * The user data is stored locally.
     *
     * Example usage:
     * ```kotlin
     * Refiner.setUser("user-123", hashMapOf("email" to "user@example.com", "age" to 25))
     * ```
     *
     * @param userId Unique user identifier
     * @param traits Optional user attributes for targeting
     * @param locale Optional locale preference for the user
     * @param signature Optional user signature token
     */
    fun setUser(
        userId: String,
        traits: LinkedHashMap<String, Any?>? = null,
        locale: String? = null,
        signature: String? = null,
    ) {
        if (isInitialized()) {
            // Null traits keep any previously stored traits, while a null signature clears the
            // stored one. In this method the user is only stored locally.
            getSharedPreferences().edit {
                putString("USER_ID", userId)
                traits?.let { putString("USER_TRAITS", it.toJsonString()) }
                locale?.let { putString("LOCALE", it) }
                putString("SIGNATURE", signature)
                putBoolean("SET_USER_CALLED", true)
            }
        }
    }

    /**
     * Displays a specific form/survey to the user.
     *
     * Example usage:
     * ```kotlin
     * Refiner.showForm("feedback-survey")
     * ```
     *
     * @param formUuid Unique identifier of the form to show
     * @param bypassConfig If true, shows form regardless of display rules (default: false)
     */
    fun showForm(
        formUuid: String,
        bypassConfig: Boolean = false,
    ) {
        if (isInitialized()) {
            viewModel.showForm(formUuid, bypassConfig)
        }
    }

    /**
     * Tracks an event for the current user, showing any survey associated with the event.
     *
     * Events can trigger survey display rules and are used for behavioral targeting.
     *
     *
     * Example usage:
     * ```kotlin
     * Refiner.trackEvent("purchase_completed")
     * ```
     *
     * @param eventName The name of the event to track
     */
    fun trackEvent(eventName: String) {
        if (isInitialized()) {
            viewModel.trackEvent(eventName)
        }
    }

    /**
     * Tracks a screen view for the current user, showing any survey associated with the screen.
     *
     * Screen tracking enables screen-based targeting rules. This should be called
     * whenever user navigates to a new screen in your app.

     *
     * Example usage:
     * ```kotlin
     * // In your activity or fragment
     * Refiner.trackScreen("HomeScreen")
     * ```
     *
     * @param screenName The name of the screen to track
     */
    fun trackScreen(screenName: String) {
        if (isInitialized()) {
            viewModel.trackScreen(screenName)
        }
    }

    /**
     * Defines how user traits are written when identifying a user
     */
    enum class WriteOperation {
        /**
         * Sent lowercased, as "append" or "replace".
         */
        APPEND, // Default
        REPLACE
    }
}
