package miui.maml;

import android.graphics.Canvas;
import android.view.MotionEvent;

import miui.maml.elements.ScreenElement;

/**
 * Stand-in for the ROM's MAML engine root of one theme element (gadget, clock, lock screen,
 * animated icon). The engine answers "no theme": load() finds nothing to load, so no element,
 * attribute or frame exists, settings and listeners have nothing to act on, and the callers take
 * their plain path.
 */
public class ScreenElementRoot {
    private final ScreenContext context;

    public interface OnExternCommandListener {
        void onCommand(String command);
    }

    public interface OnHoverChangeListener {
        void onHoverChange(String name);
    }

    public ScreenElementRoot(ScreenContext context) {
        this.context = context;
    }

    public ScreenContext getContext() {
        return context;
    }

    /**
     * False: there is no theme element to load.
     */
    public boolean load() {
        return false;
    }

    public void loadConfig() {
    }

    public void init() {
    }

    public ScreenElement findElement(String name) {
        return null;
    }

    public String getRawAttr(String name) {
        return null;
    }

    public void setConfig(String name) {
    }

    public void setDefaultFramerate(float fps) {
    }

    public void setScaleByDensity(boolean scale) {
    }

    public void setOnExternCommandListener(OnExternCommandListener listener) {
    }

    public void setOnHoverChangeListener(OnHoverChangeListener listener) {
    }

    public void onCommand(String command) {
    }

    public void requestUpdate() {
    }

    public void tick(long time) {
    }

    public void render(Canvas canvas) {
    }

    public void finish() {
    }

    public boolean needDisallowInterceptTouchEvent() {
        return false;
    }

    public void postMessage(MotionEvent event) {
        event.recycle();
    }
}
