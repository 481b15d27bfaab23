/*
 * Describes a tournament by a slug and a name and can be written to a Parcel, so lists of
 * tournaments can pass between components inside AllTournaments or a Bundle.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class Tournament implements Parcelable {

    private String tournamentSlug;
    private String tournamentName;

    public Tournament() {

    }

    public String getTournamentName() {
        return tournamentName;
    }

    public String getTournamentSlug() {
        return tournamentSlug;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public void setTournamentSlug(String tournamentSlug) {
        this.tournamentSlug = tournamentSlug;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The slug is written first and the name second; the Parcel constructor reads them in that
        // same order, so swapping either side swaps the two values.
        dest.writeString(this.tournamentSlug);
        dest.writeString(this.tournamentName);
    }

    protected Tournament(Parcel in) {
        this.tournamentSlug = in.readString();
        this.tournamentName = in.readString();
    }

    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel source) {
            return new Tournament(source);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };
}
