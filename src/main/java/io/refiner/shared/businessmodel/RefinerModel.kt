/*
 * Wraps each remote call of the survey service as a cold Flow that first emits a loading DataState
 * and then one result state, holding either the BaseResponse or an error message. Each public
 * method hands off to a private suspend helper. The helper fills the request from the injected
 * Settings store, requires a stored project id, calls RefinerApi, and turns a response error or a
 * thrown exception into an error state. Calls share state through Settings keys and one in-memory
 * field. identifyUser stores the signature that later requests send, and showForm stores view
 * flags that markFormAsShown reads and resets. markFormAsShown keeps the form view id that submit,
 * partial submit and dismiss send, so a form is normally marked as shown first.
 */
package io.refiner.shared.businessmodel

import co.touchlab.stately.ensureNeverFrozen
import com.russhwolf.settings.Settings
import io.refiner.shared.LibKoinComponent
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.ext.addUpdateJsoObject
import io.refiner.shared.ext.toJsonElement
import io.refiner.shared.ext.toJsonString
import io.refiner.shared.injectLogger
import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.StartSessionRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import org.koin.core.component.inject

/**
 * Implements LibKoinComponent so the inject and injectLogger delegates below can resolve
 * dependencies from the library's Koin container.
 */
class RefinerModel : LibKoinComponent {
    /**
     * Stores the signature from a successful identify call, or deletes the stored one when it is
     * null. Every later request reads it through getSignature, so an identify call without a
     * signature clears one set earlier.
     */
    private fun setSignature(signature: String? = null) {
        if (signature != null) {
            settings.putString("SIGNATURE", signature)
        } else {
            settings.remove("SIGNATURE")
        }
    }

    /**
     * Persisted in Settings rather than in memory, so the value outlives this instance. Assigning
     * null removes the key instead of storing anything. startSession, ping and trackScreen
     * overwrite it when their flows are collected.
     */
    var screenName: String?
        get() = settings.getStringOrNull("SCREEN_NAME")
        set(value) {
            if (value != null) {
                settings.putString("SCREEN_NAME", value)
            } else {
                settings.remove("SCREEN_NAME")
            }
        }

    /**
     * Only trackScreen writes this, while startSession and ping also change screenName. For
     * example, after trackScreen with "Home" and then ping with "Cart", screenName is "Cart" while
     * this stays "Home".
     */
    var lastTrackedScreen: String?
        get() = settings.getStringOrNull("LAST_TRACKED_SCREEN")
        set(value) {
            if (value != null) {
                settings.putString("LAST_TRACKED_SCREEN", value)
            } else {
                settings.remove("LAST_TRACKED_SCREEN")
            }
        }

    /**
     * Set from the response of the last successful markFormAsShown. It lives only in memory, so in
     * a fresh instance it is null and submit, partial submit and dismiss send null.
     */
    private var formViewUuid: String? = null

    init {
        // Stately makes any later attempt to freeze this instance throw, so its mutable fields
        // stay writable under the Kotlin/Native freezing model.
        ensureNeverFrozen()
    }

    /**
     * The flow is cold: nothing is sent until it is collected, and each collection sends a new
     * request.
     */
    fun identifyUser(identifyUserRequest: IdentifyUserRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val result = identifyUserViaNetwork(identifyUserRequest)
        emit(result)
    }

    private suspend fun identifyUserViaNetwork(request: IdentifyUserRequest): DataState<BaseResponse> {
        return try {
            // Only the project id is required here; no stored user id is checked, and the request
            // goes out as the caller built it.
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.identifyUser(request, projectId)
            // A response that carries an error is reported as a failure even though the call
            // returned. In that case the signature below is not stored.
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"IdentifyUser request sent"}
            logger.i {"userId: ${request.contactRemoteId}"}
            request.contactAttributes?.let { logger.i { "userTraits: ${it.toJsonString()}" } }
            request.locale?.let { logger.i { "locale: $it" } }
            // Only a mask is logged, never the signature value.
            request.contactRemoteIdSignature?.let { logger.i { "signature: ***" } }
            // Runs only after a successful response, so a failed identify leaves the earlier
            // signature in place.
            setSignature(request.contactRemoteIdSignature)
            logger.i {"writeOperation: ${request.writeOperation}"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            // Any exception, such as a network or serialization failure, becomes an error state.
            // The fallback text covers exceptions that have no message.
            DataState(error = e.message ?: "Unknown error during identifyUser!")
        }

    }

