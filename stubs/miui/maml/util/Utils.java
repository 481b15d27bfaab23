package miui.maml.util;

import miui.maml.data.Variables;

/**
 * Stand-in for the ROM's MAML helpers that set a variable.
 */
public class Utils {
    public static void putVariableNumber(String name, Variables variables, double value) {
        variables.put(name, value);
    }

    public static void putVariableString(String name, Variables variables, String value) {
        variables.put(name, value);
    }
}
