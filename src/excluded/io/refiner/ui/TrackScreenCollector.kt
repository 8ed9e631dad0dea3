package io.refiner.ui

import ck.c_2

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.DataState

import zj.b1_2
import zj.i_2

private class TrackScreenCollector(
    private val viewModel: RefinerSurveyViewModel
) : c_2<DataState<BaseResponse>> {

    /**
     * Each emitted state is stored before its pingAgainIn goes to handlePingAgain; that value is
     * null when the state has no data.
     */
    override suspend fun emit(state: DataState<BaseResponse>) {
        i_2.g(b1_2.c()) {
            with(viewModel) {
                _trackScreenStateFlow.value = state
                handlePingAgain(state.data?.pingAgainIn)
            }
        }
    }
}
