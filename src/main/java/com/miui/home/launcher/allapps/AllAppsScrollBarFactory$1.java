/*
 * Watches preference changes and swaps the recycler view's fast scroll bar when the
 * letter-scroll-bar preference no longer matches the attached bar's type. The old bar is released,
 * the highlight is cleared and the bar is removed from the factory's container. A replacement from
 * createScrollBar then gets the same select listener and is installed.
 */
package com.miui.home.launcher.allapps;

import android.os.Handler;
import android.text.TextUtils;

import com.miui.home.launcher.BaseRecyclerViewScrollBar;
import com.miui.home.launcher.DefaultFastScrollBar;
import com.miui.home.launcher.LetterIndexBar;
import com.miui.home.launcher.data.pref.PrefChangeNotifier;
import com.miui.home.launcher.util.ViewUtils;

final class AllAppsScrollBarFactory$1 extends PrefChangeNotifier {
    final AllAppsScrollBarFactory factory;

    AllAppsScrollBarFactory$1(AllAppsScrollBarFactory factory, Handler handler) {
        super(handler);
        this.factory = factory;
    }

    @Override
    public final void onPrefChanged(String key) {
        // Empty keys, other keys, or a recycler view without an attached bar are ignored.
        if (!TextUtils.isEmpty(key) && factory.recyclerView.scrollBarAttached && key.equals("use_letter_fast_scroll_bar")) {
            BaseRecyclerViewScrollBar scrollBar = factory.recyclerView.getScrollBar();
            if (factory.recyclerView.getScrollBar() == null) {
                return;
            }
            // Rebuild only when the current bar type no longer matches the preference.
            boolean typeMismatch = ViewUtils.isLetterFastScrollBar() ? scrollBar instanceof DefaultFastScrollBar : scrollBar instanceof LetterIndexBar;
            if (typeMismatch) {
                scrollBar.release();
                factory.recyclerView.highlightHelper.reset();
                factory.container.removeView(scrollBar);
                // createScrollBar adds the new bar to the container itself, so the old one is
                // removed first to leave only one.
                scrollBar = factory.createScrollBar();
                scrollBar.setOnSelectIndexItemListener(factory.onSelectListener);
                factory.recyclerView.setScrollBar(scrollBar);
                scrollBar.setDetachThumbOnFastScroll();
                factory.recyclerView.refreshScrollBar(true);
            }
        }
    }
}
