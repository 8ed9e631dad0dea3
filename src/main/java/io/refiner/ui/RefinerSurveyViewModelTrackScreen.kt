/*
 * Sends a track-screen request built from the given screen name, the view model's app info and its
 * configured status bar height.
 */
package io.refiner.ui

import io.refiner.shared.model.request.TrackScreenRequest

internal suspend fun RefinerSurveyViewModel.trackScreenRequest(screenName: String) = refinerModel.trackScreen(
    TrackScreenRequest(
        screenName = screenName,
        platform = appInfo.platform,
        osVersion = appInfo.osVersion,
        sdkVersion = appInfo.sdkVersion,
        statusBarHeight = refinerConfigs.statusBarHeight
    )
)
