/*
 * Holds a list of Tournament objects and flattens it into a Parcel as a single typed list, so the
 * list travels between components as one object.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class AllTournaments implements Parcelable {

    private List<Tournament> tournaments;

    public AllTournaments() {

    }

    public List<Tournament> getTournaments() {
        return tournaments;
    }

    public void setTournaments(List<Tournament> tournaments) {
        this.tournaments = tournaments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through Tournament.writeToParcel; the Parcel constructor below
        // must read it back with Tournament.CREATOR at the same position.
        dest.writeTypedList(tournaments);
    }

    protected AllTournaments(Parcel in) {
        // Returns null when a null list was written.
        tournaments = in.createTypedArrayList(Tournament.CREATOR);
    }

    public static final Creator<AllTournaments> CREATOR = new Creator<AllTournaments>() {
        @Override
        public AllTournaments createFromParcel(Parcel source) {
            return new AllTournaments(source);
        }

        @Override
        public AllTournaments[] newArray(int size) {
            return new AllTournaments[size];
        }
    };
}
