package miui.maml.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ROM's MAML variables: named numbers and texts that the launcher hands a theme
 * element.
 */
public class Variables {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String name, Object value) {
        values.put(name, value);
    }
}
