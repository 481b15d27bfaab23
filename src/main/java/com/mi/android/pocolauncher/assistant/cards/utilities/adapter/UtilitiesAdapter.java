/*
 * Binds a list of utility entries into RecyclerView rows. Each row shows an icon that Glide loads
 * in the background, a name and a description, and a tap opens the entry's launch URL in whichever
 * app handles it. The owning card view sets the public items list and then calls
 * notifyDataSetChanged. Rows are inflated from one layout, and a view holder looks up their three
 * child views once per row.
 */
package com.mi.android.pocolauncher.assistant.cards.utilities.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.utilities.mode.UtilitiesModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public final class UtilitiesAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Assigned directly by the owning view, which keeps the same list reference. A null list gives
     * zero rows, and null entries are skipped at bind time.
     */
    public List<UtilitiesModel> items;


    public UtilitiesAdapter(Context paramContext) {
        inflater = LayoutInflater.from(paramContext);
    }

    /**
     * Opens the URL with an ACTION_VIEW intent. A null URL makes Uri.parse throw
     * NullPointerException, and a URL no app handles throws ActivityNotFoundException. Both are
     * swallowed, and the analytics click report runs after the attempt either way.
     */
    @SensorsDataInstrumented
    private static void launchUtility(final UtilitiesViewHolder holder, UtilitiesModel item, View view) {
        Context context = holder.itemView.getContext();
        String url = item.getAppLaunchUrl();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Without this flag, startActivity fails when the Context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | NullPointerException e) {
            // no link, or no installed app can open it
        }
        "clickUtilitiesItem: ".concat(String.valueOf(item.getAppName()));
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final UtilitiesViewHolder holder = (UtilitiesViewHolder) viewHolder;
        final UtilitiesModel item = items.get(position);
        // Returning here leaves a recycled row showing the text, icon and click listener from its
        // previous binding.
        if (item == null) {
            return;
        }
        final String iconUrl = item.getIconUrl();
        // Glide loads a Bitmap into a plain target instead of the ImageView, so both the start of
        // the load and a failure set the bundled offline icon explicitly. Only a successful load
        // replaces that icon.
        Glide.with(holder.itemView)
                .asBitmap()
                .load(iconUrl)
                .into(new SimpleTarget() {
                    @Override
                    public final void onLoadStarted(Drawable placeholder) {
                        holder.icon.setImageResource(R.drawable.ms_utilities_offline_icon);
                    }

                    @Override
                    public final void onLoadFailed(Drawable errorDrawable) {
                        holder.icon.setImageResource(R.drawable.ms_utilities_offline_icon);
                    }

                    @Override
                    public final void onResourceReady(Object resource, Transition transition) {
                        Bitmap image = (Bitmap) resource;
                        holder.icon.setImageBitmap(image);
                    }
                });
        final String name = item.getAppName();
        holder.name.setText(name);
        final String feature = item.getAppDesc();
        holder.desc.setText(feature);
        // The listener is reassigned on every bind, so a recycled row opens the item it is bound
        // to now.
        holder.itemView.setOnClickListener(view -> launchUtility(holder, item, view));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.ms_utilities_item_view, parent, false);
        return new UtilitiesViewHolder(view);
    }

    /**
     * Caches the icon, name and description views so that binding avoids repeated findViewById
     * calls.
     */
    public static final class UtilitiesViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;

        public UtilitiesViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.utilities_app_icon);
            name = view.findViewById(R.id.utilities_app_name);
            desc = view.findViewById(R.id.utilities_app_desc);

        }
    }
}
