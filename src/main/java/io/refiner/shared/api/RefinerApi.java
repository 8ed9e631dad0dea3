/*
 * Declares the SDK's network calls, each sending one request model for a project and producing a
 * BaseResponse.
 */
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
 * Every method takes a request model, the project id and a continuation, and returns Object.
 */
public interface RefinerApi {
    /**
     * The continuation and Object return are how a Kotlin suspend function looks from Java: a call
     * either returns the BaseResponse directly or returns the suspension marker and later resumes
     * the continuation with it.
     */
    Object dismissForm(FormActionRequest formActionRequest, String projectId, Continuation<? super BaseResponse> continuation);

    Object identifyUser(IdentifyUserRequest identifyUserRequest, String projectId, Continuation<? super BaseResponse> continuation);

    /**
     * Takes the same FormActionRequest type as dismissForm, so one request model can serve both
     * actions.
     */
    Object markFormAsShown(FormActionRequest formActionRequest, String projectId, Continuation<? super BaseResponse> continuation);

    /**
     * Shares SubmitFormRequest with submitForm; only the called method tells a partial submission
     * from a final one.
     */
    Object partialSubmitForm(SubmitFormRequest submitFormRequest, String projectId, Continuation<? super BaseResponse> continuation);

    Object ping(PingRequest pingRequest, String projectId, Continuation<? super BaseResponse> continuation);

    Object showForm(ShowFormRequest showFormRequest, String projectId, Continuation<? super BaseResponse> continuation);

    Object startSession(StartSessionRequest startSessionRequest, String projectId, Continuation<? super BaseResponse> continuation);

    Object submitForm(SubmitFormRequest submitFormRequest, String projectId, Continuation<? super BaseResponse> continuation);

    Object trackEvent(TrackEventRequest trackEventRequest, String projectId, Continuation<? super BaseResponse> continuation);

    Object trackScreen(TrackScreenRequest trackScreenRequest, String projectId, Continuation<? super BaseResponse> continuation);
}
