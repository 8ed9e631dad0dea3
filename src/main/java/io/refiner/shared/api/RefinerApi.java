package io.refiner.shared.api;

import dj.e_2;

import io.refiner.shared.model.request.FormActionRequest;
import io.refiner.shared.model.request.IdentifyUserRequest;
import io.refiner.shared.model.request.PingRequest;
import io.refiner.shared.model.request.ShowFormRequest;
import io.refiner.shared.model.request.StartSessionRequest;
import io.refiner.shared.model.request.SubmitFormRequest;
import io.refiner.shared.model.request.TrackEventRequest;
import io.refiner.shared.model.request.TrackScreenRequest;

/**
 * Every method takes a request model, a plain string and a continuation, and returns Object; the
 * string's meaning is not fixed by this interface.
 */
public interface RefinerApi {
    /**
     * dismissForm and markFormAsShown share FormActionRequest; submitForm and partialSubmitForm
     * share SubmitFormRequest.
     */
    Object dismissForm(FormActionRequest formActionRequest, String str, e_2 continuation);

    Object identifyUser(IdentifyUserRequest identifyUserRequest, String str, e_2 continuation);

    Object markFormAsShown(FormActionRequest formActionRequest, String str, e_2 continuation);

    Object partialSubmitForm(SubmitFormRequest submitFormRequest, String str, e_2 continuation);

    Object ping(PingRequest pingRequest, String str, e_2 continuation);

    Object showForm(ShowFormRequest showFormRequest, String str, e_2 continuation);

    Object startSession(StartSessionRequest startSessionRequest, String str, e_2 continuation);

    Object submitForm(SubmitFormRequest submitFormRequest, String str, e_2 continuation);

    Object trackEvent(TrackEventRequest trackEventRequest, String str, e_2 continuation);

    Object trackScreen(TrackScreenRequest trackScreenRequest, String str, e_2 continuation);
}
