/*
 * Binds a list of StockInfo to stock row views and opens a ticker's detail page when a row is
 * tapped. refresh() reads the color and title preferences into fields and redraws, and getView
 * applies those cached values when binding. Each row view keeps one StockViewHolder in its tag.
 * Every bind gives the holder the shared click listener and its current position, which the
 * listener maps back to the item before building an app deep link and a web link for it.
 */
package com.mi.android.pocolauncher.assistant.stock.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.stock.api.StockPreferences;
import com.mi.android.pocolauncher.assistant.stock.bean.StockInfo;
import com.mi.android.pocolauncher.assistant.stock.helper.StockUtils;
import com.mi.android.pocolauncher.assistant.util.PrefsUtil;

import java.util.List;

public final class StockAdapter extends BaseAdapter {
    /**
     * Public and assigned from outside; getCount treats null as an empty list.
     */
    public List<StockInfo> stocks;
    private int colorSchema;
    /**
     * 0 puts the name in the upper field and the symbol below; any other value swaps them.
     */
    private int titleSchema;
    private Context context;

    private StockViewHolder.OnItemClickListener itemClickListener = new StockViewHolder.OnItemClickListener() {
        @Override
        public final void onItemClick(StockViewHolder holder) {
            StockInfo stockInfo = (StockInfo) StockAdapter.this.getItem(holder.position);
            if (stockInfo != null) {
                Context context = StockAdapter.this.context;
                String tickerId = String.valueOf(stockInfo.getTickerIder());
                // Scheme 1 maps to link color "1" and every other scheme to "2".
                String color = StockAdapter.this.colorSchema == 1 ? "1" : "2";
                String language = StockUtils.getLanguageCode(context);
                String appLink = String.format("webull://third/tickerdetail?tickerId=%s&source=partner", tickerId);
                String webLink = String.format("https://m.webull.com/mi/ticker/%s?theme=2&color=%s&hl=%s",
                        tickerId, color, language);
                // Open the ticker in the installed app, otherwise fall back to the web page
                try {
                    if (StockUtils.isPackageInstalled(context, "org.dayup.stocks")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                        // NEW_TASK is needed because this context need not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else {
                        StockUtils.openStockWeb(context, webLink);
                    }
                } catch (ActivityNotFoundException e) {
                    StockUtils.openStockWeb(context, webLink);
                }
            }
        }
    };

    public StockAdapter(Context context) {
        this.context = context;
    }

    /**
     * Call after either preference changes, because getView reads only these cached values and
     * never the preferences.
     */
    public final void refresh() {
        colorSchema = StockPreferences.getColorSchema(context);
        titleSchema = PrefsUtil.getInt("stock_title_schema", 0);
        new StringBuilder("notifyChange(), mColorSchema:").append(colorSchema).append(" mTitleSchema = ").append(titleSchema);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Relies on position being below getCount(), which is 0 when stocks is null.
        return stocks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        StockViewHolder holder;
        // A fresh row inflates a view and stores a new holder in its tag; a recycled row reuses
        // the holder found there.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ms_card_view_stock_item, parent, false);
            holder = new StockViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StockViewHolder) convertView.getTag();
        }
        // The last row hides its divider below.
        boolean isLast = position == getCount() - 1;
        StockInfo stockInfo = (StockInfo) getItem(position);
        int colorSchema = this.colorSchema;
        int titleSchema = this.titleSchema;
        Context context = this.context;
        // Updated on each bind so that a click on a recycled view resolves the item it now shows.
        holder.position = position;
        if (titleSchema == 0) {
            holder.nameView.setText(stockInfo.getTickerName());
            holder.symbolView.setText(stockInfo.getTickerSymbol());
        } else {
            holder.nameView.setText(stockInfo.getTickerSymbol());
            holder.symbolView.setText(stockInfo.getTickerName());
        }
        holder.marketView.setText(stockInfo.getExchangeCode());
        // The currency is shown only beside a price, and both fields are cleared otherwise so a
        // recycled row keeps no old text.
        if (!TextUtils.isEmpty(stockInfo.getClose())) {
            holder.priceView.setText(stockInfo.getClose());
            holder.priceExtView.setText(stockInfo.getCurrency());
        } else {
            holder.priceView.setText("");
            holder.priceExtView.setText("");
        }
        // The direction comes from the ratio string and colors both change fields.
        boolean isStockGrowing = StockUtils.isStockGrowing(stockInfo.getChangeRatio());
        String changeValue = stockInfo.getChange();
        if (!TextUtils.isEmpty(changeValue)) {
            holder.changeView.setText(changeValue, colorSchema, isStockGrowing);
        } else {
            holder.changeView.setText("");
        }
        String changeRatio = stockInfo.getChangeRatio();
        // A raw fraction is scaled to percent, so "0.0123" passes 1.23 to the format string; a
        // value that already contains % leaves the field cleared.
        if (!TextUtils.isEmpty(changeRatio) && !changeRatio.contains("%")) {
            String ratioValue = context.getResources().getString(R.string.ms_stock_change_rate_format,
                    Double.parseDouble(changeRatio) * 100);
            holder.changeRateView.setText(ratioValue, colorSchema, isStockGrowing);
        } else {
            holder.changeRateView.setText("");
        }
        if (!isLast) {
            holder.splitLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so the last row keeps the same
            // height.
            holder.splitLine.setVisibility(View.INVISIBLE);
        }
        // All rows share this one listener.
        holder.listener = itemClickListener;
        return convertView;
    }
}
