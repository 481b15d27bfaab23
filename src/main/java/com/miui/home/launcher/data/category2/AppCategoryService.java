package com.miui.home.launcher.data.category2;

import com.miui.home.launcher.data.model.BaseResponseData;

import io.reactivex.i;

import java.util.Map;

import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.u;
import retrofit2.m;

public interface AppCategoryService {

  final class ServiceFactory {
    public static AppCategoryService create(m retrofit) {
      return retrofit.a(AppCategoryService.class);
    }
  }

  @f(a = "launcher/cate/v1/app")
  i<BaseResponseData> getAppCategories(@u Map<String, String> params);


  @o(a = "launcher/cate/v1/search")
  i<BaseResponseData> postAppCategorySearch(@u Map<String, String> params,
      @retrofit2.b.a_2 String body);

}
