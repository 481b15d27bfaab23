/*
 * Builds one FreeLayout page per ScreenData of a FreeStyle into the ScrollableScreen and drives
 * the pages through showing, hiding and edit mode. The selection fields are shared with the
 * EditPanel, which reads them on every refresh; they are changed by selectSprite, the activity
 * result, the drop handlers and leaving edit mode. Gadget lifecycle calls reach the sprites'
 * content views through onGadgetEvent. As a drop target it is active only while showing in edit
 * mode, and checking a drag over it adds the app as a sprite on the current page.
 */
package com.miui.home.launcher.upsidescene;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragGroup;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.upsidescene.data.DrawableSource;
import com.miui.home.launcher.upsidescene.data.FreeStyle;
import com.miui.home.launcher.upsidescene.data.FreeStyleAppComponentProvider;
import com.miui.home.launcher.upsidescene.data.FreeStyleConfig;
import com.miui.home.launcher.upsidescene.data.ScreenData;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteDataFactory;

import java.io.File;

/**
 * The free-style home screen that a theme may put over the normal one: pages of sprites laid out
 * freely (FreeLayouts in a ScrollableScreen). In edit mode a tap selects a sprite, the edit panel
 * names it, an app dropped here becomes a new sprite and a drop on the delete or uninstall button
 * acts on the selected one.
 */
public class SceneScreen extends FrameLayout implements DropTarget {
    /**
     * setScreenState ends the switching animation only for this state; other states are just
     * stored.
     */
    public static final int STATE_REMOVED = 16;
    public final Context context;
    public Launcher launcher;
    public FreeStyle sceneData;
    public ScrollableScreen screenView;
    public EditPanel editPanel;
    /**
     * Cleared when the pages are rebuilt, when edit mode ends and when the sprite is deleted, so
     * it does not outlive its page.
     */
    public SpriteView selectedSprite;
    /**
     * An alternative target for a picked app: selectSprite clears it, and handleActivityResult
     * prefers it over the selected sprite's own data.
     */
    public SpriteData selectedSpriteData;
    public boolean showing;
    /**
     * True from prepareForShow or prepareHide until setScreenState(STATE_REMOVED) or
     * setVisibilityState clears it; isSwitching reports it.
     */
    public boolean isAnimating;
    private SceneContentView contentView;
    private DragController dragController;
    private boolean editMode;
    private int screenState;
    private int visibilityState;

