package io.branch.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Words for the user to pick: query hints or suggestions, in the order the service gave them.
 */
public final class SuggestResult {
    public final List<String> suggestions = new ArrayList<>();
}
