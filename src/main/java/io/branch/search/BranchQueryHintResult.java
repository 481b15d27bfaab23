/*
 * Holds an ordered list of query hints, built either from a JSON response or restored from a
 * parcel. fromJson turns each string in the "results" array into a hint. writeToParcel writes the
 * list as typed entries, and CREATOR rebuilds it through the hint type's own creator.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchQueryHintResult implements Parcelable {
    public static final Creator<BranchQueryHintResult> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            ArrayList list = new ArrayList();
            // Pairs with writeTypedList in writeToParcel, so each entry is rebuilt through the
            // hint creator in the order it was written.
            parcel.readTypedList(list, BranchQueryHint.CREATOR);
            return new BranchQueryHintResult(list);
        }

        @Override
        public final Object[] newArray(int size) {
            return new BranchQueryHintResult[size];
        }
    };
    final List<BranchQueryHint> hints;

    private BranchQueryHintResult(List<BranchQueryHint> hints) {
        this.hints = hints;
    }

    // Reads hints from the "results" array; a malformed entry ends parsing and keeps what was read so far.
    static io.branch.search.BranchQueryHintResult fromJson(JSONObject json) {
        ArrayList list = new ArrayList();

        try {
            JSONArray results = json.optJSONArray("results");
            // A missing or non-array "results" value leaves the list empty rather than null, so
            // callers can always iterate hints.
            if (results != null) {
                for(int i = 0; i < results.length(); ++i) {
                    list.add(new BranchQueryHint(results.getString(i)));
                }
            }
        } catch (JSONException ignored) {
        }

        return new io.branch.search.BranchQueryHintResult(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(this.hints);
    }
}
