/*
 * Drives the agenda card: it shows calendar events from AgendaEventProvider in an
 * AgendaBookListView, or an empty-state layout when there are none, and draws today's day of month
 * as two digit images in the header. Event lists given to onEventsLoaded or onDataLoaded set the
 * expansion state, switch the visible layout through updateContentView, and then feed or refresh
 * the adapter. onEnter registers CalendarNotifier's receiver and weak listeners, and onClear
 * removes them, so the two belong in pairs. Taps on "more" and "add" open calendar screens, first
 * asking for READ_CALENDAR when it is missing; onResult replays the remembered action once
 * permission is granted.
 */
package com.mi.android.pocolauncher.assistant.cards.calendar.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.calendar.AgendaEventProvider;
import com.mi.android.pocolauncher.assistant.cards.calendar.CalendarNotifier;
import com.mi.android.pocolauncher.assistant.cards.calendar.RequestPermissionDialogActivity;
import com.mi.android.pocolauncher.assistant.cards.calendar.adapter.AgendaAdapter;
import com.mi.android.pocolauncher.assistant.cards.calendar.data.CalendarEvents;
import com.mi.android.pocolauncher.assistant.model.TabInfo;
import com.mi.android.pocolauncher.assistant.util.ViewExpandAnimator;
import com.mi.android.pocolauncher.assistant.view.BaseView;
import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the provider's events callback, as the header's click listener in the empty state, and
 * as the permission-result target registered by requestCalendarPermission.
 */
