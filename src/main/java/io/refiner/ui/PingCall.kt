/*
 * Sends a ping carrying the model's current screen name plus the view model's app info and status
 * bar height whenever invoked, returning the model's result.
 */
package io.refiner.ui

import io.refiner.shared.model.request.PingRequest

internal class PingCall(
    private val viewModel: RefinerSurveyViewModel,
) {
    suspend operator fun invoke() =
        viewModel.refinerModel.ping(
            pingRequest = PingRequest(
                screenName = viewModel.refinerModel.screenName,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            )
        )
}
