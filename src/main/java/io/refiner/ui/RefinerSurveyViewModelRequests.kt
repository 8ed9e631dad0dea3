/*
 * Suspending shortcuts on the view model: each builds the matching Call from the view model and
 * its arguments and invokes it at once, returning its result. Some constructors take arguments in
 * a different order from the shortcut: identifyUserRequest passes userId after contactAttributes,
 * and showFormRequest puts force before uuid.
 */
package io.refiner.ui

/**
 * The view model's requests; each Call reads the app info and configs at call time.
 */
internal suspend fun RefinerSurveyViewModel.identifyUserRequest(
    userId: String,
    contactAttributes: Any?,
    locale: String?,
    signature: String?,
    writeOperation: String?,
) = IdentifyUserCall(this, contactAttributes, userId, locale, signature, writeOperation)()

internal suspend fun RefinerSurveyViewModel.trackEventRequest(eventName: String) = TrackEventCall(this, eventName)()

internal suspend fun RefinerSurveyViewModel.showFormRequest(uuid: String, force: Boolean) = ShowFormCall(this, force, uuid)()

internal suspend fun RefinerSurveyViewModel.partialSubmitFormRequest(contactAttributes: Any?, accountAttributes: Any?, uuid: String) =
    PartialSubmitFormCall(this, contactAttributes, accountAttributes, uuid)()

internal suspend fun RefinerSurveyViewModel.submitFormRequest(contactAttributes: Any?, accountAttributes: Any?, uuid: String) =
    SubmitFormCall(this, contactAttributes, accountAttributes, uuid)()

internal suspend fun RefinerSurveyViewModel.dismissFormRequest(uuid: String) = DismissFormCall(this, uuid)()

internal suspend fun RefinerSurveyViewModel.markFormAsShownRequest(uuid: String) = MarkFormAsShownCall(this, uuid)()

internal suspend fun RefinerSurveyViewModel.pingRequest() = PingCall(this)()

internal suspend fun RefinerSurveyViewModel.startSessionRequest() = StartSessionCall(this)()
