package io.refiner.ui

import io.refiner.shared.model.request.TrackEventRequest

/**
 * Tracks the named event through the Refiner model, using the app info and the
 * configured status bar height.
 */
internal class TrackEventCall(
    private val viewModel: RefinerSurveyViewModel,
    private val eventName: String,
) {
    /**
     * App info and status bar height are read each time invoke runs, not when the call is built;
     * trackEvent's result is returned as is.
     */
    suspend operator fun invoke() =
        viewModel.refinerModel.trackEvent(
            trackEventRequest = TrackEventRequest(
                eventName = eventName,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight
            ),
        )
}
