package miui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ROM's checked text view: the platform's CheckedTextView.
 */
public class CheckedTextView extends android.widget.CheckedTextView {
    public CheckedTextView(Context context) {
        super(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
