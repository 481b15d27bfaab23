/*
 * Base view holder for news rows, adding image loading, aspect-ratio sizing and day/night text
 * colours to BaseViewHolder's view lookup. bind stores the night flag, which loadImage and
 * setTextWithColor read, so subclasses call super.bind before using them.
 */
package com.mi.android.newsflow.viewholder;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.NewsFlowBase;
import com.mi.android.newsflow.env.NewsEnv;
import com.mi.android.newsflow.widgeet.ResizeFrameLayout;
import com.mi.android.newsflow.widgeet.adapter.BaseViewHolder;

public class BaseNewsHolder extends BaseViewHolder {

    boolean nightMode = false;

    /**
     * Subtracts 80 from each colour channel and keeps alpha, darkening images in night mode; a
     * channel of 200 becomes 120, and values under 80 clamp to 0.
     */
    private final float[] grayMatrix = {
            1, 0, 0, 0, -80,
            0, 1, 0, 0, -80,
            0, 0, 1, 0, -80,
            0, 0, 0, 1, 0
    };

    BaseNewsHolder(View root) {
        super(root);
    }

    protected final void setRatio(int ratioContainerId, float ratio) {
        ResizeFrameLayout rfl = (ResizeFrameLayout) getView(ratioContainerId);
        // Rows without the ratio container are skipped silently.
        if (rfl != null) {
            rfl.setRatioXY(ratio);
        }
    }

    final void loadImage(int imageId, String url) {
        ImageView imageView = (ImageView) getView(imageId);
        // Clears the previous picture first, so a reused row does not show its old image while the
        // new one loads.
        imageView.setImageDrawable(null);

        NewsEnv env = NewsEnv.getInstance();
        // The shared image loader is created on first use
        if (env.imageLoader == null) {
            // Reads env.context directly rather than through getContext, so the context must
            // already be cached there.
            int radius = (int) env.context.getResources().getDimension(R.dimen.nf_img_radius);
            RequestOptions options = new RequestOptions().transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(radius)});
            env.imageLoader = env.new EnvImageLoader(env.context, options);
        }
        env.imageLoader.loadImage(itemView.getContext(), imageView, url);

        // In day mode the filter is set to null, which removes a gray filter left from a night
        // bind of the same view.
        ColorMatrixColorFilter colorFilter = nightMode ? new ColorMatrixColorFilter(new ColorMatrix(grayMatrix)) : null;
        imageView.setColorFilter(colorFilter);
    }

    final void setTextWithColor(int textViewId, String text, int dayColorRes, int nightColorRes) {
        setText(textViewId, text);
        int color = nightMode ? nightColorRes : dayColorRes;
        setTextColor(textViewId, ContextCompat.getColor(itemView.getContext(), color));
    }

    public void bind(NewsFlowBase data, boolean nightMode) {
        this.nightMode = nightMode;
    }
}
