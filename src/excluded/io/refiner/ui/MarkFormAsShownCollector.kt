/*
 * Collects mark-as-shown results, publishing each one on the view model's mark-as-shown state flow
 * and forwarding its ping-again value, both on the main thread.
 */
package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class MarkFormAsShownCollector(
    private val viewModel: RefinerSurveyViewModel,
) : FlowCollector<DataState<BaseResponse>> {
    override suspend fun emit(dataState: DataState<BaseResponse>) {
        withContext(Dispatchers.Main) {
            viewModel._markFormAsShownStateFlow.value = dataState
            // When the state carries no data, null is passed on.
            viewModel.handlePingAgain(dataState.data?.pingAgainIn)
        }
    }
}
