package io.refiner.ui

import io.refiner.shared.model.request.SubmitFormRequest

/**
 * Submits the form with the given UUID through the Refiner model, together with
 * the contact and account attributes, the current screen, the app info and the
 * configured status bar height.
 */
internal class SubmitFormCall(
    private val viewModel: RefinerSurveyViewModel,
    private val contactAttributes: Any?,
    private val accountAttributes: Any?,
    private val formUuid: String
) {
    /**
     * Screen name, app info and status bar height are read each time invoke runs.
     */
    suspend operator fun invoke() =
        viewModel.refinerModel.submitForm(
            submitFormRequest = SubmitFormRequest(
                contactAttributes = contactAttributes,
                accountAttributes = accountAttributes,
                avoidLocaleUpdate = false,
                formUuid = formUuid,
                screenName = viewModel.refinerModel.screenName,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            )
        )
}
