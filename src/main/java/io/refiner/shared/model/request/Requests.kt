/*
 * One serializable body per survey-service call. All eight carry platform, osVersion, sdkVersion
 * and statusBarHeight as required constructor parameters, so a caller must always supply them.
 * Whichever user fields a body has are nullable and default to null. Attribute fields typed Any
 * are written through AnyAttributesSerializer, which forwards every method to
 * AnySerializer.INSTANCE by Kotlin class delegation.
 */
package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

// The bodies sent to the survey service. The user fields (locale, contactRemoteId,
// contactRemoteIdSignature) are filled in by RefinerModel from the stored settings.

/** AnySerializer as a Kotlin object, which the serialization plugin can name for attributes of any type. */
object AnyAttributesSerializer : KSerializer<Any> by AnySerializer.INSTANCE

/**
 * The only body with writeOperation; contactAttributes, like every Any field here, needs
 * AnyAttributesSerializer because the serialization plugin cannot find a serializer for Any by
 * itself.
 */
@Serializable
data class IdentifyUserRequest(
    val contactRemoteId: String? = null,
    @Serializable(with = AnyAttributesSerializer::class) val contactAttributes: Any? = null,
    val locale: String? = null,
    val contactRemoteIdSignature: String? = null,
    val writeOperation: String? = null,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
)

/**
 * Besides the four platform fields, eventName is the one parameter with no default, so an event
 * cannot be built without a name.
 */
@Serializable
data class TrackEventRequest(
    val eventName: String,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
    val locale: String? = null,
    val contactRemoteId: String? = null,
    val contactRemoteIdSignature: String? = null,
)

/**
 * screenName is nullable but has no default, so callers must pass it explicitly, even as null.
 */
@Serializable
data class TrackScreenRequest(
    val screenName: String?,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
    val locale: String? = null,
    val contactRemoteId: String? = null,
    val contactRemoteIdSignature: String? = null,
)

/**
 * Field for field the same as TrackScreenRequest and StartSessionRequest; only the type differs.
 */
@Serializable
data class PingRequest(
    val screenName: String?,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
    val locale: String? = null,
    val contactRemoteId: String? = null,
    val contactRemoteIdSignature: String? = null,
)

/**
 * Same fields as PingRequest; as there, screenName must be passed even when null.
 */
@Serializable
data class StartSessionRequest(
    val screenName: String?,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
    val locale: String? = null,
    val contactRemoteId: String? = null,
    val contactRemoteIdSignature: String? = null,
)

/**
 * showForm is the manual way to open a form, so manualFormView is set unless told otherwise.
 */
@Serializable
data class ShowFormRequest(
    val formUuid: String,
    val forceFormView: Boolean = false,
    val manualFormView: Boolean = true,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
    val locale: String? = null,
    val contactRemoteId: String? = null,
    val contactRemoteIdSignature: String? = null,
)

/**
 * Shared by submit and partial submit.
 */
@Serializable
data class SubmitFormRequest(
    @Serializable(with = AnyAttributesSerializer::class) val contactAttributes: Any? = null,
    @Serializable(with = AnyAttributesSerializer::class) val accountAttributes: Any? = null,
    val avoidLocaleUpdate: Boolean = false,
    val formUuid: String,
    val screenName: String? = null,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
    val locale: String? = null,
    val contactRemoteId: String? = null,
    val contactRemoteIdSignature: String? = null,
    val formViewUuid: String? = null,
)

/**
 * Shared by mark as shown and dismiss.
 */
@Serializable
data class FormActionRequest(
    val formUuid: String,
    val platform: String,
    val osVersion: String,
    val sdkVersion: String,
    val statusBarHeight: Int,
    val contactRemoteId: String? = null,
    val contactRemoteIdSignature: String? = null,
    val formViewUuid: String? = null,
    val manualFormView: Boolean = false,
    val forceFormView: Boolean = false,
    @Serializable(with = AnyAttributesSerializer::class) val contactAttributes: Any? = null,
)
