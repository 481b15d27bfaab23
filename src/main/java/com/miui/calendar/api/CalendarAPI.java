/*
 * Static entry point that other code calls to open calendar screens, query several kinds of events
 * and refresh a flight event from a server. Screen methods log and delegate to JumpUtils. Each
 * load method logs its arguments, times the matching loader call with System.currentTimeMillis,
 * logs either null or the result size, and returns the loader's result unchanged. Overloads
 * without flags pass 0, and the short load overloads use the current moment with one day, or
 * DEFAULT_LIMIT_DAYS. Flight adjustment hands the work to FlightUtils: the caller supplies the
 * HTTP transport through RequestFun and receives the result through
 * OnAdjustFlightEventResponseListener.
 */
package com.miui.calendar.api;

import android.content.Context;

import com.miui.calendar.event.flight.FlightUtils;
import com.miui.calendar.event.loader.AgendaEventLoader;
import com.miui.calendar.event.loader.BirthdayEventLoader;
import com.miui.calendar.event.loader.CreditEventLoader;
import com.miui.calendar.event.loader.ElectricityBillEventLoader;
import com.miui.calendar.event.loader.GasBillEventLoader;
import com.miui.calendar.event.loader.LoanEventLoader;
import com.miui.calendar.event.loader.TripEventLoader;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.util.JumpUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CalendarAPI {
    private static final String TAG = "CalThd:D:CalendarAPI";

    /**
     * Look-ahead window in days used by the trip overloads that take no limitDays argument.
     */
    private static final int DEFAULT_LIMIT_DAYS = 365;

    /**
     * flags is passed to JumpUtils without any check here; every flagless overload in this class
     * sends 0.
     */
    public static void viewAccountSettingActivity(Context context, int flags) {
        Logger.d(TAG, "viewAccountSettingActivity() flags = " + flags);
        JumpUtils.viewAccountSettingActivity(context, flags);
    }

    public static void viewAccountSettingActivity(Context context) {
        viewAccountSettingActivity(context, 0);
    }

    public static void viewAgendaActivity(Context context, int flags) {
        Logger.d(TAG, "viewAgendaActivity() flags = " + flags);
        JumpUtils.viewAgendaActivity(context, flags);
    }

    public static void viewAgendaActivity(Context context) {
        viewAgendaActivity(context, 0);
    }

    public static void viewEditEventActivity(Context context, int flags) {
        Logger.d(TAG, "viewEditEventActivity() flags = " + flags);
        JumpUtils.viewEditEventActivity(context, flags);
    }

    public static void viewEditEventActivity(Context context) {
        viewEditEventActivity(context, 0);
    }

    /**
     * event must be non-null, because its id and eventType are read for the log line before
     * JumpUtils is called.
     */
    public static void viewEventDetail(Context context, BaseEvent event, int flags) {
        Logger.d(TAG, "viewEventDetail() eventId = " + event.id + ", eventType = " + event.eventType + ", flags = " + flags);
        JumpUtils.viewEventDetail(context, event, flags);
    }

    public static void viewEventDetail(Context context, BaseEvent event) {
        viewEventDetail(context, event, 0);
    }

    /**
     * Returns whatever AgendaEventLoader yields for the range starting at startDay, null included,
     * so callers must handle a null list; the log lines only record size and elapsed milliseconds
     * and never alter the result.
     */
    public static List<BaseEvent> loadAgendaEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadAgendaEvent() startDay = " + TimeUtils.getTimeString(startDay) + ", days = " + days);

        // Start stamp for the elapsed-time log; it is wall-clock time, so a clock change during
        // the query skews the logged figure.
        long ts = System.currentTimeMillis();

        List<BaseEvent> agendaEvents = AgendaEventLoader.loadAgendaEvent(context, startDay, days);

        if (agendaEvents == null) {
            Logger.d(TAG, "loadAgendaEvent() return null");
        } else {
            Logger.d(TAG, "loadAgendaEvent() agendaEvents.size = " + agendaEvents.size());
        }

        Logger.d(TAG, "loadAgendaEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return agendaEvents;
    }

    public static List<BaseEvent> loadAgendaEvent(Context context) {
        // Passes the current moment as startDay with days = 1; how that moment maps to a day
        // boundary is decided by the loader.
        return loadAgendaEvent(context, Calendar.getInstance(), 1);
    }

    /**
     * Same timing and null-passing pattern as loadAgendaEvent, with BirthdayEventLoader as the
     * source.
     */
    public static List<BaseEvent> loadBirthdayEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadBirthdayEvent() startDay = " + TimeUtils.getTimeString(startDay) + ", days = " + days);

        long ts = System.currentTimeMillis();

        List<BaseEvent> birthdayEvents = BirthdayEventLoader.loadBirthdayEvent(context, startDay, days);

        if (birthdayEvents == null) {
            Logger.d(TAG, "loadBirthdayEvent() return null");
        } else {
            Logger.d(TAG, "loadBirthdayEvent() birthdayEvents.size = " + birthdayEvents.size());
        }

        Logger.d(TAG, "loadBirthdayEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return birthdayEvents;
    }

    public static List<BaseEvent> loadBirthdayEvent(Context context) {
        return loadBirthdayEvent(context, Calendar.getInstance(), 1);
    }

    /**
     * Same pattern again with TripEventLoader; note the trip range loader has no no-argument
     * overload.
     */
    public static List<BaseEvent> loadTripEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadTripEvent() startDay = " + TimeUtils.getTimeString(startDay) + ", days = " + days);

        long ts = System.currentTimeMillis();

        List<BaseEvent> tripEvents = TripEventLoader.loadTripEvent(context, startDay, days);

        if (tripEvents == null) {
            Logger.d(TAG, "loadTripEvent() return null");
        } else {
            Logger.d(TAG, "loadTripEvent() tripEvents.size = " + tripEvents.size());
        }

        Logger.d(TAG, "loadTripEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return tripEvents;
    }

    /**
     * Unlike the range loaders, this takes no start day; limitDays is forwarded unchanged to
     * TripEventLoader, e.g. 365 when called through the short overload.
     */
    public static List<BaseEvent> loadTripEventBookedToday(Context context, int limitDays) {
        Logger.d(TAG, "loadTripEventBookedToday() limitDays = " + limitDays);

        long ts = System.currentTimeMillis();

        List<BaseEvent> tripEvents = TripEventLoader.loadTripEventBookedToday(context, limitDays);

        if (tripEvents == null) {
            Logger.d(TAG, "loadTripEventBookedToday() return null");
        } else {
            Logger.d(TAG, "loadTripEventBookedToday() tripEvents.size = " + tripEvents.size());
        }

        Logger.d(TAG, "loadTripEventBookedToday() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return tripEvents;
    }

    public static List<BaseEvent> loadTripEventBookedToday(Context context) {
        return loadTripEventBookedToday(context, DEFAULT_LIMIT_DAYS);
    }

    /**
     * Returns one event rather than a list, so the success log prints its id instead of a size; a
     * null result passes straight through to the caller.
     */
    public static BaseEvent loadNextTripEvent(Context context, int limitDays) {
        Logger.d(TAG, "loadNextTripEvent() limitDays = " + limitDays);

        long ts = System.currentTimeMillis();

        BaseEvent tripEvent = TripEventLoader.loadNextTripEvent(context, limitDays);

        if (tripEvent == null) {
            Logger.d(TAG, "loadNextTripEvent() return null");
        } else {
            Logger.d(TAG, "loadNextTripEvent() tripEvent.id = " + tripEvent.id);
        }

        Logger.d(TAG, "loadNextTripEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return tripEvent;
    }

    public static BaseEvent loadNextTripEvent(Context context) {
        return loadNextTripEvent(context, DEFAULT_LIMIT_DAYS);
    }

    /**
     * The electricity, gas, loan and credit loaders below have no default overload, so callers
     * must always give startDay and days.
     */
    public static List<BaseEvent> loadElectricityBillEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadElectricityBillEvent() startDay = " + TimeUtils.getTimeString(startDay) + ", days = " + days);

        long ts = System.currentTimeMillis();

        List<BaseEvent> electricityBillEvents = ElectricityBillEventLoader.loadElectricityBillEvent(context, startDay, days);

        if (electricityBillEvents == null) {
            Logger.d(TAG, "loadElectricityBillEvent() return null");
        } else {
            Logger.d(TAG, "loadElectricityBillEvent() electricityBillEvents.size = " + electricityBillEvents.size());
        }

        Logger.d(TAG, "loadElectricityBillEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return electricityBillEvents;
    }

    public static List<BaseEvent> loadGasBillEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadGasBillEvent() startDay = " + TimeUtils.getTimeString(startDay) + ", days = " + days);

        long ts = System.currentTimeMillis();

        List<BaseEvent> gasBillEvents = GasBillEventLoader.loadGasBillEvent(context, startDay, days);

        if (gasBillEvents == null) {
            Logger.d(TAG, "loadGasBillEvent() return null");
        } else {
            Logger.d(TAG, "loadGasBillEvent() gasBillEvents.size = " + gasBillEvents.size());
        }

        Logger.d(TAG, "loadGasBillEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return gasBillEvents;
    }

    public static List<BaseEvent> loadLoanEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadLoanEvent() startDay = " + TimeUtils.getTimeString(startDay) + ", days = " + days);

        long ts = System.currentTimeMillis();

        List<BaseEvent> loanEvents = LoanEventLoader.loadLoanEvent(context, startDay, days);

        if (loanEvents == null) {
            Logger.d(TAG, "loadLoanEvent() return null");
        } else {
            Logger.d(TAG, "loadLoanEvent() loanEvents.size = " + loanEvents.size());
        }

        Logger.d(TAG, "loadLoanEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return loanEvents;
    }

    public static List<BaseEvent> loadCreditEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadCreditEvent() startDay = " + TimeUtils.getTimeString(startDay) + ", days = " + days);

        long ts = System.currentTimeMillis();

        List<BaseEvent> creditEvents = CreditEventLoader.loadCreditEvent(context, startDay, days);

        if (creditEvents == null) {
            Logger.d(TAG, "loadCreditEvent() return null");
        } else {
            Logger.d(TAG, "loadCreditEvent() creditEvents.size = " + creditEvents.size());
        }

        Logger.d(TAG, "loadCreditEvent() query time cost: " + (System.currentTimeMillis() - ts) + "ms");
        return creditEvents;
    }

    /**
     * Caller-supplied transport: it receives the fully built request path and must report the
     * outcome through listener, so the network call itself runs in the caller's code.
     */
    public interface RequestFun {
        void doRequest(String path, ResponseListener listener);
    }

    /**
     * Result callback for adjustFlightEvent: onResponse gets the caller's own event object after
     * it has been filled with server data, onError gets a text reason.
     */
    public interface OnAdjustFlightEventResponseListener {
        void onResponse(BaseEvent event);
        void onError(String msg);
    }

    /**
     * event must be non-null here because its id is logged first; a non-flight event is reported
     * through onError by FlightUtils instead.
     */
    public static void adjustFlightEvent(Context context, BaseEvent event, RequestFun implFun, OnAdjustFlightEventResponseListener listener) {
        Logger.d(TAG, "adjustFlightEvent() eventId = " + event.id);
        long timeMillis = System.currentTimeMillis();

        // Wraps the caller's listener so elapsed time is logged on success only; both callbacks
        // tolerate a null listener, which is what the three-argument overload passes.
        OnAdjustFlightEventResponseListener newLitener = new OnAdjustFlightEventResponseListener() {
            @Override
            public void onResponse(BaseEvent event) {
                Logger.d(TAG, "adjustFlightEvent() time cost: " + (System.currentTimeMillis() - timeMillis) + "ms");

                if (listener != null) {
                    listener.onResponse(event);
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    listener.onError(msg);
                }
            }
        };

        // Whether the wrapper fires before or after this method returns depends on how implFun
        // performs the request.
        FlightUtils.adjustFlightEvent(context, event, implFun, newLitener);
    }

    public static void adjustFlightEvent(Context context, BaseEvent event, RequestFun implFun) {
        adjustFlightEvent(context, event, implFun, null);
    }

    /**
     * Raw response callback handed to RequestFun; the FlightUtils implementation expects a JSON
     * object holding an encrypted "data" string.
     */
    public interface ResponseListener {
        void onResponse(JSONObject response);
        void onErrorResponse(String msg);
    }
}
