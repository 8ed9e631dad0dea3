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
     * Screen name, app info and status bar height are read each time invoke runs. The unnamed
     * false compiles only while it stays in the third parameter's position, with both named
     * arguments before it in theirs.
     */
    suspend operator fun invoke() =
        viewModel.refinerModel.submitForm(
            submitFormRequest = SubmitFormRequest(
                contactAttributes = contactAttributes,
                accountAttributes = accountAttributes,
                // third request flag is always sent as false
                false,
                formUuid = formUuid,
                screenName = viewModel.refinerModel.screenName,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            )
        )
}
