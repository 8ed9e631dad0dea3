package io.refiner.ui

import io.refiner.shared.model.request.ShowFormRequest

/**
 * Requests the form with the given UUID from the Refiner model, using the
 * app info and the configured status bar height.
 */
internal class ShowFormCall(
    private val viewModel: RefinerSurveyViewModel,
    private val force: Boolean,
    private val formUuid: String
) {
    /**
     * App info and status bar height are read each time invoke runs, not when the call is built;
     * showForm's result is returned as is.
     */
    suspend operator fun invoke() =
        viewModel.refinerModel.showForm(
            showFormRequest = ShowFormRequest(
                forceFormView = force,
                formUuid = formUuid,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            ),
        )
}
