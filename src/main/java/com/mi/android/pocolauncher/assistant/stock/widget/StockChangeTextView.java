/*
 * A TextView for a stock's price change that picks one of two colour resources from the colour
 * scheme and a caller-given flag before it sets the text.
 */
package com.mi.android.pocolauncher.assistant.stock.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mi.android.pocolauncher.assistant.R;

public class StockChangeTextView extends AppCompatTextView {

    public StockChangeTextView(Context context) {
        super(context);
    }

    public StockChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockChangeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text, int colorSchema, boolean mainViewTextColor) {
        final boolean isRed = (1 == colorSchema);
        // Red when (colorSchema == 1) matches the flag: schema 1 with true gives red, schema 1
        // with false gives blue, and schema 0 with false gives red.
        setTextColor((isRed == mainViewTextColor) ?
                getResources().getColor(R.color.ms_stock_change_color_schema_red) :
                getResources().getColor(R.color.ms_stock_change_color_schema_blue));
        setText(text);
    }
}
