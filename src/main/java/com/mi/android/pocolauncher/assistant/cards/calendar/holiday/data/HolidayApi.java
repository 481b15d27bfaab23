/*
 * Declares a Retrofit GET call that takes its full URL on each call, sends the given string as the
 * Cookie header and yields a HolidayResponse.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.holiday.data;

import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo.HolidayResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface HolidayApi {

  @GET public Call<HolidayResponse> fetchHolidays(
      @Header("Cookie") String cookie, @Url String schemeUrl);

}
