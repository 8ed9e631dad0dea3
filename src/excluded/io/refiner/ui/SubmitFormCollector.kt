package io.refiner.ui

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Collects submit form results and applies each one on the main dispatcher.
 */
internal class SubmitFormCollector(
    private val viewModel: RefinerSurveyViewModel
) : FlowCollector<DataState<BaseResponse>> {
    override suspend fun emit(value: DataState<BaseResponse>) {
        // Suspends until the update finishes, so upstream waits and each result is applied on
        // Main, one at a time.
        withContext(Dispatchers.Main) {
            SubmitFormUpdate(viewModel, value).invoke()
        }
    }
}
