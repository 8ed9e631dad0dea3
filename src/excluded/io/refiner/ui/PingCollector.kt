package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Collects ping results and applies each one on the main dispatcher.
 */
internal class PingCollector(
    private val viewModel: RefinerSurveyViewModel
) : FlowCollector<DataState<BaseResponse>> {
    override suspend fun emit(value: DataState<BaseResponse>) {
        // Suspends until the update finishes, so upstream waits and results are applied one at a
        // time, in order.
        withContext(Dispatchers.Main) {
            PingUpdate(viewModel, value).invoke()
        }
    }
}
