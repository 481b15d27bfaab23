/*
 * Carries one query hint string as a Parcelable, writing and reading it as a single parcel string,
 * and toString returns that text unchanged.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchQueryHint implements Parcelable {
    public static final Creator<BranchQueryHint> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            // Reads back the one string that writeToParcel writes, so the two must stay in step if
            // fields are added.
            return new BranchQueryHint(parcel.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new BranchQueryHint[size];
        }
    };

    final String queryText;

    BranchQueryHint(String queryText) {
        this.queryText = queryText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return queryText;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.queryText);
    }
}