    public SceneScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.scene_content);
        contentView.setSceneScreen(this);
        screenView = findViewById(R.id.scrollableScreen);
        // The edit panel is built in code and added after inflation, so it sits over the inflated
        // content at the bottom, hidden until enterEditMode.
        editPanel = new EditPanel(context, this);
        editPanel.setVisibility(GONE);
        addView(editPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public FreeStyle getFreeStyle() {
        return sceneData;
    }

    public AppWidgetHost getAppWidgetHost() {
        return launcher.appWidgetHost;
    }

    /** One page per screen of the style. */
    public void setFreeStyle(FreeStyle freeStyle) {
        sceneData = freeStyle;
        // Old pages and the selection go before the new pages are built, so no selection can point
        // at a sprite of the previous style.
        screenView.removeAllScreens();
        selectedSprite = null;
        selectedSpriteData = null;
        for (ScreenData screen : freeStyle.screens) {
            FreeLayout page = new FreeLayout(context);
            page.setSceneScreen(this);
            // Each page takes its width from its screen data and the full height.
            screenView.addView(page, new LayoutParams(screen.width, LayoutParams.MATCH_PARENT));
            page.setScreenData(screen);
        }
    }

    /** The pages are read again from the free-style file. */
    public void resetScene() {
        FreeStyle style = FreeStyle.load(new File(FreeStyleConfig.FILE_PATH));
        // A file that cannot be loaded leaves the current pages as they are.
        if (style != null) {
            setFreeStyle(style);
            screenView.setCurrentScreen(style.getSceneInfo().defaultScreenIndex);
        }
    }

    // --- showing ---

    public boolean isShowing() {
        return showing;
    }

    public boolean isSwitching() {
        return isAnimating;
    }

    public void prepareForShow() {
        showing = true;
        isAnimating = true;
        if (sceneData != null) {
            // Each show starts at the default page; with no style set yet, the current page stays.
            screenView.setCurrentScreen(sceneData.getSceneInfo().defaultScreenIndex);
        }
        // resume sends the gadget resume event and refreshes every page's sprites.
        resume();
    }

    public void prepareHide() {
        if (editMode) {
            // Edit mode is left before hiding, so the panel is gone and the selection is cleared.
            exitEditMode(false);
        }
        isAnimating = true;
    }

    public void setScreenState(int state) {
        screenState = state;
        if (state == STATE_REMOVED) {
            isAnimating = false;
        }
    }

    public void setVisibilityState(int state) {
        visibilityState = state;
        isAnimating = false;
    }

    public void pause() {
        // Code 3 is the pause case of onGadgetEvent.
        onGadgetEvent(3);
    }

    public void resume() {
        onGadgetEvent(4);
        for (int i = 0; i < screenView.getScreenCount(); i++) {
            FreeLayout page = screenView.getFreeLayout(i);
            if (page != null) {
                page.refreshSprites();
            }
        }
    }

    /**
     * Gadget lifecycle events (the launcher's codes: 1 start, 2 stop, 3 pause, 4 resume, 6 destroy)
     * reach the gadgets among the sprites.
     */
    public void onGadgetEvent(int event) {
        for (int i = 0; i < screenView.getScreenCount(); i++) {
            FreeLayout page = screenView.getFreeLayout(i);
            // A null page is skipped by the loop condition, and each child of a page is taken as a
            // SpriteView.
            for (int j = 0; page != null && j < page.getChildCount(); j++) {
                View content = ((SpriteView) page.getChildAt(j)).getContentView();
                // Only content views that are Gadgets get the event; other sprites are skipped.
                if (!(content instanceof Gadget)) {
                    continue;
                }
                Gadget gadget = (Gadget) content;
                switch (event) {
                    case 1:
                        gadget.onStart();
                        break;
                    case 2:
                        gadget.onStop();
                        break;
                    case 3:
                        gadget.onPause();
                        break;
                    case 4:
                        gadget.onResume();
                        break;
                    case 6:
                        gadget.onDestroy();
                        break;
                    // Any other code, such as 5, reaches no gadget.
                    default:
                        break;
                }
            }
        }
    }

    // --- edit mode ---

    public boolean isInEditMode() {
        return editMode;
    }

    public void enterEditMode() {
        editMode = true;
        // Every page enters edit mode before the panel appears and shows the current selection.
        for (int i = 0; i < screenView.getScreenCount(); i++) {
            screenView.getFreeLayout(i).enterEditMode();
        }
        editPanel.setVisibility(VISIBLE);
        editPanel.refresh();
    }

    public void exitEditMode(boolean animate) {
        editMode = false;
        for (int i = 0; i < screenView.getScreenCount(); i++) {
            FreeLayout page = screenView.getFreeLayout(i);
            // Sprites go back to the normal state before their page leaves edit mode.
            page.setSpritesState(SpriteView.STATE_NORMAL);
            page.exitEditMode();
        }
        // A static call, made once after all pages are done rather than once per page.
        SpriteView.resetPressedState();
        selectedSprite = null;
        selectedSpriteData = null;
        editPanel.setVisibility(GONE);
    }

    void selectSprite(SpriteView sprite) {
        selectedSprite = sprite;
        // Selecting a sprite drops any separate target data, so an app picked later goes to this
        // sprite's own data.
        selectedSpriteData = null;
        editPanel.refresh();
        invalidate();
    }

    /** Back leaves edit mode first. */
    public boolean handleBackPressed(boolean fromUser) {
        // True tells the caller the key was used to leave edit mode; false lets the caller handle
        // it.
        if (editMode) {
            exitEditMode(true);
            return true;
        }
        return false;
    }

    /** Home leaves edit mode; false when there was nothing to leave. */
    public boolean onHomePressed(boolean fromUser) {
        return handleBackPressed(fromUser);
    }

    public void onTogglesViewRemoved(boolean canceled) {
        // A canceled toggle picker leaves the sprite as it was; the panel refreshes either way.
        if (!canceled && selectedSprite != null) {
            selectedSprite.onSpriteDataChanged();
        }
        editPanel.refresh();
    }

    /** The app picked for the selected sprite (request 11) becomes what its tap opens. */
    public void handleActivityResult(Intent data) {
        // A null result intent, or one without a component, changes nothing.
        ComponentName component = data == null ? null : data.getComponent();
        SpriteData target = selectedSpriteData != null ? selectedSpriteData : selectedSprite != null ? selectedSprite.getSpriteData() : null;
        if (component == null || target == null) {
            return;
        }
        // The cast relies on create(FUNCTION_APP) giving an AppFunctionData.
        SpriteDataFactory.AppFunctionData function = (SpriteDataFactory.AppFunctionData) SpriteDataFactory.create(SpriteDataFactory.FUNCTION_APP);
        function.component = component;
        // Any earlier function of the target, app or toggle, is replaced.
        target.functionData = function;
        // With selectedSpriteData set to D and sprite S selected, the app goes into D and S is not
        // redrawn. With only S selected, it goes into S's data and S redraws.
        if (selectedSprite != null && target == selectedSprite.getSpriteData()) {
            selectedSprite.onSpriteDataChanged();
        }
        editPanel.refresh();
    }

    /** The selected sprite is taken off its page. */
    public void onDeleteDrop() {
        // A sprite not on a FreeLayout stays selected, and nothing is removed.
        if (selectedSprite != null && selectedSprite.getParent() instanceof FreeLayout) {
            ((FreeLayout) selectedSprite.getParent()).removeSprite(selectedSprite);
            selectedSprite = null;
            editPanel.refresh();
        }
    }

    /** The app of the selected sprite is offered for uninstall, and the sprite goes. */
    public void handleUninstallDrop() {
        if (selectedSprite == null) {
            return;
        }
        FreeStyleAppComponentProvider.AppComponent component = selectedSprite.getSpriteData().getAppComponent();
        // Only a sprite backed by an activity component with a known component name leads to the
        // uninstall screen.
        if (component instanceof FreeStyleAppComponentProvider.ActivityComponent
                && ((FreeStyleAppComponentProvider.ActivityComponent) component).component != null) {
            String packageName = ((FreeStyleAppComponentProvider.ActivityComponent) component).component.getPackageName();
            context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The sprite is removed right after the uninstall screen starts, whatever the user answers
        // there.
        onDeleteDrop();
    }

    // --- drop target: an app dropped in edit mode becomes a sprite ---

    @Override
    public boolean isDropEnabled() {
        return showing && editMode;
    }

    @Override
    public boolean acceptDrop(DragGroup dragGroup) {
        ItemInfo info = dragGroup.getCurrentDragInfo();
        // Only launcher shortcuts that point at a component can become sprites.
        return info instanceof ShortcutInfo2 && info.getTargetComponent() != null;
    }

    @Override
    public boolean canDrop(DragGroup dragGroup) {
        // Checking a drop also performs it: a sprite for the dragged app is added to the current
        // page at the touch point, with zero size and no drawable. A true result means the sprite
        // is already placed.
        FreeLayout page = screenView.getFreeLayout(screenView.getCurrentScreenIndex());
        ItemInfo info = dragGroup.getCurrentDragInfo();
        if (page == null || info == null) {
            return false;
        }
        SpriteDataFactory.AppFunctionData function = (SpriteDataFactory.AppFunctionData) SpriteDataFactory.create(SpriteDataFactory.FUNCTION_APP);
        function.component = info.getTargetComponent();
        SpriteData data = new SpriteData(dragGroup.touchX, dragGroup.touchY, 0, 0,
                new FreeStyleAppComponentProvider.ActivityComponent(function.component), new DrawableSource.NoDrawable(), function);
        SpriteView sprite = page.addSprite(data);
        if (sprite != null && editMode) {
            // A sprite added during edit mode takes the edit state at once.
            sprite.applyState(SpriteView.STATE_EDIT);
        }
        return sprite != null;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public DropAnnouncer getOnDropAnnounce() {
        return null;
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragEnter(DragGroup dragGroup) {
    }

    @Override
    public void onDragLeave(DragGroup dragGroup) {
    }

    @Override
    public void onDragStart(DragGroup dragGroup) {
    }

    /**
     * Nothing is left to do here, since canDrop already added the sprite.
     */
    @Override
    public void onDrop(DragGroup dragGroup) {
    }

    @Override
    public DropTarget findDropTarget(DragGroup dragGroup) {
        // There is no nested target: the scene itself takes the drop.
        return null;
    }

    /** The strip of edit mode naming the selected sprite and what its tap does. */
    public static final class EditPanel extends LinearLayout {
        private final SceneScreen sceneScreen;
        private final TextView label;

        EditPanel(Context context, SceneScreen sceneScreen) {
            super(context);
            this.sceneScreen = sceneScreen;
            label = new TextView(context);
            // 12 dp in pixels, truncated: density 2.0 gives 24 px, and 2.75 gives 33.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            label.setPadding(padding, padding, padding, padding);
            // Black at alpha 0xCC (204 of 255), so the content shows faintly through.
            setBackgroundColor(0xCC000000);
            label.setTextColor(0xFFFFFFFF);
            addView(label);
        }

        /**
         * With no selection, or a function that is neither an app with a component nor a toggle,
         * the panel shows the hint; otherwise it shows the package name or the toggle string.
         */
        public void refresh() {
            SpriteView sprite = sceneScreen.selectedSprite;
            if (sprite == null) {
                label.setText(R.string.free_style_edit_hint);
                return;
            }
            SpriteDataFactory.FunctionData function = sprite.getSpriteData().getFunctionData();
            if (function instanceof SpriteDataFactory.AppFunctionData && ((SpriteDataFactory.AppFunctionData) function).component != null) {
                label.setText(((SpriteDataFactory.AppFunctionData) function).component.getPackageName());
            } else if (function instanceof SpriteDataFactory.ToggleSpriteData) {
                label.setText(String.valueOf(((SpriteDataFactory.ToggleSpriteData) function).toggleInfo.toggleString));
            } else {
                label.setText(R.string.free_style_edit_hint);
            }
        }
    }
}
