/*
 * Binds a list of resolved activities to grid cells that show each app's label and icon, and
 * reports taps to an OnAppClickListener. Icons are looked up in an IconCache by a key made of the
 * label plus the package name. On a miss, the icon is loaded through an Observable, stored in the
 * cache, and set on the view only if the view's tag still holds that key. Each icon-load
 * subscription is added to the adapter's CompositeDisposable. The items list starts empty and is
 * only read here, so whatever fills it must also notify the adapter.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public final class AppIconAdapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * Read by getItemCount and onBindViewHolder, where each position indexes straight into this
   * list.
   */
  public List<ResolveInfo> items;
  private OnAppClickListener listener;

  /**
   * Collects the icon-load subscriptions made in onBindViewHolder.
   */
  public io.reactivex.disposables.CompositeDisposable disposables;
  public IconCache iconCache;

  public AppIconAdapter(Context context, OnAppClickListener listener) {
    this.context = context;
    this.items = new ArrayList<>();
    this.listener = listener;
    this.disposables = new io.reactivex.disposables.CompositeDisposable();
    this.iconCache = new IconCache();
  }

  private Drawable getCachedIcon(String cacheKey) {
    return iconCache.cache.get(cacheKey);
  }

  // Caches the loaded icon and shows it only if the view still belongs to the same app.
  private ObservableSource<Boolean> cacheAndSetIcon(String cacheKey, ImageView iconView,
      Drawable icon) {
    // Keeps the first icon stored for a key, so a second load of the same key does not replace it.
    if (getCachedIcon(cacheKey) == null) {
      iconCache.cache.put(cacheKey, icon);
    }
    // The tag is set during bind before the load starts, so it is not null here. If the view was
    // rebound to another app before this load finished, the tag no longer matches and the image is
    // left alone.
    if (iconView.getTag().equals(cacheKey)) {
      iconView.setImageDrawable(icon);
    }
    return Observable.just(true);
  }

  public interface OnAppClickListener {
    void onClick(ResolveInfo info);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AppViewHolder appViewHolder = (AppViewHolder) holder;
    final ResolveInfo info = items.get(position);
    CharSequence label = info.loadLabel(context.getPackageManager());
    // Without activityInfo the package part is empty, so the key is just the label.
    final String packageName = info.activityInfo == null ? "" : info.activityInfo.packageName;
    // Example: label "Notes" with package "a.b" gives the key "Notesa.b". Two entries with the
    // same label and package share one cached icon.
    String cacheKey = label + packageName;
    final ImageView iconView = appViewHolder.icon;
    // The tag must be set before the load starts, because cacheAndSetIcon compares against it to
    // decide whether to draw.
    iconView.setTag(cacheKey);
    final Drawable cachedIcon = getCachedIcon(cacheKey);
    if (cachedIcon != null) {
      iconView.setImageDrawable(cachedIcon);
    }else {
      // No scheduler is set, so loadAppIcon runs and completes inside this call. flatMap then
      // caches and draws the icon, and disposables tracks the subscriber.
      Observable.create((ObservableOnSubscribe<Drawable>) emitter -> loadAppIcon(info, emitter))
          .flatMap(icon -> cacheAndSetIcon(cacheKey, iconView, icon))
          .subscribe(new AutoDisposeSubscriber(disposables));
    }
    appViewHolder.label.setText(label);
    // The click handler captures this bind's info, so a recycled view reports the app it currently
    // shows.
    appViewHolder.itemView.setOnClickListener(view -> onItemClick(info,view));
  }

  @SensorsDataInstrumented
  private void onItemClick(ResolveInfo info,View view) {
    if (listener != null) {
      listener.onClick(info);
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }

  private void loadAppIcon(ResolveInfo info, ObservableEmitter<Drawable> emitter) {
    // Emits exactly one icon and then completes, so flatMap runs once per load.
    emitter.onNext(info.loadIcon(context.getPackageManager()));
    emitter.onComplete();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.ms_item_shortcut_app, parent, false);
    return new AppViewHolder(view);
  }

  public static final class AppViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView label;

    public AppViewHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.item_icon);
      label = (TextView) itemView.findViewById(R.id.item_text);
    }
  }
}
