/*
 * Loads shortcut definitions from a bundled raw JSON resource and chooses which ones to show.
 * inputStream2String turns the resource bytes into text, parseJson maps that text to a
 * ShortcutJsonModel made of groups of candidate items, and fillPackageNames lets each item inherit
 * its group's package. Both selection paths keep at most one item per group: the first candidate
 * that isInvalidItem accepts. parseShortcuts then keeps only ids listed in defaultData and orders
 * them by that list.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ShortcutDataParseHelper {
  public static List<ShortcutItem> loadShortcuts(Context context) {
    String jsonData = readRawConfig(context);
    return parseShortcuts(context, jsonData);
  }

  /**
   * Returns null for a null model. Otherwise it takes from each group the first entry that is null
   * or passes isInvalidItem, keeping group order with no de-duplication; a group whose entries are
   * all invalid adds nothing.
   */
  public static List<ShortcutItem> filterShortcuts(Context context, ShortcutJsonModel shortcutJsonModel) {
    if (shortcutJsonModel == null) {
      return null;
    }
    List<ShortcutItem> shortcutList = new ArrayList<>();
    for (ShortcutJsonModel.ShortcutParent shortcutParent : shortcutJsonModel.data) {
      for (ShortcutItem shortcutsListItem : shortcutParent.array) {
        if (shortcutsListItem != null && isInvalidItem(context,
            shortcutsListItem)) {
          continue;
        }
        shortcutList.add(shortcutsListItem);
        break;
      }
    }
    return shortcutList;
  }

  /**
   * Returns null when the text is empty or unparsable, when defaultData is missing or empty, or
   * when anything throws. It can return an empty list when no group's first valid entry is a
   * default id.
   */
  private static List<ShortcutItem> parseShortcuts(Context context, String jsonData) {
    if (TextUtils.isEmpty(jsonData)) {
      return null;
    }
    List<ShortcutItem> shortcutList = new ArrayList<>();

    try {
      ShortcutJsonModel shortcutJsonModel = parseJson(jsonData);
      if (shortcutJsonModel == null) {
        return null;
      }

      List<Integer> idList = shortcutJsonModel.defaultData;
      if (idList == null || idList.isEmpty()) {
        return null;
      }

      Set<Integer> addSet = new HashSet<>();
      for (ShortcutJsonModel.ShortcutParent shortcutParent : shortcutJsonModel.data) {
        for (ShortcutItem shortcutsListItem : shortcutParent.array) {
          if (shortcutsListItem == null || isInvalidItem(context, shortcutsListItem)) {
            continue;
          }

          // Only a group's first valid entry is ever examined, because the break below runs
          // whether or not it was added; addSet stops a later group from adding the same id again.
          if (idList.contains(shortcutsListItem.getId()) && !addSet.contains(
              shortcutsListItem.getId())) {
            shortcutList.add(shortcutsListItem);
            addSet.add(shortcutsListItem.getId());
          }
          break;
        }
      }

      // Orders by each id's position in defaultData: with defaultData [7, 3] and picked ids 3 then
      // 7, the result is 7, 3.
      Collections.sort(shortcutList, (first, second) -> compareByIndex(idList, first, second));
    } catch (Exception e) {
      LogUtil.error("ShortcutDataParseHelper", "parsejsonData2Shortcuts: ", e);
      return null;
    }
    return shortcutList;
  }

  /**
   * Every item compared here was added only because its id is in idList, so both indexes are at
   * least zero and the difference cannot overflow.
   */
  private static int compareByIndex(List<Integer> idList, ShortcutItem shortcutsListItem1,
      ShortcutItem shortcutsListItem2) {
    return idList.indexOf(shortcutsListItem1.getId()) - idList.indexOf(shortcutsListItem2.getId());
  }

  public static ShortcutJsonModel parseJson(String jsonData) {
    ShortcutJsonModel shortcutJsonModel = JsonUtils.fromJson(jsonData, ShortcutJsonModel.class);
    fillPackageNames(shortcutJsonModel);
    return shortcutJsonModel;
  }

  /**
   * Items with a null or empty package take their group's package, so later install checks test
   * that package.
   */
  private static void fillPackageNames(ShortcutJsonModel shortcutJsonModel) {
    for (ShortcutJsonModel.ShortcutParent shortcutParent : shortcutJsonModel.data) {
      for (ShortcutItem shortcutsListItem : shortcutParent.array) {
        if (TextUtils.isEmpty(shortcutsListItem.getPackageName())) {
          shortcutsListItem.setPackageName(shortcutParent.packageName);
        }
      }
    }
  }

  /**
   * Copies in 2048-byte chunks and decodes with the platform default charset. Returns null on any
   * read failure, and closes the stream in every case.
   */
  private static String inputStream2String(InputStream is) {
    byte[] in = new byte[2048];
    int read;
    ByteArrayOutputStream sb = new ByteArrayOutputStream();
    try {
      while ((read = is.read(in)) != -1) {
        sb.write(in, 0, read);
      }
      return sb.toString();
    } catch (IOException e) {
      Log.e("ShortcutDataParseHelper", "inputStream2String:", e);
    } catch (Exception e) {
      Log.e("ShortcutDataParseHelper", "inputStream2String:", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * An item is valid when its package is installed, it is invoking, or isUnavailableWidget holds.
   * For example, a widget with an empty package is valid, while a non-invoking widget whose
   * package is not installed is invalid.
   */
  public static boolean isInvalidItem(Context context, ShortcutItem item) {
    boolean valid = AppUtil.isPackageInstalled(context, item.getPackageName())
        || item.isInvoking()
        || isUnavailableWidget(context, item);

    return !valid;
  }

  public static String readRawConfig(Context context) {
    try {
      InputStream in = context.getResources().openRawResource(R.raw.ms_quick_start_picker);
      if (in != null) {
        String jsonData = inputStream2String(in);
        return jsonData;
      }
    } catch (Exception e) {
      LogUtil.error("ShortcutDataParseHelper", "exception", e);
    }
    return null;
  }

  /**
   * True for a widget with no package name, or for a widget whose package is installed; false for
   * every non-widget item.
   */
  private static boolean isUnavailableWidget(Context context, ShortcutItem info) {
    if (TextUtils.isEmpty(info.getPackageName())) {
      return info.isWidget();
    }

    return AppUtil.isPackageInstalled(context, info.getPackageName()) && info.isWidget();
  }
}
