package io.refiner.ui

import io.refiner.shared.model.request.StartSessionRequest

/**
 * Starts a session through the Refiner model for the current screen, using the
 * app info and the configured status bar height.
 */
internal class StartSessionCall(
    private val viewModel: RefinerSurveyViewModel
) {
    /**
     * Screen name, app info and status bar height are read each time invoke runs, so a later
     * screen change is picked up.
     */
    suspend operator fun invoke() =
        viewModel.refinerModel.startSession(
            request = StartSessionRequest(
                screenName = viewModel.refinerModel.screenName,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            )
        )
}
