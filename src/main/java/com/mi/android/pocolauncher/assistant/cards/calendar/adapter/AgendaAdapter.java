/*
 * Turns a list of calendar events into agenda rows: each row shows a time text, a title and an
 * optional subtitle, chosen by the event's class and type. updateEvents swaps the whole list and
 * notifies observers, and getView fills a reused or newly inflated row on each call.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.calendar.holiday.pojo.HolidayEvent;
import com.mi.android.pocolauncher.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.miui.calendar.event.schema.AgendaEvent;
import com.miui.calendar.event.schema.BaseEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the agenda card: an event's time (or "all day") and title with its location, a
 * birthday, or a holiday with its description. The card draws them through AgendaBookListView.
 */
public final class AgendaAdapter extends BaseAdapter {
    private final Context context;
    private final AgendaAssistantCardView card;
    private List<BaseEvent> events = new ArrayList<>();

    public AgendaAdapter(Context context, List<BaseEvent> events, AgendaAssistantCardView card) {
        this.context = context;
        this.card = card;
        // A null list leaves the empty list in place, so getCount returns 0 instead of throwing.
        if (events != null) {
            this.events = events;
        }
    }

    /**
     * Takes the new list and redraws (AgendaBookListView rebuilds its rows on the change).
     */
    public final void updateEvents(List<BaseEvent> events) {
        this.events = events != null ? events : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return events.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts until the three setText calls below replace them, and
        // its child views are looked up again on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ms_item_agenda_event, parent, false);
        TextView timeView = view.findViewById(R.id.agenda_time);
        TextView titleView = view.findViewById(R.id.agenda_title);
        TextView subtitleView = view.findViewById(R.id.agenda_subtitle);
        BaseEvent event = events.get(position);
        String time = "";
        String title = "";
        // Events that are neither holidays nor agenda events keep these empty texts, so their row
        // is blank and its subtitle hidden.
        String subtitle = "";
        if (event instanceof HolidayEvent) {
            time = context.getString(R.string.ms_agenda_all_day);
            title = ((HolidayEvent) event).title;
            subtitle = ((HolidayEvent) event).description;
        } else if (event instanceof AgendaEvent) {
            AgendaEvent agendaEvent = (AgendaEvent) event;
            // Birthdays count as all-day even when isAllDay is false, and they get the birthday
            // label in place of a location.
            if (agendaEvent.isAllDay || event.eventType == BaseEvent.EventType.TYPE_BIRTHDAY) {
                time = context.getString(R.string.ms_agenda_all_day);
            } else {
                // The format follows the device's 12 or 24 hour setting: an event from 9:00 to
                // 10:30 reads like "9:00 AM - 10:30 AM" on a 12-hour device and "09:00 - 10:30" on
                // a 24-hour one.
                java.text.DateFormat format = DateFormat.getTimeFormat(context);
                time = format.format(event.startTimeMillis) + " - " + format.format(event.endTimeMillis);
            }
            title = agendaEvent.title;
            subtitle = event.eventType == BaseEvent.EventType.TYPE_BIRTHDAY
                    ? context.getString(R.string.ms_agenda_birthday) : agendaEvent.location;
        }
        timeView.setText(time);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // An empty or null subtitle, such as an event without a location, takes the subtitle view
        // out of the layout with GONE.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        return view;
    }
}
