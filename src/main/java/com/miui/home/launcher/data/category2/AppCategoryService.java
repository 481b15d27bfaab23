/*
 * Declares the two category endpoints for Retrofit: a GET that carries every parameter in the
 * query string and a POST that adds a string body. Both yield BaseResponseData.
 */
package com.miui.home.launcher.data.category2;

import com.miui.home.launcher.data.model.BaseResponseData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface AppCategoryService {

  final class ServiceFactory {
    /**
     * Builds the proxy from the given Retrofit, which supplies the base URL and converters.
     */
    public static AppCategoryService create(Retrofit retrofit) {
      return retrofit.create(AppCategoryService.class);
    }
  }

  @GET("launcher/cate/v1/app")
  Observable<BaseResponseData> getAppCategories(@QueryMap Map<String, String> params);


  @POST("launcher/cate/v1/search")
  Observable<BaseResponseData> postAppCategorySearch(@QueryMap Map<String, String> params,
      @Body String body);

}
