package io.refiner.ui

import io.refiner.shared.model.request.FormActionRequest

/**
 * Builds a form-action request for one form from the view model's app info and configs, and sends
 * it through the model's mark-as-shown call when invoked.
 */
internal class MarkFormAsShownCall(
    private val viewModel: RefinerSurveyViewModel,
    private val formUuid: String,
) {
    /**
     * App info and status bar height are read at each invocation, not at construction.
     */
    suspend operator fun invoke() =
        viewModel.refinerModel.markFormAsShown(
            formActionRequest = FormActionRequest(
                formUuid = formUuid,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            )
        )
}
