/*
 * Scrollable picker for choosing the default home screen. populateThumbnails(true) inflates one
 * thumbnail for each workspace screen that is not excluded from preview, tags it with its screen
 * id and adds it to a three-column grid; populateThumbnails(false) removes them all. Tapping a
 * thumbnail makes its screen both current and default, announces the choice for accessibility, and
 * re-highlights the thumbnail that matches the default screen. setResource must supply the
 * Workspace before populating, and onFinishInflate must have found the grid.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.view.FixedChildSizeGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DefaultScreenPreviewView extends ScrollView implements ThemeUtils.DarkModeListener {

    /**
     * Static thumbnail sizes are overwritten from dimension resources by every constructed
     * instance. onFinishInflate and populateThumbnails both read them.
     */
    private static int thumbnailWidth;
    private static int thumbnailHeight;
    /**
     * Only written through setIsShowing in this class.
     */
    boolean isShowing = false;
    private final LayoutInflater inflater;
    private TextView titleView;
    private FixedChildSizeGridView previewGrid;
    private Workspace workspace;
    private final OnClickListener thumbClickListener = new OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The tag is the Long screen id set in populateThumbnails. Other views skip the screen
            // change, but the click is still tracked.
            if (v instanceof ThumbnailContainer) {
                Long screenId = (Long) v.getTag();
                final int index = workspace.getScreenIndexById(screenId);
                // The announcement is one-based: the screen at index 0 is read as 1. Inside the
                // anonymous listener, this refers to the listener itself, which owns
                // buildAnnouncement.
                LauncherUtils2.announceForAccessibility(() -> this.buildAnnouncement(index));
                workspace.setCurrentScreenById(screenId);
                workspace.setDefaultScreenId(screenId);
                updateThumbnailStates();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private String buildAnnouncement(int index) {
            return getResources().getString(R.string.announce_for_choose_default_screen, index + 1);
        }
    };

    public DefaultScreenPreviewView(Context context) {
        this(context, null, 0);
    }

    public DefaultScreenPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DefaultScreenPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_width);
        thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_height);
        // Top padding becomes the system top inset when one is needed, and 0 otherwise. Start, end
        // and bottom padding are kept.
        setPadding(getPaddingStart(), LauncherUtils2.needsTopInset() ? LauncherUtils2.getTopInset(this.getContext()) : 0, getPaddingEnd(), getPaddingBottom());
    }

    private void updateThumbnailStates() {
        for (int i = 0; i < previewGrid.getChildCount(); i++) {
            // Only bordered items are checked, since those are what populateThumbnails adds to the
            // grid.
            if (previewGrid.getChildAt(i) instanceof ThumbnailContainerBorder) {
                ThumbnailContainer thumbnailContainer = ((ThumbnailContainerBorder) previewGrid.getChildAt(i)).getThumbnailContainer();
                if (thumbnailContainer != null) {
                    // Highlighting matches the thumbnail's screen id against the default screen.
                    if (workspace.getScreenIndexById((Long) thumbnailContainer.getTag()) == workspace.getDefaultScreenIndex()) {
                        thumbnailContainer.setIsCurrentScreen(true);
                    } else {
                        thumbnailContainer.setIsCurrentScreen(false);
                    }
                }
            }
        }
        // Redraws the grid so the highlight changes show at once.
        previewGrid.invalidate();
    }

    private static void focusView(View view) {
        LauncherUtils2.requestViewFocus(view);
    }

    public final void populateThumbnails(boolean show) {
        /*
         * if show == true, populate the data
         * else try release the resource
         * */
        if (show) {
            // Each opening starts scrolled to the top.
            setScrollY(0);
            for (int i = 0; i < workspace.getScreenCount(); i++) {
                // Excluded screens are skipped, but i still counts them. The description number
                // therefore follows workspace position: the third screen reads 3 even if the
                // second is excluded.
                if (!workspace.getScreenLayout(i).isExcludedFromPreview()) {
                    CellScreen cellScreen = workspace.getCellScreen(i);
                    if (cellScreen != null) {
                        long screenId = cellScreen.getCellLayout().getScreenId();
                        // Inflated without a parent, then added to the grid below.
                        View workspaceThumbnailItem = inflater.inflate(R.layout.workspace_preview_item, null);
                        if (workspaceThumbnailItem instanceof ThumbnailContainerBorder) {
                            ((ThumbnailContainerBorder) workspaceThumbnailItem).setDefaultScreenMode(true);
                        }
                        ThumbnailContainer thumbnailContainer = workspaceThumbnailItem.findViewById(R.id.thumbnail);
                        // The screen id is stored on the inner container, which is the view the
                        // click listener and the highlight pass read.
                        thumbnailContainer.setTag(screenId);
                        // --- thumbnail size control ---
                        thumbnailContainer.setLayoutParams(new FrameLayout.LayoutParams(thumbnailWidth, thumbnailHeight));
                        thumbnailContainer.setCellLayoutThumbnail(cellScreen, thumbnailWidth, thumbnailHeight, workspaceThumbnailItem);
                        thumbnailContainer.setContentDescription(getResources().getString(R.string.content_description_workspace_thumbnail_item, String.valueOf(i + 1)));
                        thumbnailContainer.setOnClickListener(thumbClickListener);
                        previewGrid.addView(workspaceThumbnailItem);
                        // Focus goes only to the thumbnail of screen 0, so if that screen is
                        // excluded or has no CellScreen, nothing is focused. The request is posted
                        // so it runs after this populate pass.
                        if (i == 0)
                            LauncherUtils2.post((Runnable) () -> {
                                focusView(workspaceThumbnailItem);
                            });
                    }
                }
            }
            // Highlighting runs once, after every thumbnail is in the grid.
            updateThumbnailStates();
        } else {
            // Calling with true twice without false in between would add every thumbnail again.
            previewGrid.removeAllViews();
        }
    }

    @Override
    public final void applyTheme() {
        if (titleView != null) {
            // Only the title is recolored here; the grid's children are updated through
            // ThemeUtils.
            if (ThemeUtils.isDarkMode()) {
                titleView.setTextColor(getResources().getColor(R.color.default_screen_preview_title_text_color_dark));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.default_screen_preview_title_text_color));
            }
        }
        ThemeUtils.updateTheme(previewGrid);
    }

    /**
     * Find the child views
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        previewGrid = findViewById(R.id.preview_container);
        // set the column num for grid
        previewGrid.setColumnNum(3);
        // Uses the static sizes, which the constructor has already set.
        previewGrid.setChildSize(thumbnailWidth, thumbnailHeight);
        titleView = findViewById(R.id.default_screen_preview_title);

    }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public void setResource(Workspace workspace) {
        this.workspace = workspace;
    }
}
