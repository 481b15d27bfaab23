/*
 * Delivers today's holiday list to a callback as a string. A list saved under today's date is
 * reused; otherwise a Retrofit call fetches the list, saves it with the date and passes it on.
 * Every path ends in deliver, which posts the result to the main thread.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.holiday;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.mi.android.pocolauncher.assistant.cards.calendar.CalendarNotifier;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.data.HolidayApi;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.data.HolidayPrefs;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo.HolidayResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Today's holidays as the JSON array HolidayEventParser reads. The server is asked once a day and
 * its list kept in HolidayPrefs; later requests of the same day get the kept list. The server's
 * address is the setting server.holiday.example; without it nothing is fetched. The callback runs
 * on the main thread, with null when there is no list for today.
 */
public final class HolidayRequest {

    private final Context context;
    private final HolidayPrefs prefs = new HolidayPrefs();
    /**
     * Bound to the main looper so the callback reaches the main thread, whatever thread the answer
     * arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HolidayRequest(Context context) {
        // The application context is kept so the request can outlive the caller's activity.
        this.context = context.getApplicationContext();
    }

    public final void requestHolidays(final CalendarNotifier.DataCallback callback) {
        // Formatted with Locale.US so the key has the same digits in every locale; it is compared
        // with last_fetch_date and sent as the date query.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Only a successful fetch writes last_fetch_date, so after a failed or empty answer the
        // next request of the same day asks the server again.
        if (today.equals(prefs.preferences.getString("last_fetch_date", null))) {
            deliver(callback, prefs.preferences.getString("holiday_list", null));
            return;
        }
        String server = System.getProperty("server.holiday.example");
        if (TextUtils.isEmpty(server)) {
            deliver(callback, null);
            return;
        }
        HolidayApi api = new Retrofit.Builder().baseUrl(server + "/")
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(HolidayApi.class);
        // Region and language from LocaleUtils are sent to the server as a cookie value.
        String cookie = "region=" + LocaleUtils.getRegion(context) + "; lang=" + LocaleUtils.getLanguage(context);
        api.fetchHolidays(cookie, server + "/holiday/v1/list?date=" + today).enqueue(new Callback<HolidayResponse>() {
            @Override
            public void onResponse(Call<HolidayResponse> call, Response<HolidayResponse> response) {
                HolidayResponse body = response.body();
                // An answer with no body, a non-zero code or no data delivers null and leaves the
                // saved list untouched.
                if (body == null || body.code != 0 || body.data == null) {
                    deliver(callback, null);
                    return;
                }
                // The JSON array is kept as its text, the form that both the saved list and the
                // callback carry.
                String list = body.data.toString();
                prefs.saveHolidayList(list);
                prefs.saveLastFetchDate(today);
                deliver(callback, list);
            }

            @Override
            public void onFailure(Call<HolidayResponse> call, Throwable t) {
                deliver(callback, null);
            }
        });
    }

    private void deliver(final CalendarNotifier.DataCallback callback, final String list) {
        mainHandler.post(() -> callback.onDataCallback(list));
    }
}
