/*
 * Highlights the items of one section while the user picks an index on the scroll bar, and
 * animates the list toward that section. selectItem marks the section pending, or selected
 * straight away once a selection is active. It posts selectRunnable to activate the pending
 * section and splits the scroll distance into scrollDeltas, which scrollRunnable plays one per
 * animation frame. View holders are tracked through onBindHolder and onRecycleHolder, so
 * updateHolders can restyle every bound item. waitForScroll polls until the steps are done, then
 * clears the selection, and resetSelection cancels all posted callbacks.
 */
package com.miui.home.launcher.allapps;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AllAppsHighlightHelper implements AllAppsGridAdapter.ViewHolderListener {
    AllAppsCategoryController adapter;
    /**
     * Position of the last handled selection target; -1 means none, and a repeated position is
     * ignored by selectItem.
     */
    int lastPosition = -1;
    String pendingKey;
    Runnable scrollRunnable = new Runnable() {
        @Override
        public final void run() {
            // Plays one delta per frame and reposts itself until every entry of scrollDeltas has
            // been applied.
            if (AllAppsHighlightHelper.this.scrollStep < AllAppsHighlightHelper.this.scrollDeltas.length) {
                AllAppsHighlightHelper.this.recyclerView.scrollBy(0, AllAppsHighlightHelper.this.scrollDeltas[AllAppsHighlightHelper.this.scrollStep]);
                AllAppsHighlightHelper.this.scrollStep = AllAppsHighlightHelper.this.scrollStep + 1;
                AllAppsHighlightHelper.this.recyclerView.postOnAnimation(this);
            }
        }
    };
    AllAppsRecyclerView recyclerView;
    boolean isSelecting;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public final void run() {
            waitForScroll();
        }
    };
    /**
     * A scroll animation always takes ten frames, one delta each.
     */
    final int[] scrollDeltas = new int[10];
    String selectedKey;
    int scrollStep;
    Runnable selectRunnable = new Runnable() {
        @Override
        public final void run() {
            // Promotes the pending section to the selected one; later selections then switch at
            // once, because isSelecting is now true.
            AllAppsHighlightHelper.this.selectedKey = AllAppsHighlightHelper.this.pendingKey;
            AllAppsHighlightHelper.this.isSelecting = true;
            AllAppsHighlightHelper.this.isFastSelection = true;
            AllAppsHighlightHelper.this.updateHolders();
        }
    };
    Set<AllAppsGridAdapter.AppViewHolder> holders = new HashSet<>();
    boolean isFastSelection;

    public AllAppsHighlightHelper(AllAppsRecyclerView allAppsRecyclerView, AllAppsCategoryController allAppsCategoryController) {
        this.recyclerView = allAppsRecyclerView;
        this.adapter = allAppsCategoryController;
    }

    /**
     * Activates items of the selected section and deactivates all others; with selectedKey null,
     * for example while a key is only pending, the holder keeps its current state.
     */
    private void updateHolder(AllAppsGridAdapter.AppViewHolder appViewHolder) {
        int adapterPosition = appViewHolder.getAdapterPosition();
        if (this.selectedKey != null && adapterPosition >= 0) {
            boolean z = false;
            AllAppsCategoryController.AppItem appItem = this.adapter.items.get(adapterPosition);
            if (appItem != null && this.selectedKey.equals(appItem.sectionName)) {
                z = true;
            }
            if (z) {
                activateHolder(appViewHolder);
            } else {
                deactivateHolder(appViewHolder);
            }
        }
    }

    private static void activateHolder(AllAppsGridAdapter.AppViewHolder appViewHolder) {
        appViewHolder.itemView.setActivated(true);
        appViewHolder.itemView.setEnabled(true);
        appViewHolder.setTitleBold();
    }

    /**
     * Unlike the neutral state from resetHolder, a deactivated item is also disabled.
     */
    private static void deactivateHolder(AllAppsGridAdapter.AppViewHolder appViewHolder) {
        appViewHolder.itemView.setActivated(false);
        appViewHolder.itemView.setEnabled(false);
        appViewHolder.clearTitleBold();
    }

    private void resetHolder(AllAppsGridAdapter.AppViewHolder appViewHolder) {
        if (appViewHolder != null) {
            appViewHolder.itemView.setEnabled(true);
            appViewHolder.itemView.setActivated(false);
            appViewHolder.clearTitleBold();
        }
    }

    /**
     * False from construction until a scroll has played all ten steps, and again after reset or
     * any new selectItem.
     */
    public final boolean isScrollFinished() {
        return this.scrollStep >= this.scrollDeltas.length;
    }

    public final void reset() {
        resetSelection(true);
    }

    /**
     * When resetScrollStep is false, scrollStep is kept, so isScrollFinished keeps its value. All three
     * runnables are cancelled either way.
     */
    public final void resetSelection(boolean resetScrollStep) {
        this.recyclerView.removeCallbacks(this.scrollRunnable);
        this.recyclerView.removeCallbacks(this.selectRunnable);
        this.recyclerView.removeCallbacks(this.checkRunnable);
        this.isSelecting = false;
        this.isFastSelection = false;
        this.selectedKey = null;
        this.pendingKey = null;
        this.lastPosition = -1;
        io.reactivex.Observable.fromIterable(this.holders).subscribe(holder -> this.resetHolder(holder));
        if (resetScrollStep) {
            this.scrollStep = 0;
        }
    }

    @Override
    public final void onBindHolder(AllAppsGridAdapter.AppViewHolder appViewHolder) {
        this.holders.add(appViewHolder);
        // Holders bound while nothing is pending or selected get the neutral state; otherwise they
        // follow the current selection.
        if (this.selectedKey == null && this.pendingKey == null) {
            resetHolder(appViewHolder);
        } else {
            updateHolder(appViewHolder);
        }
    }

    @Override
    public final void onRecycleHolder(AllAppsGridAdapter.AppViewHolder appViewHolder) {
        resetHolder(appViewHolder);
        this.holders.remove(appViewHolder);
    }

    /**
     * Returns false without doing anything when the target position equals the previous one;
     * otherwise it restarts the highlight and the scroll animation and returns true.
     */
    public final boolean selectItem(int scrollY, int maxScroll, AllAppsCategoryController.SelectionEvent selectionEvent) {
        if (this.lastPosition == selectionEvent.target.position) {
            return false;
        }
        this.lastPosition = selectionEvent.target.position;
        this.recyclerView.removeCallbacks(this.scrollRunnable);
        this.recyclerView.removeCallbacks(this.selectRunnable);
        this.recyclerView.removeCallbacks(this.checkRunnable);
        // Once a selection is active, the new section is highlighted at once; before that, it
        // waits 200 ms if a selection was already activated since the last reset, else 100 ms.
        if (this.isSelecting) {
            this.selectedKey = selectionEvent.sectionName;
            this.pendingKey = null;
            updateHolders();
        } else {
            this.selectedKey = null;
            this.pendingKey = selectionEvent.sectionName;
            this.isSelecting = false;
            updateHolders();
            this.recyclerView.postDelayed(this.selectRunnable, this.isFastSelection ? 200 : 100);
        }
        List events = this.adapter.selectionEvents;
        int position = selectionEvent.target.position;
        // The first selection event targets offset 0. Others target the item's scroll offset,
        // capped at maxScroll. scrollY is the current offset.
        int target = events.size() > 0 && events.get(0) == selectionEvent ? 0 : Math.min(maxScroll, this.recyclerView.getScrollOffset(position, 0));
        int size = this.scrollDeltas.length;
        int remaining = target - scrollY;
        // Split the distance into equal steps, all in the direction of the whole distance.
        float signum = Math.signum(remaining);
        // Example: target 95 and scrollY 0 give remaining 95 and step ceil(9.5) = 10, so nine
        // deltas of 10 and a last one of min(10, 5) = 5, summing to 95.
        int step = (int) (signum * Math.ceil((float) Math.abs(remaining) / size));
        for (int index = 0; index < size; index++) {
            this.scrollDeltas[index] = (int) (Math.min(Math.abs(step), Math.abs(remaining)) * signum);
            remaining -= step;
        }
        // Restarting at step 0 makes isScrollFinished false until this new animation has played.
        this.scrollStep = 0;
        this.recyclerView.postOnAnimation(this.scrollRunnable);
        return true;
    }

    /**
     * Checks every 200 ms; once the steps are done it clears the selection but keeps scrollStep,
     * so isScrollFinished stays true.
     */
    public final void waitForScroll() {
        if (isScrollFinished()) {
            resetSelection(false);
        } else {
            this.recyclerView.postDelayed(this.checkRunnable, 200);
        }
    }

    final void updateHolders() {
        for (AllAppsGridAdapter.AppViewHolder holder : this.holders) {
            updateHolder(holder);
        }
    }
}
