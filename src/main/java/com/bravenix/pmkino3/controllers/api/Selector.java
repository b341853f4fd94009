package com.bravenix.pmkino3.controllers.api;

import com.bravenix.pmkino3.models.api.GetCinemas;

import io.reactivex.Single;
import retrofit2.http.GET;

/**
 * The cinema selector service (base URL from SelectorUrl).
 */
public interface Selector {

    @GET("cinemas")
    Single<GetCinemas> getCinemas();
}
