/*
 * Remembers a checked flag across a save and restore pair; savedState is -1 when nothing is saved,
 * otherwise 1 or 0.
 */
package com.miui.home.launcher.util;

public final class CheckStateSaver {
    public boolean checked;
    public int savedState = -1;

    public final void save() {
        this.savedState = this.checked ? 1 : 0;
    }

    public final void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
        }
    }

    public final void restore() {
        // Restore consumes the saved value, so a second restore without a new save throws.
        if (this.savedState != -1) {
            this.checked = this.savedState == 1;
            this.savedState = -1;
            return;
        }
        throw new RuntimeException("must save check status before restore");
    }
}
