package miui.maml;

/**
 * Stand-in for the ROM's saved MAML element configurations; with no theme there are none.
 */
public class MamlConfigSettings {
    public static boolean containsConfig(String name) {
        return false;
    }
}
