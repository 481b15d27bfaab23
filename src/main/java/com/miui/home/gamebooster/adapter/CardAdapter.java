/*
 * Feeds a list of card models to a ListView, one row per model. The row view type is derived from
 * each model's layout id. Each row's view is inflated or recycled, and a view holder is attached
 * to it once. The model then binds its own data into the row, and an impression report is
 * scheduled for rows that carry a banner bean. CardTheme is passed down to every CardItem before
 * binding.
 */
package com.miui.home.gamebooster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.home.R;
import com.miui.home.gamebooster.analytics.AnalyticsTracker;
import com.miui.home.gamebooster.bean.CardItem;
import com.miui.home.gamebooster.presenter.CardTheme;
import com.miui.home.launcher.util.LauncherUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CardAdapter extends BaseAdapter {
    public CardTheme styleProvider;
    private boolean mHasBound = false;
    private Context mContext;
    /**
     * Maps each supported layout resource to a fixed view-type index from 0 to 9, so
     * getViewTypeCount is the number of entries, which is ten.
     */
    private HashMap<Integer, Integer> mLayoutTypes = new HashMap<>();
    public List<BaseModel> mItems;

    public CardAdapter(Context context) {
        this.mContext = context;
        mItems = new ArrayList<>();
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_card_horizontal_list), 0);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_card_game_list_vertical), 1);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_card_post), 2);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_card_post_small), 3);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_pure_image), 4);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_pure_title), 5);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_user_guide), 6);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_card_h5_1row_list), 7);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_card_h5_2row_list), 8);
        this.mLayoutTypes.put(Integer.valueOf(R.layout.gbg_card_h5_torrent_list), 9);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView only recycles a view into rows of the same type, so this count must cover every
        // index returned by getItemViewType.
        return mLayoutTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's layout id must be a key of mLayoutTypes. For example, an item using
        // gbg_pure_title maps to type 5, so it only ever receives recycled rows inflated from that
        // same layout.
        return mLayoutTypes.get(Integer.valueOf(((BaseModel) getItem(position)).getLayoutId())).intValue();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CardItem cardItem;
        GlobalCardVH globalCardVH;
        BaseModel item = (BaseModel) getItem(position);
        int layoutId = item.getLayoutId();
        // A recycled view is reused as is; it already matches this layout because recycling is
        // keyed by view type.
        View view2 = view == null ? View.inflate(mContext, layoutId, null) : view;
        if (item instanceof CardItem) {
            cardItem = (CardItem) item;
        } else {
            cardItem = null;
        }
        // The holder is created and its padding set only when the view is first inflated, so a
        // recycled view keeps the holder and first/last padding of the row it was created for.
        if (view2.getTag() == null) {
            GlobalCardVH globalCardVH2 = null;
            try {
                if (!(cardItem == null || cardItem.bean == null)) {
                    // Uses the holder class named by the card's updater and instantiates it
                    // reflectively. Any failure is printed, and the code falls back to a plain
                    // GlobalCardVH below.
                    globalCardVH2 = (GlobalCardVH) cardItem.getCardUpdate().getViewHolderClass().newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (globalCardVH2 == null) {
                globalCardVH = new GlobalCardVH();
            } else {
                globalCardVH = globalCardVH2;
            }
            // Models that are not CardItems, or that have no bean, get the base padding without
            // the extra first or last margin.
            if (cardItem == null || cardItem.bean == null) {
                globalCardVH.custom(view2, false, false);
            } else {
                globalCardVH.custom(view2, cardItem.bean.isFirst, cardItem.bean.isLast);
            }
            view2.setTag(globalCardVH);
        }
        if (cardItem != null) {
            cardItem.setStyleProvider(styleProvider);
        }
        // Binding happens on every call, including recycled views, so the model must overwrite all
        // row content it shows.
        item.bindView(position, view2, mContext, this);
        if (!mHasBound) {
            mHasBound = true;
        }
        getCount();
        // Only rows backed by a banner bean are reported.
        if (cardItem != null && cardItem.bean != null) {
            // Report the impression once the view has had time to be laid out.
            LauncherUtils2.postDelayed(() -> reportImpression(view2, position, cardItem), 500L);
        }
        return view2;
    }

    /**
     * Checks visibility when the delayed task runs rather than when it was posted, so rows
     * scrolled away within the delay are not counted; AnalyticsTracker drops repeats of the same
     * position.
     */
    private static void reportImpression(View view, int position, com.miui.home.gamebooster.bean.CardItem cardItem) {
        if (LauncherUtils2.isVisibleOnScreen(view)) {
            AnalyticsTracker.trackImpGamePage(position, cardItem.bean);
        }
    }
}
