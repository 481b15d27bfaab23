/*
 * Declares the operations on stored links between apps and category ids. These cover lookups from
 * a package to its category and from a category to its packages or component keys, and saving
 * packages or ComponentKey values into a category. They also cover deleting by package, by
 * category or everything, and reading the highest stored version.
 */
package com.miui.home.launcher.allapps.category;

import com.miui.home.launcher.data.model.AppCategoryData;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.ListValueMap;

import java.util.List;

public interface CategoryDao {
    int getCategoryOfPackage(String packageName);

    ListValueMap<String, Integer> getCategoriesOfPackages(List<String> list);

    List<String> getPackages(int cateId);

    boolean savePackage(int cateId, String packageName);

    boolean savePackages(int cateId, List<String> list);

    boolean updateAppsOfCategory(int cateId, List<ComponentKey> list, List<ComponentKey> list2);

    boolean saveAppCategoryData(AppCategoryData appCategoryData);

    boolean deleteCategory(Integer num);

    boolean deleteAll();

    boolean saveApps(int cateId, List<ComponentKey> list);

    boolean deletePackages(List<String> list);

    int getMaxVersion();

    int deleteCategoriesNotIn(List<Integer> list);

    ListValueMap<Integer, ComponentKey> getAllComponentKeys();

    void deletePackagesNotIn(List<String> list);

    List<ComponentKey> getAppsContained(Integer num);
}
