/*
 * Carries one match record as plain strings: t1 and t2 values with their keys, flags and scores,
 * plus status, dates, event, venue, result and link. Setters fill it and getters return each field
 * unchanged. writeToParcel and the protected Parcel constructor move all nineteen fields between
 * components, and CREATOR is what list readers use to rebuild each entry.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class Match implements Parcelable {
    /**
     * Every field is a String, so values such as scores stay as text, and any of them may be null
     * because writeString and readString carry null through.
     */
    private String datetime;
    private String description;
    private String event;
    private String formatted_date;
    private String id;
    private String link;
    private String provider_id;
    private String result;
    private String short_name;
    private String status;
    /**
     * The t1 and t2 groups mirror each other field for field (bare, _flag, _key, _score), and
     * writeToParcel writes each pair side by side, so a field added to one group needs its twin
     * and both writes.
     */
    private String t1;
    private String t1_flag;
    private String t1_key;
    private String t1_score;
    private String t2;
    private String t2_flag;
    private String t2_key;
    private String t2_score;
    private String venue;

    /**
     * The no-argument constructor leaves every field null until the setters fill them.
     */
    public Match() {
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDescription() {
        return description;
    }

    public String getEvent() {
        return event;
    }

    public String getFormatted_date() {
        return formatted_date;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public String getResult() {
        return result;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getStatus() {
        return status;
    }

    public String getT1() {
        return t1;
    }

    public String getT1_flag() {
        return t1_flag;
    }

    public String getT1_key() {
        return t1_key;
    }

    public String getT1_score() {
        return t1_score;
    }

    public String getT2() {
        return t2;
    }

    public String getT2_flag() {
        return t2_flag;
    }

    public String getT2_key() {
        return t2_key;
    }

    public String getT2_score() {
        return t2_score;
    }

    public String getVenue() {
        return venue;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFormatted_date(String formatted_date) {
        this.formatted_date = formatted_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setT1_flag(String t1_flag) {
        this.t1_flag = t1_flag;
    }

    public void setT1_key(String t1_key) {
        this.t1_key = t1_key;
    }

    public void setT1_score(String t1_score) {
        this.t1_score = t1_score;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public void setT2_flag(String t2_flag) {
        this.t2_flag = t2_flag;
    }

    public void setT2_key(String t2_key) {
        this.t2_key = t2_key;
    }

    public void setT2_score(String t2_score) {
        this.t2_score = t2_score;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor reads the fields in exactly this
        // sequence, not in declaration order, so adding, removing or reordering a write without
        // the same change there shifts every later field into the wrong variable.
        dest.writeString(this.status);
        dest.writeString(this.event);
        dest.writeString(this.formatted_date);
        dest.writeString(this.description);
        dest.writeString(this.venue);
        dest.writeString(this.datetime);
        dest.writeString(this.t1);
        dest.writeString(this.t2);
        dest.writeString(this.t1_key);
        dest.writeString(this.t2_key);
        dest.writeString(this.t1_flag);
        dest.writeString(this.t2_flag);
        dest.writeString(this.t1_score);
        dest.writeString(this.t2_score);
        dest.writeString(this.id);
        dest.writeString(this.provider_id);
        dest.writeString(this.short_name);
        dest.writeString(this.result);
        dest.writeString(this.link);
    }

    /**
     * Reads each string in the order writeToParcel wrote it; for example the seventh read lands in
     * t1 because t1 was the seventh write.
     */
    protected Match(Parcel in) {
        this.status = in.readString();
        this.event = in.readString();
        this.formatted_date = in.readString();
        this.description = in.readString();
        this.venue = in.readString();
        this.datetime = in.readString();
        this.t1 = in.readString();
        this.t2 = in.readString();
        this.t1_key = in.readString();
        this.t2_key = in.readString();
        this.t1_flag = in.readString();
        this.t2_flag = in.readString();
        this.t1_score = in.readString();
        this.t2_score = in.readString();
        this.id = in.readString();
        this.provider_id = in.readString();
        this.short_name = in.readString();
        this.result = in.readString();
        this.link = in.readString();
    }

    /**
     * Rebuilds Match objects from a Parcel; AllMatch passes it to createTypedArrayList, and Bundle
     * reads such as the "list" lookup in CricketReceiverDispatcher locate it by this exact field
     * name.
     */
    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    @Override
    public String toString() {
        // Returns only id, so logs and string concatenation show the id, or "null", rather than
        // the other fields.
        return this.id;
    }
}
