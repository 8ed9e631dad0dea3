/*
 * Sends a partial submission for one form, combining caller attributes with the model's current
 * screen name and the view model's app info, when invoked.
 */
package io.refiner.ui

import io.refiner.shared.model.request.SubmitFormRequest

internal class PartialSubmitFormCall(
    private val viewModel: RefinerSurveyViewModel,
    private val contactAttributes: Any?,
    private val accountAttributes: Any?,
    private val formUuid: String,
) {
    suspend operator fun invoke() =
        viewModel.refinerModel.partialSubmitForm(
            submitFormRequest = SubmitFormRequest(
                contactAttributes = contactAttributes,
                accountAttributes = accountAttributes,
                avoidLocaleUpdate = true,
                formUuid = formUuid,
                screenName = viewModel.refinerModel.screenName,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            )
        )
}
