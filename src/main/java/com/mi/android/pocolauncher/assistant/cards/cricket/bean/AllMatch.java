/*
 * Wraps a list of Match objects so the whole list can cross between components as one Parcelable;
 * writeToParcel and the Parcel constructor must stay symmetric.
 */
package com.mi.android.pocolauncher.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class AllMatch implements Parcelable {

    private List<Match> matches;

    public AllMatch() {

    }

    public List<Match> getMatches() {
        return matches;
    }

    public void setMatches(List<Match> matches) {
        this.matches = matches;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(matches);
    }

    protected AllMatch(Parcel in) {
        // Rebuilds the list with Match.CREATOR, mirroring writeTypedList above; a null list
        // written there reads back as null.
        matches = in.createTypedArrayList(Match.CREATOR);
    }

    public static final Creator<AllMatch> CREATOR = new Creator<AllMatch>() {
        @Override
        public AllMatch createFromParcel(Parcel source) {
            return new AllMatch(source);
        }

        @Override
        public AllMatch[] newArray(int size) {
            return new AllMatch[size];
        }
    };
}