    fun startSession(request: StartSessionRequest): Flow<DataState<BaseResponse>> = flow {
        // Runs on collection and before the network call, so the stored screen name changes even
        // if the request then fails.
        screenName = request.screenName
        emit(DataState(loading = true))
        val result = startSessionViaNetwork(request)
        emit(result)
    }

    private suspend fun startSessionViaNetwork(request: StartSessionRequest): DataState<BaseResponse> {
        return try {
            // The user id is checked before the project id, so with neither stored the result is
            // the user id error.
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)
            // Shadows the parameter. The caller's locale, contact id and signature are replaced by
            // the stored values, even when a stored value is null.
            val request = request.copy(
                locale = getLocale(),
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.startSession(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"StartSession request sent"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during startSession!")
        }

    }

    fun showForm(showFormRequest: ShowFormRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val result = showFormViaNetwork(showFormRequest)
        emit(result)
    }

    private suspend fun showFormViaNetwork(request: ShowFormRequest): DataState<BaseResponse> {
        return try {
            // The view flags are saved before any check, so they stay in Settings even when this
            // call fails for a missing user or project id; markFormAsShown later reads and resets
            // them.
            manualFormView = request.manualFormView
            forceFormView = request.forceFormView

            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)
            val request = request.copy(
                locale = getLocale(),
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.showForm(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"ShowForm request sent for formId: ${request.formUuid}"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during showForm!")
        }

    }

    fun ping(pingRequest: PingRequest): Flow<DataState<BaseResponse>> = flow {
        // Like startSession, this records the screen before the request, whatever the outcome.
        screenName = pingRequest.screenName
        emit(DataState(loading = true))
        val result = pingViaNetwork(pingRequest)
        emit(result)
    }

    private suspend fun pingViaNetwork(request: PingRequest): DataState<BaseResponse> {
        return try {
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)
            val request = request.copy(
                locale = getLocale(),
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.ping(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"Ping request sent"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during ping!")
        }

    }

    fun trackScreen(trackScreenRequest: TrackScreenRequest): Flow<DataState<BaseResponse>> = flow {
        // Both stored screen keys are updated before the request, so they change even when
        // tracking fails.
        screenName = trackScreenRequest.screenName
        lastTrackedScreen = trackScreenRequest.screenName
        emit(DataState(loading = true))
        val result = trackScreenViaNetwork(trackScreenRequest)
        emit(result)
    }

    private suspend fun trackScreenViaNetwork(request: TrackScreenRequest): DataState<BaseResponse> {
        return try {
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)
            val request = request.copy(
                locale = getLocale(),
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.trackScreen(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"TrackScreen request sent for screenName: ${request.screenName}"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during trackScreen!")
        }

    }

    /**
     * Unlike the screen calls, this leaves the stored screen keys untouched.
     */
    fun trackEvent(trackEventRequest: TrackEventRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val result = trackEventViaNetwork(trackEventRequest)
        emit(result)
    }

    private suspend fun trackEventViaNetwork(request: TrackEventRequest): DataState<BaseResponse> {
        return try {
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)
            val request = request.copy(
                locale = getLocale(),
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.trackEvent(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"TrackEvent request sent for eventName: ${request.eventName}"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during trackEvent!")
        }

    }

    fun submitForm(submitFormRequest: SubmitFormRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val result = submitFormViaNetwork(submitFormRequest)
        emit(result)
    }

    private suspend fun submitFormViaNetwork(request: SubmitFormRequest): DataState<BaseResponse> {
        return try {
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)

            // Stored contextual data is merged into the contact attributes when both are JSON objects
            val mergedContactAttributes = getContextualData()?.let { contextualData ->
                request.contactAttributes?.toJsonElement()?.jsonObject?.let { userContactAttrObj ->
                    val contextDataObj = Json.parseToJsonElement(contextualData) as JsonObject
                    // jsonObject throws when the attributes are not a JSON object, and the cast
                    // throws when the contextual data is not one. Either case ends in the catch as
                    // an error state. With no contact attributes the inner let yields null, and
                    // the elvis falls back to that null.
                    userContactAttrObj.addUpdateJsoObject(contextDataObj)
                }
            } ?: request.contactAttributes

            // No locale is added here. formViewUuid ties the answers to the view recorded by the
            // last markFormAsShown.
            val request = request.copy(
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
                formViewUuid = formViewUuid,
                contactAttributes = mergedContactAttributes
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.submitForm(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"SubmitForm request sent for formId: ${request.formUuid}"}
            // Logs the attributes after the merge, which are what was actually sent.
            mergedContactAttributes?.let { logger.i {it.toJsonString().toString()} }
            request.accountAttributes?.let { logger.i {it.toJsonString().toString()} }
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during submitForm!")
        }

    }

    /**
     * Same flow as submitForm, including the contextual data merge and the form view id, but it
     * calls the partial submit endpoint.
     */
    fun partialSubmitForm(submitFormRequest: SubmitFormRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val result = partialSubmitFormViaNetwork(submitFormRequest)
        emit(result)
    }

    private suspend fun partialSubmitFormViaNetwork(request: SubmitFormRequest): DataState<BaseResponse> {
        return try {
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)

            // Stored contextual data is merged into the contact attributes when both are JSON objects
            val mergedContactAttributes = getContextualData()?.let { contextualData ->
                request.contactAttributes?.toJsonElement()?.jsonObject?.let { userContactAttrObj ->
                    val contextDataObj = Json.parseToJsonElement(contextualData) as JsonObject
                    // Same merge rules as submitForm: non-object attributes or contextual data end
                    // as an error state.
                    userContactAttrObj.addUpdateJsoObject(contextDataObj)
                }
            } ?: request.contactAttributes

            val request = request.copy(
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
                formViewUuid = formViewUuid,
                contactAttributes = mergedContactAttributes
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.partialSubmitForm(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"PartialSubmitForm request sent for formId: ${request.formUuid}"}
            mergedContactAttributes?.let { logger.i {it.toJsonString().toString()} }
            request.accountAttributes?.let { logger.i {it.toJsonString().toString()} }
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during partialSubmitForm!")
        }
    }

    fun markFormAsShown(formActionRequest: FormActionRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val result = markFormAsShownViaNetwork(formActionRequest)
        emit(result)
    }

    private suspend fun markFormAsShownViaNetwork(request: FormActionRequest): DataState<BaseResponse> {
        return try {
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)
            // The form view id is sent as null here; the id used by later form calls comes from
            // this call's response.
            var request = request.copy(
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
                formViewUuid = null,
                manualFormView = manualFormView,
                forceFormView = forceFormView
            )
            // When SET_USER_CALLED is set, the stored traits are sent as contact attributes once
            // and then deleted, so a second call sends null attributes. Traits that are not a JSON
            // object make decoding throw, and the catch reports it.
            if (setUserCalled) {
                val userTraits = getUserTraits()
                val networkUserAttributes = userTraits?.let { Json.decodeFromString(JsonObject.serializer(), userTraits) }
                request = request.copy(contactAttributes = networkUserAttributes)
                settings.remove("USER_TRAITS")
            }
            // Reset before the project check and the API call, so the flags are cleared even when
            // the request fails. A showForm with forceFormView true therefore affects at most the
            // next markFormAsShown.
            manualFormView = false
            forceFormView = false

            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.markFormAsShown(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            // Assigned only on success, so a failed call keeps the previous id for submit and
            // dismiss.
            formViewUuid = result.formViewUuid
            logger.i {"*************"}
            logger.i {"MarkFormAsShown request sent for formId: ${request.formUuid}"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during markFormAsShown!")
        }
    }

    fun dismissForm(formActionRequest: FormActionRequest): Flow<DataState<BaseResponse>> = flow {
        emit(DataState(loading = true))
        val result = dismissFormViaNetwork(formActionRequest)
        emit(result)
    }

    private suspend fun dismissFormViaNetwork(request: FormActionRequest): DataState<BaseResponse> {
        return try {
            val userId = getUserId() ?: return DataState(error = USER_ID_REQUIRED)
            // Contact attributes are cleared so a dismissal never carries them, and no locale is
            // added.
            val request = request.copy(
                contactRemoteId = userId,
                contactRemoteIdSignature = getSignature(),
                formViewUuid = formViewUuid,
                contactAttributes = null
            )
            val projectId = getProjectId() ?: return DataState(error = PROJECT_ID_REQUIRED)
            val result: BaseResponse = refinerApi.dismissForm(request, projectId)
            result.error?.let {
                return DataState(error = it)
            }
            logger.i {"*************"}
            logger.i {"DismissForm request sent for formId: ${request.formUuid}"}
            logger.i {"*************"}
            DataState(data = result)
        } catch (e: Exception) {
            DataState(error = e.message ?: "Unknown error during dismissForm!")
        }
    }

    /**
     * Koin resolves these lazily on first access. Property delegates are created in declaration
     * order after the init block above, so that block must not use them.
     */
    private val refinerApi: RefinerApi by inject()
    private val settings: Settings by inject()

    /**
     * Each of these getters returns null when its key was never stored; the helpers turn a missing
     * user or project id into the errors below.
     */
    private fun getLocale(): String? {
        return settings.getStringOrNull("LOCALE")
    }

    private fun getUserId(): String? {
        return settings.getStringOrNull("USER_ID")
    }

    private fun getProjectId(): String? {
        return settings.getStringOrNull("PROJECT_ID")
    }

    private fun getSignature(): String? {
        return settings.getStringOrNull("SIGNATURE")
    }

    private fun getUserTraits(): String? {
        return settings.getStringOrNull("USER_TRAITS")
    }

    private fun getContextualData(): String? {
        return settings.getStringOrNull("CONTEXTUAL_DATA")
    }

    /**
     * Reads false when never stored; showForm writes it and markFormAsShown resets it.
     */
    private var forceFormView: Boolean
        get() = settings.getBoolean("FORCE_FORM_VIEW", false)
        set(value) {
            settings.putBoolean("FORCE_FORM_VIEW", value)
        }

    /**
     * Never written by this class; it only decides whether markFormAsShown sends the stored
     * traits.
     */
    private val setUserCalled: Boolean
        get() = settings.getBoolean("SET_USER_CALLED", false)

    /**
     * Same lifecycle as forceFormView: saved by showForm, then sent and reset by markFormAsShown.
     */
    private var manualFormView: Boolean
        get() = settings.getBoolean("MANUAL_FORM_VIEW", false)
        set(value) {
            settings.putBoolean("MANUAL_FORM_VIEW", value)
        }

    /**
     * Tagged with this instance; messages are passed as lambdas, so their text is built only when
     * the logger evaluates them.
     */
    private val logger by injectLogger(this)

    companion object {
        // Error texts returned in a DataState when the Settings lookups at the start of a helper
        // find no value.
        private const val PROJECT_ID_REQUIRED = "ProjectId is required!"
        private const val USER_ID_REQUIRED = "UserId is required!"
    }
}
