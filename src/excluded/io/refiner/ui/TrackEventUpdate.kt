package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

/**
 * Applies a track event result to the view model.
 *
 * Publishes the DataState on the track event state flow, then passes the response's
 * pingAgainIn value (null when there is no data) to handlePingAgain.
 */
internal class TrackEventUpdate(
    private val viewModel: RefinerSurveyViewModel,
    private val dataState: DataState<BaseResponse>
) {
    /**
     * Runs for every result, including one without data, so handlePingAgain always gets called.
     */
    suspend operator fun invoke() {
        // Set before handlePingAgain, so the track event state already holds this result while it
        // runs.
        viewModel._trackEventStateFlow.value = dataState
        val pingAgainMins = dataState.data?.pingAgainIn
        viewModel.handlePingAgain(pingAgainIn = pingAgainMins)
    }
}
