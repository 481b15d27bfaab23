/*
 * Wraps one suggestion string and writes it to a Parcel as a single string, which CREATOR reads
 * back.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchAutoSuggestion implements Parcelable {
    public static final Parcelable.Creator<BranchAutoSuggestion> CREATOR = new Creator<BranchAutoSuggestion>() {
        @Override
        public BranchAutoSuggestion createFromParcel(Parcel source) {
            return new BranchAutoSuggestion(source.readString());
        }

        @Override
        public BranchAutoSuggestion[] newArray(int size) {
            return new BranchAutoSuggestion[size];
        }
    };

    final String text;

    BranchAutoSuggestion(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The text is the only field written, so the parcel holds exactly one string, matching
        // createFromParcel.
        dest.writeString(this.text);
    }

    @Override
    public String toString() {
        // Returns the raw text, which is null if the suggestion was built with null.
        return text;
    }
}
