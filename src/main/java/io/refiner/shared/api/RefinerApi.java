package io.refiner.shared.api;

import io.refiner.shared.model.BaseResponse;
import io.refiner.shared.model.request.FormActionRequest;
import io.refiner.shared.model.request.IdentifyUserRequest;
import io.refiner.shared.model.request.PingRequest;
import io.refiner.shared.model.request.ShowFormRequest;
import io.refiner.shared.model.request.StartSessionRequest;
import io.refiner.shared.model.request.SubmitFormRequest;
import io.refiner.shared.model.request.TrackEventRequest;
import io.refiner.shared.model.request.TrackScreenRequest;

import kotlin.coroutines.Continuation;

/**
 * Every method takes a request model, a plain string and a continuation, and returns Object; the
 * string's meaning is not fixed by this interface.
 */
public interface RefinerApi {
    /**
     * dismissForm and markFormAsShown share FormActionRequest; submitForm and partialSubmitForm
     * share SubmitFormRequest.
     */
    Object dismissForm(FormActionRequest formActionRequest, String str, Continuation<? super BaseResponse> continuation);

    Object identifyUser(IdentifyUserRequest identifyUserRequest, String str, Continuation<? super BaseResponse> continuation);

    Object markFormAsShown(FormActionRequest formActionRequest, String str, Continuation<? super BaseResponse> continuation);

    Object partialSubmitForm(SubmitFormRequest submitFormRequest, String str, Continuation<? super BaseResponse> continuation);

    Object ping(PingRequest pingRequest, String str, Continuation<? super BaseResponse> continuation);

    Object showForm(ShowFormRequest showFormRequest, String str, Continuation<? super BaseResponse> continuation);

    Object startSession(StartSessionRequest startSessionRequest, String str, Continuation<? super BaseResponse> continuation);

    Object submitForm(SubmitFormRequest submitFormRequest, String str, Continuation<? super BaseResponse> continuation);

    Object trackEvent(TrackEventRequest trackEventRequest, String str, Continuation<? super BaseResponse> continuation);

    Object trackScreen(TrackScreenRequest trackScreenRequest, String str, Continuation<? super BaseResponse> continuation);
}
