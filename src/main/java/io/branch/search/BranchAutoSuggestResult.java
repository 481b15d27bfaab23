/*
 * Holds the list of auto-suggestion strings parsed from a JSON response and lets it travel between
 * components as a Parcelable. fromJson reads the "results" array into BranchAutoSuggestion
 * objects. CREATOR and writeToParcel carry the same list as a typed list of those objects.
 */
package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchAutoSuggestResult implements Parcelable {
    public static final Parcelable.Creator<BranchAutoSuggestResult> CREATOR =
            new Parcelable.Creator<BranchAutoSuggestResult>() {

                @Override
                public BranchAutoSuggestResult createFromParcel(Parcel source) {
                    List<BranchAutoSuggestion> suggestions = new ArrayList<>();
                    // Reads the list in the same typed-list format that writeToParcel writes, each
                    // element through BranchAutoSuggestion.CREATOR.
                    source.readTypedList(suggestions, BranchAutoSuggestion.CREATOR);
                    return new BranchAutoSuggestResult(suggestions);
                }

                @Override
                public BranchAutoSuggestResult[] newArray(int size) {
                    return new BranchAutoSuggestResult[size];
                }
            };

    final List<BranchAutoSuggestion> suggestions;

    private BranchAutoSuggestResult(List<BranchAutoSuggestion> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * A missing or non-array "results" entry yields an empty list. An element that getString
     * rejects throws JSONException, which ends the loop but keeps the suggestions added before it.
     */
    static BranchAutoSuggestResult fromJson(JSONObject object) {
        List<BranchAutoSuggestion> suggestions = new ArrayList<>();

        // Try to parse the response and add suggestions
        try {
            JSONArray array = object.optJSONArray("results");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    suggestions.add(new BranchAutoSuggestion(array.getString(i)));
                }
            }
        } catch (JSONException ignored) {}

        return new BranchAutoSuggestResult(suggestions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list in the typed-list format, so each element is written by its own
        // writeToParcel and read back in the same order.
        dest.writeTypedList(suggestions);
    }
}
