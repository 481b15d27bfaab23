/*
 * Gson type token for a HashMap from string keys to integer lists, which migrateLegacyData uses to
 * parse the legacy category order.
 */
package com.miui.home.launcher.allapps.category;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

final class CategoryMapTypeToken extends TypeToken<HashMap<String, List<Integer>>> {
    final DefaultCategoryRepository repository;

    CategoryMapTypeToken(DefaultCategoryRepository defaultCategoryRepository) {
        this.repository = defaultCategoryRepository;
    }
}
