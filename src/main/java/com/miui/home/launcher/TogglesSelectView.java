/*
 * Shows every toggle id reported by ToggleManagerUtils as a selectable grid and applies the
 * confirmed choice. The constructor builds the adapter over those ids, getItemView draws each id
 * with its name and image, and onConfirm reads the inherited selectedItem. If the launcher has a
 * scene screen, the chosen toggle is written into the selected sprite's function data; otherwise a
 * toggle shortcut is added. Confirm and cancel both end by asking the launcher to remove this
 * view, passing false on confirm and true on cancel.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.upsidescene.SceneScreen;
import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteDataFactory;
import com.miui.launcher.utils.ToggleManagerUtils;

import java.util.List;

public class TogglesSelectView extends IconsSelectView {

    Launcher launcher;

    public TogglesSelectView(Context context, Launcher launcher) {
        super(context, false);
        this.launcher = launcher;
        // The ids are read once here, so the grid's contents are fixed for the life of this view.
        List<Integer> toggleIds = ToggleManagerUtils.getAllToggles(launcher);
        // Toggle id 0 is not offered for selection
        toggleIds.remove(Integer.valueOf(0));
        IconsSelectView.ItemAdapter adapter = new IconsSelectView.ItemAdapter(toggleIds);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        // Called once so the title is set before any selection; this override always writes the
        // same title whatever is selected.
        onSelectionChanged();
    }

    @Override
    protected final View getItemView(int position, View convertView, Object itemData) {
        int id = (Integer) itemData;
        if (convertView == null) {
            // Inflate only when no recycled view is passed; a recycled view keeps its layout, and
            // its text, image, background and tag are all rewritten below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.free_style_apps_application, null, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(ToggleManagerUtils.getName(id));
        // The background follows the grid's checked state for this position, so a recycled view
        // doesn't carry another item's highlight.
        updateSelectorBackground((ViewGroup) convertView, gridView.isItemChecked(position));
        title.setCompoundDrawablesWithIntrinsicBounds(0, ToggleManagerUtils.getGeneralImage(id), 0, 0);
        // The tag holds the toggle id, so a clicked view can be traced back to its id.
        convertView.setTag(id);
        return convertView;
    }

    @Override
    public final void onConfirm() {
        Launcher currentLauncher = launcher;
        int id = (Integer) selectedItem;

        if (currentLauncher.hasSceneScreen()) {
            SceneScreen sceneScreen = currentLauncher.getSceneScreen();

            // Pending sprite data wins over a selected sprite; with neither, the view closes and
            // nothing is changed.
            SpriteData target;
            if (sceneScreen.selectedSpriteData != null) {
                target = sceneScreen.selectedSpriteData;
            } else if (sceneScreen.selectedSprite != null) {
                target = sceneScreen.selectedSprite.getSpriteData();
            } else {
                launcher.removeTogglesView(false);
                return;
            }

            // 7 is the toggle function type
            SpriteDataFactory.ToggleSpriteData toggleSpriteData;
            // Toggle function data already on the sprite is updated in place; any other function
            // type is replaced by new toggle data, and the old function is dropped.
            if (target.getFunctionData().type == 7) {
                toggleSpriteData = (SpriteDataFactory.ToggleSpriteData) target.getFunctionData();
            } else {
                toggleSpriteData = (SpriteDataFactory.ToggleSpriteData) SpriteDataFactory.create(7);
                target.functionData = toggleSpriteData;
            }
            toggleSpriteData.toggleInfo.toggleString = ToggleManagerUtils.getToggleStringFromId(id);

            // Only when the data came from selectedSprite is that sprite told that its data
            // changed.
            if (target != sceneScreen.selectedSpriteData) {
                sceneScreen.selectedSprite.onSpriteDataChanged();
            }
            if (sceneScreen.isInEditMode()) {
                // In edit mode the panel is refreshed so it reflects the new toggle.
                sceneScreen.editPanel.refresh();
            }

        } else {
            currentLauncher.addToggleShortcut(id);
        }
        launcher.removeTogglesView(false);
    }

    @Override
    public final void onCancel() {
        launcher.removeTogglesView(true);
    }

    @Override
    protected final void onSelectionChanged() {
        titleView.setText(R.string.toggle_select_title);
    }
}
