package miui.maml;

import android.content.Context;

import miui.maml.data.Variables;
import miui.maml.elements.ScreenElementFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the ROM's MAML context of one theme element: its Android context, its files and its
 * variables.
 */
public class ScreenContext {
    public final Context mContext;
    public final ResourceManager mResourceManager = new ResourceManager();
    public final Variables mVariables = new Variables();

    public ScreenContext(Context context, ResourceLoader loader) {
        mContext = context;
    }

    public ScreenContext(Context context, ResourceLoader loader, ScreenElementFactory factory) {
        mContext = context;
    }

    /**
     * The element's files. The no-theme engine reads none, so there is no manifest.
     */
    public static class ResourceManager {
        public Element getManifestRoot() {
            return null;
        }
    }
}
