package com.mi.globallauncher.config;

import io.reactivex.i;

import java.util.Map;

import retrofit2.b.f;
import retrofit2.b.u;

public interface CommercialApi {

    /**
     * Takes the map from RequestSigner.buildParams unchanged, including its sign entry.
     */
    @f(a = "/setting/v1/config")
    i<CommercialConfigResult> fetchConfig(@u Map<String, String> options);

}
