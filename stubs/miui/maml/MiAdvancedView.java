package miui.maml;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ROM's view of a MAML element, drawn on a render thread. With no theme the root
 * has nothing to draw, so the view shows nothing.
 */
public class MiAdvancedView extends View {
    protected ScreenElementRoot mRoot;
    protected boolean mNeedDisallowInterceptTouchEvent;

    public MiAdvancedView(Context context, ScreenElementRoot root, RenderThread renderThread) {
        super(context);
        mRoot = root;
    }

    public void init() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void cleanUp() {
        cleanUp(false);
    }

    public void cleanUp(boolean clearLastFrame) {
        mRoot = null;
    }
}
