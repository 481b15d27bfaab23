package com.miui.home.launcher.upsidescene;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.GadgetManager;
import com.miui.home.launcher.upsidescene.data.FreeStyleAppComponentProvider;
import com.miui.home.launcher.upsidescene.data.SpriteData;

/**
 * A sprite on a scene page: the frame around its content view (a button, a gadget or a widget).
 * In edit mode a tap selects it and the selected sprite is outlined.
 */
public class SpriteView extends FrameLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EDIT = 1;
    private static SpriteView pressedSprite;
    private final SpriteData data;
    private final SceneScreen sceneScreen;
    private final View contentView;
    private int state;
    private final Paint framePaint = new Paint();

    public SpriteView(Context context) {
        this(context, null, null, new View(context));
    }

    public SpriteView(Context context, SpriteData data, SceneScreen sceneScreen, View contentView) {
        super(context);
        this.data = data;
        this.sceneScreen = sceneScreen;
        this.contentView = contentView;
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFF33B5E5);
        setWillNotDraw(false);
        setClickable(isActionable());
    }

    /** The view that shows the sprite's component; null when it has none to show. */
    public static View createContentView(SpriteData data, SceneScreen sceneScreen, Context context) {
        FreeStyleAppComponentProvider.AppComponent component = data.getAppComponent();
        switch (component.type) {
            case FreeStyleAppComponentProvider.TYPE_GADGET: {
                GadgetInfo info = GadgetManager.getGadgetInfo(((FreeStyleAppComponentProvider.GadgetComponent) component).getGadgetId());
                return info == null || sceneScreen.launcher == null ? null : GadgetFactory.createGadget(sceneScreen.launcher, info);
            }
            case FreeStyleAppComponentProvider.TYPE_WIDGET: {
                int id = ((FreeStyleAppComponentProvider.WidgetComponent) component).getAppWidgetId();
                AppWidgetProviderInfo provider = AppWidgetManager.getInstance(context).getAppWidgetInfo(id);
                return provider == null ? null : sceneScreen.getAppWidgetHost().createView(context, id, provider);
            }
            default:
                return new FreeButton(context, data, sceneScreen);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public SpriteData getSpriteData() {
        return data;
    }

    /** A button with a function reacts to taps; gadgets and widgets handle their own. */
    public boolean isActionable() {
        return contentView instanceof FreeButton && data != null && data.getFunctionData() != null;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void applyState(int state) {
        setState(state);
        updateEditState();
    }

    public static void resetPressedState() {
        if (pressedSprite != null) {
            pressedSprite.setPressed(false);
            pressedSprite = null;
        }
    }

    /** In edit mode the content takes no taps: a tap selects the sprite instead. */
    public void updateEditState() {
        boolean editing = state == STATE_EDIT;
        contentView.setEnabled(!editing);
        setOnClickListener(editing ? v -> {
            resetPressedState();
            pressedSprite = this;
            setPressed(true);
            sceneScreen.selectSprite(this);
        } : null);
        if (!editing) {
            setClickable(isActionable());
        }
        invalidate();
    }

    /** The pictures of the sprite are loaded again. */
    public void refresh() {
        if (contentView instanceof FreeButton) {
            ((FreeButton) contentView).applyBackground("normal", "normal_pressed");
        }
        invalidate();
    }

    /** The sprite's data (its function) changed: it shows it again. */
    public void onSpriteDataChanged() {
        setClickable(state == STATE_EDIT || isActionable());
        refresh();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (state == STATE_EDIT && sceneScreen != null && sceneScreen.selectedSprite == this) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
        }
    }
}
