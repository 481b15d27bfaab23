package miui.maml;

import java.util.Locale;

/**
 * Stand-in for the ROM's MAML resource loader (where a theme element's files come from): it keeps
 * the locale to load for.
 */
public abstract class ResourceLoader {
    protected Locale locale;

    public ResourceLoader setLocal(Locale locale) {
        this.locale = locale;
        return this;
    }
}