public class AgendaAssistantCardView extends BaseView
    implements AgendaEventProvider.EventsCallback, View.OnClickListener,
    CalendarNotifier.PermissionResultCallback {
  public static final String TAG = "AgendaAssistantCardView";
  private Context context;
  /**
   * Time in ms of the last tap seen by clickListener, updated even for ignored taps; it starts at
   * 0, so the first tap is never treated as fast.
   */
  long lastClickTime;
  private ImageView leftIcon;
  private ImageView rightIcon;
  private TextView titleText;
  private TextView headerDesc;
  private LinearLayout cardHeader;
  private AgendaBookListView listView;
  private LinearLayout listContainer;
  private LinearLayout emptyLayout;
  private TextView emptyDetailText;
  private ImageView settingButton;
  /**
   * The list last shown, or null before any data arrives; its ids are compared with the next list
   * to choose between rebinding and rebuilding the rows.
   */
  private List<BaseEvent> events;
  private AgendaAdapter agendaAdapter;

  public AgendaAssistantCardView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    "AgendaAssistantCardView constructor: this:".concat(String.valueOf(this));
    this.context = paramContext;
  }

  /**
   * Asks for the calendar read permission through a dialog activity; the result is delivered
   * back to this view under a random request code.
   */
  private void requestCalendarPermission(Activity activity) {
    CalendarNotifier notifier = CalendarNotifier.getInstance(context);
    // The callback map is created lazily by whichever caller first needs it.
    if (notifier.permissionCallbacks == null) {
      notifier.permissionCallbacks = new HashMap<>();
    }
    // Math.random() is in [0, 1), so the code falls in 0..Integer.MAX_VALUE-1; if an equal code is
    // already in the map, that entry is replaced.
    int requestCode = (int) (Math.random() * Integer.MAX_VALUE);
    // Only a weak reference is stored, so the notifier's map does not keep this view alive.
    notifier.permissionCallbacks.put(requestCode, new WeakReference<>(this));
    "requestCalendarPermission ".concat(String.valueOf(requestCode));
    Intent intent = new Intent(notifier.appContext, RequestPermissionDialogActivity.class);
    intent.putExtra("key_permission_request_code", requestCode);
    intent.putExtra("key_need_permissions", new String[]{"android.permission.READ_CALENDAR"});
    activity.startActivity(intent);
  }

  /**
   * Opens the calendar's agenda or event-editing screen in a new task; any other value, including
   * a null lastAction, does nothing.
   */
  private void navigateTo(String actionUrl) {
    "jump: ".concat(String.valueOf(actionUrl));
    if ("view_agenda".equals(actionUrl)) {
      CalendarAPI.viewAgendaActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK);
    } else if ("edit_event".equals(actionUrl)) {
      CalendarAPI.viewEditEventActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
  }

  /**
   * Lists count as the same only if they have the same size and matching ids at each position;
   * changes to other fields do not count. Neither list may be null.
   */
  private static boolean isSameEvents(List<BaseEvent> list, List<BaseEvent> list1) {
    if (list.size() != list1.size()) {
      return false;
    }
    int size = list.size();
    for (int i = 0; i < size; i++) {
      if (list.get(i).id != list1.get(i).id) {
        return false;
      }
    }
    return true;
  }

  /**
   * With data, it shows the list and styles the header for the current expansion state. Without
   * data, it animates the empty layout open or closed, and sets the hint to "finish" when the
   * provider reports it has events, otherwise to "empty".
   */
  private void updateContentView(boolean hasAgendaData) {
    "updateContentView and hasAgendaData = ".concat(String.valueOf(hasAgendaData));
    // Stays GONE only when there is no data and the card is collapsed; for example, an empty
    // collapsed card hides the settings button.
    int fromVisibility = View.GONE;
    if (hasAgendaData) {
      listContainer.setVisibility(hasAgendaData ? View.VISIBLE : View.GONE);
      emptyLayout.setVisibility(View.GONE);
      updateExpandUi(expanded);
    } else {
      // The header style changes when an expanding animation starts but only after a collapsing
      // one ends, so the collapsed header does not show while the layout is still closing.
      ViewExpandAnimator.expandView2(emptyLayout, expanded, new AnimatorListenerAdapter() {
        @Override public final void onAnimationEnd(Animator animation) {
          if (!AgendaAssistantCardView.this.expanded) {
            updateExpandUi(AgendaAssistantCardView.this.expanded);
          }
        }

        @Override public final void onAnimationRepeat(Animator animation) {
          super.onAnimationRepeat(animation);
        }

        @Override public final void onAnimationStart(Animator animation) {
          if (AgendaAssistantCardView.this.expanded) {
            updateExpandUi(AgendaAssistantCardView.this.expanded);
          }
        }
      });
      Resources resources = context.getResources();
      if (AgendaEventProvider.getInstance(context).hasEvents) {
        emptyDetailText.setHint(resources.getString(R.string.ms_agenda_assistant_finish));
      } else {
        emptyDetailText.setHint(resources.getString(R.string.ms_agenda_assistant_empty));
      }
    }
    listContainer.setVisibility(hasAgendaData ? View.VISIBLE : View.GONE);
    // Saves the state to cardInfo, which initViews reads to set the settings button's first
    // visibility.
    cardInfo.expanded = expanded;
    // The header is tappable only in the empty state; its listener is this view, whose onClick
    // toggles expansion.
    cardHeader.setOnClickListener(hasAgendaData ? null : this);
    if (hasAgendaData || expanded) {
      fromVisibility = View.VISIBLE;
    }
    settingButton.setVisibility(fromVisibility);
    applyHeaderInfo();
  }

  /**
   * Maps today's day of month to two digit drawables, tens first, with a leading zero for single
   * digits: day 7 gives ms_num_0 and ms_num_7, and day 23 gives ms_num_2 and ms_num_3. Since days
   * run from 1 to 31, both slots are always filled.
   */
  private int[] getDateIcon() {
    int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    int digitCount = String.valueOf(dayOfMonth).length();
    int[] arrayOfInt = new int[2];
    if (digitCount == 1) {
      arrayOfInt[0] = dateDigitIcons[0];
      arrayOfInt[1] = dateDigitIcons[dayOfMonth];
    } else if (digitCount == 2) {
      arrayOfInt[0] = dateDigitIcons[(dayOfMonth / 10)];
      arrayOfInt[1] = dateDigitIcons[(dayOfMonth % 10)];
    }
    return arrayOfInt;
  }

  /**
   * Sets the two header digit images directly on the calling thread.
   */
  private void loadDataInBackground() {
    int[] dateIcon = getDateIcon();
    if (dateIcon != null && dateIcon.length == 2) {
      this.leftIcon.setBackgroundResource(dateIcon[0]);
      this.rightIcon.setBackgroundResource(dateIcon[1]);
    }
  }

  private void reload() {
    loadAsync();
  }

  @Override public final void onTabSelected(TabInfo tab) {
    super.onTabSelected(tab);
    "showCard: this:".concat(String.valueOf(this));
  }

  /**
   * Input that is not a List is ignored; the raw cast assumes the elements are BaseEvent, as
   * isSameEvents and the adapter use them.
   */
  @Override public final void onDataLoaded(Object info) {
    new StringBuilder("onDataLoaded info = [").append(info).append("]");
    if (!(info instanceof List)) {
      return;
    }
    List events = (List) info;
    boolean hasData = !events.isEmpty();
    // A non-empty list expands the card and an empty one collapses it, before the layout is
    // switched.
    setExpand(hasData);
    updateContentView(hasData);
    // The first data creates the adapter. Later data always replaces the adapter's data; an
    // identical id sequence then rebinds the rows in place, anything else rebuilds every row.
    if (agendaAdapter == null) {
      agendaAdapter = new AgendaAdapter(context, events, this);
      listView.setAdapter(agendaAdapter);
    } else if (this.events != null && isSameEvents(this.events, events)) {
      agendaAdapter.updateEvents(events);
      listView.updateViews();
    } else {
      agendaAdapter.updateEvents(events);
      listView.rebuildViews();
    }
    // The given list object itself is kept for the next comparison.
    this.events = events;
  }

  @Override public final void onEventsLoaded(List<BaseEvent> events) {
    onDataLoaded(events);
  }

  /**
   * When permission is denied nothing happens. When it is granted, events are reloaded and the
   * "more" or "add" tap that triggered the request is replayed.
   */
  @Override public final void onResult(boolean hasPermissions) {
    if (hasPermissions) {
      loadAsync();
      navigateTo(lastAction);
    }
  }

  /**
   * Expanded hides the header description and uses ms_card_header_bg; collapsed shows the
   * description and uses ms_card_header_corner_bg.
   */
  @Override public final void updateExpandUi(boolean isExpanded) {
    if (isExpanded) {
      headerDesc.setVisibility(View.GONE);
      cardHeader.setBackgroundResource(R.drawable.ms_card_header_bg);
    } else {
      headerDesc.setVisibility(View.VISIBLE);
      cardHeader.setBackgroundResource(R.drawable.ms_card_header_corner_bg);
    }
  }

  /**
   * Redraws the date digits on each call, so a new day shows at the next content update.
   */
  @Override public final void applyHeaderInfo() {
    loadDataInBackground();
    titleText.setText(R.string.ms_agenda_assistant);
  }

  /**
   * Both the empty layout and the list container have their own "more" and "add" buttons, and all
   * four go through the debounced clickListener.
   */
  @Override public final void initViews() {
    emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
    emptyDetailText = (TextView) findViewById(R.id.empty_detail_content);
    listView = (AgendaBookListView) findViewById(R.id.listview);
    listContainer = (LinearLayout) findViewById(R.id.listview_container);

    cardHeader = (LinearLayout) findViewById(R.id.card_header);
    leftIcon = (ImageView) findViewById(R.id.icon_left);
    rightIcon = (ImageView) findViewById(R.id.icon_right);
    titleText = (TextView) findViewById(R.id.name);
    headerDesc = (TextView) findViewById(R.id.header_desc);
    settingButton = (ImageView) findViewById(R.id.card_setting);
    settingButton.setVisibility(cardInfo.expanded ? View.VISIBLE : View.GONE);
    // updateContentView later replaces this listener with the view itself or with null.
    cardHeader.setOnClickListener(clickListener);
    settingButton.setOnClickListener(clickListener);

    emptyLayout.findViewById(R.id.more).setOnClickListener(clickListener);
    emptyLayout.findViewById(R.id.add).setOnClickListener(clickListener);
    listContainer.findViewById(R.id.more).setOnClickListener(clickListener);
    listContainer.findViewById(R.id.add).setOnClickListener(clickListener);
  }

  @Override public final void onEnter() {
    CalendarNotifier instance = CalendarNotifier.getInstance(context);
    IntentFilter providerFilter = new IntentFilter();
    providerFilter.addAction("android.intent.action.PROVIDER_CHANGED");
    providerFilter.addDataScheme("content");
    providerFilter.addDataAuthority("com.android.calendar", null);
    instance.appContext.registerReceiver(instance.receiver, providerFilter);
    IntentFilter birthdayFilter = new IntentFilter();
    birthdayFilter.addAction(
        "com.mi.android.pocolauncher.assistant.cards.calendar.BIRTHDAY_REMINDER");
    instance.appContext.registerReceiver(instance.receiver, birthdayFilter);
    IntentFilter permissionFilter = new IntentFilter();
    permissionFilter.addAction("com.mi.android.globallaunches.REQUEST_PERMISSION");
    instance.appContext.registerReceiver(instance.receiver, permissionFilter);
    instance.registered = true;
    AgendaEventProvider.getInstance(context).listener = new WeakReference<>(this);
    // The notifier holds only a weak reference, so the refreshCallback field keeps the lambda
    // alive for as long as this view exists.
    CalendarNotifier.getInstance(context).dataChangeListener =
        new WeakReference<>(this.refreshCallback);
  }

  @Override public final void onExit() {
    super.onExit();
    // Events are reloaded after the base class has handled the exit.
    loadAsync();
  }

  @Override public final Object loadData() {
    return AgendaEventProvider.getInstance(context).loadEvents();
  }

  /**
   * Returns the empty layout while the list has no child views, otherwise the list container.
   */
  @Override public View getContentView() {
    if (isExpandedByDefault()) {
      return emptyLayout;
    }
    return listContainer;
  }

  @Override public final boolean isExpandedByDefault() {
    // True exactly when no event rows have been added, which is the empty state.
    return listView.getChildCount() <= 0;
  }

  @Override public final void onRefresh() {
    super.onRefresh();
    "onMinusResume: this:".concat(String.valueOf(this));
  }

  @Override public final void onBind() {
    super.onBind();
    // A visible empty layout is collapsed and redrawn; when rows exist, the header stays
    // unclickable.
    if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
      setExpand(false);
      updateContentView(false);
    } else if (listView != null && listView.getChildCount() > 0) {
      cardHeader.setOnClickListener(null);
    }
  }

  @Override public final void onClear() {
    super.onClear();
    CalendarNotifier notifier = CalendarNotifier.getInstance(context);
    // Unregisters only while registered, so a second onClear does not fail on an unknown receiver.
    if (notifier.receiver != null && notifier.registered) {
      notifier.appContext.unregisterReceiver(notifier.receiver);
      notifier.registered = false;
    }
    CalendarNotifier callbackNotifier = CalendarNotifier.getInstance(context);
    if (callbackNotifier.dataChangeListener != null) {
      // Clears each weak reference before dropping it, so anything else still holding it sees
      // null.
      callbackNotifier.dataChangeListener.clear();
      callbackNotifier.dataChangeListener = null;
    }
    AgendaEventProvider provider = AgendaEventProvider.getInstance(context);
    if (provider.listener != null) {
      provider.listener.clear();
      provider.listener = null;
    }
  }

  @Override public final void setupHeaderClick() {
    // Passes whether the list currently has rows, which decides the layout and the header
    // listener.
    updateContentView(!isExpandedByDefault());
  }

  @Override @SensorsDataInstrumented public void onClick(View paramView) {
    // Only the header toggles expansion, and it always redraws the empty state, because this
    // listener is attached only when there is no data; every click is tracked.
    if (paramView.getId() == R.id.card_header) {
      new StringBuilder("tap to view details and want to expand view = ").append(!expanded);
      setExpand(!expanded);
      updateContentView(false);
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
  }

  /**
   * The action of the last "more" or "add" tap, replayed by onResult; null until the first such
   * tap.
   */
  private String lastAction;

  /**
   * Indexed by digit value 0 to 9 in getDateIcon.
   */
  private final int[] dateDigitIcons = {
      R.drawable.ms_num_0, R.drawable.ms_num_1, R.drawable.ms_num_2, R.drawable.ms_num_3,
      R.drawable.ms_num_4, R.drawable.ms_num_5, R.drawable.ms_num_6, R.drawable.ms_num_7,
      R.drawable.ms_num_8, R.drawable.ms_num_9
  };
  /**
   * Kept in a field because CalendarNotifier stores it only through a weak reference.
   */
  private CalendarNotifier.DataChangeListener refreshCallback = () -> {
    reload();
  };
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @SensorsDataInstrumented
    @Override public final void onClick(View paramView) {
      // Ignore clicks that follow the previous one within 500 ms.
      long currentTimeMillis = System.currentTimeMillis();
      // With taps at 1000 and 1400 ms, the second is ignored; because ignored taps still move
      // lastClickTime, a steady stream of taps 400 ms apart is ignored after the first.
      boolean isFastClick = currentTimeMillis - lastClickTime <= 500L;
      lastClickTime = currentTimeMillis;
      if (isFastClick) {
        SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
        return;
      }
      int viewId = paramView.getId();
      if (viewId == R.id.more) {
        lastAction = "view_agenda";
        // Without permission and without an Activity context, only lastAction is recorded.
        if (CalendarEvents.hasCalendarPermission(context)) {
          navigateTo("view_agenda");
        } else if (context instanceof Activity) {
          requestCalendarPermission((Activity) context);
        }
      } else if (viewId == R.id.add) {
        lastAction = "edit_event";
        if (CalendarEvents.hasCalendarPermission(context)) {
          navigateTo("edit_event");
        } else if (context instanceof Activity) {
          requestCalendarPermission((Activity) context);
        }
      } else if (viewId == R.id.card_setting) {
        Intent intent = new Intent(context, AgendaSettingActivity.class);
        context.startActivity(intent);
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
    }
  };
}
