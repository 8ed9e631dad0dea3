/*
 * Collects track-screen results on the main thread, storing each state in the view model's
 * track-screen state flow and passing any ping-again value from its data to handlePingAgain.
 */
package io.refiner.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

private class TrackScreenCollector(
    private val viewModel: RefinerSurveyViewModel
) : FlowCollector<DataState<BaseResponse>> {

    override suspend fun emit(state: DataState<BaseResponse>) {
        withContext(Dispatchers.Main) {
            with(viewModel) {
                _trackScreenStateFlow.value = state
                handlePingAgain(state.data?.pingAgainIn)
            }
        }
    }
}
