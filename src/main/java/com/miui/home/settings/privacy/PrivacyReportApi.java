package com.miui.home.settings.privacy;

import com.miui.home.gamebooster.http.Result;

import io.reactivex.i;

import java.util.Map;

import retrofit2.b.f;
import retrofit2.b.u;

/**
 * Receives the signed parameter map, including its sign entry.
 */
public interface PrivacyReportApi {
    @f(a = "/newsfeed/privacy/data/report")
    i<Result> reportPrivacyData(@u Map<String, String> params);
}
